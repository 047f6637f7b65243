package com.sysatix.hremote.data.sql.model;

/**
 * A set-top box operator of a city; bid is the brand id of its boxes in Remoteinfo. The table
 * also holds pro_order and city_order, the list order of provinces and cities.
 */
public class Operator extends Base {
	public String bid;
	public String province;
	public String city;
	public String operators;

	public Operator() {
		dbName = "operator";
	}
}
