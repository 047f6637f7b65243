package com.sysatix.hremote.data.sql.model;

/** A device kind: 1 TV, 2 air conditioner, 3 set-top box, 5 camera. */
public class Device extends Base {
	public int did;
	public String name;
	public String icon;

	public Device() {
		dbName = "device";
	}
}
