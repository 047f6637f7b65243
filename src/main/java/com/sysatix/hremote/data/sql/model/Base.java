package com.sysatix.hremote.data.sql.model;

/**
 * Base of the table models. SqlHelper stores each public field other than dbName and _id in the
 * column of the same name of table "tb_" + dbName, so a model holds no other public fields.
 */
public class Base {
	/** Row id; -1 while the object has never been stored. */
	public int _id = -1;
	/** Table name without the "tb_" prefix; each model's constructor sets it. */
	public String dbName;
}
