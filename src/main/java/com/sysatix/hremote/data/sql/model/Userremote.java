package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

/**
 * A remote the user saved. rtype 1: rid is a code group (Remoteinfo.cgid); rtype 0: rid is a
 * single Remoteinfo.rid. tvid points at the _id of the TV remote bound to this one.
 */
public class Userremote extends Base {
	public String name;
	public String icon;
	public int rid;
	public int rtype;
	public int did;
	public int tvid;
	public int sort;
	public int status;
	/** The last code set fetched from the code server while pairing (JSON text). */
	public String json;

	public Userremote() {
		dbName = "userremote";
	}

	/** The saved remote with this _id, or null. */
	public static Userremote getUserremoteByUid(int uid) {
		List<Base> list = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(uid)}, null, null);
		return list != null && list.size() > 0 ? (Userremote) list.get(0) : null;
	}
}
