package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

/** A message for the user; status is GlobalVar.NOT_READ, READED or DELETED. */
public class SystemMessage extends Base {
	public String title;
	public String message;
	public String date;
	public String status;

	public SystemMessage() {
		dbName = "systemmessage";
	}

	/** The number of unread messages. */
	public static int getNotReadMessage() {
		List<Base> list = SqlHelper.readFromDb(SystemMessage.class, "status=?", new String[]{GlobalVar.NOT_READ}, null, null);
		return list == null ? 0 : list.size();
	}
}
