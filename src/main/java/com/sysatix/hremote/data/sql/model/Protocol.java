package com.sysatix.hremote.data.sql.model;

/** A protocol of the library: name is the file name under protocol/, without ".xml". */
public class Protocol extends Base {
	public int pid;
	public String name;

	public Protocol() {
		dbName = "protocol";
	}
}
