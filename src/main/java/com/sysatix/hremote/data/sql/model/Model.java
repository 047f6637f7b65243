package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/** A product model name and the remote (Remoteinfo.rid) that works it. */
public class Model extends Base {
	public int rid;
	public String model;

	public Model() {
		dbName = "model";
	}

	/** The models of every remote of this device and brand, in rid order. */
	public List<Base> findModelfromRemoteinfo(int did, int bid) {
		List<Base> models = new ArrayList<Base>();
		List<Base> infos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?",
				new String[]{String.valueOf(did), String.valueOf(bid)}, null, "rid ASC");
		for (Base info : infos) {
			models.addAll(SqlHelper.readFromDb(Model.class, "rid=?",
					new String[]{String.valueOf(((Remoteinfo) info).rid)}, null, "_id ASC"));
		}
		return models;
	}
}
