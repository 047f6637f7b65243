package com.sysatix.hremote.data.sql.model;

/** A code table of the library: alias is the file name under remote/, without ".xml". */
public class Code extends Base {
	public int cid;
	public String alias;

	public Code() {
		dbName = "code";
	}
}
