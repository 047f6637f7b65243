package com.sysatix.hremote.data.sql.model;

/** The last state of a saved air conditioner remote (uid is its Userremote _id). */
public class Airstatus extends Base {
	public int uid;
	public String onoff;
	public String mode;
	public String direction;
	public String speed;
	public String swing;
	public String temperature;

	public Airstatus() {
		dbName = "airstatus";
	}
}
