package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A code set the code server returned for brandName when asked for number orderId; nextId is
 * the number to ask for next.
 */
public class AirCodes extends Base {
	public String rid;
	public String jsonCode;
	public String brandName;
	public int orderId;
	public int nextId;

	public AirCodes() {
		dbName = "aircodes";
	}

	/**
	 * The cached code set of this brand and number, or null. A null brand (the pair screen's
	 * brandName before any count arrived) has none; SQLite refuses to bind null.
	 */
	public static AirCodes getAirCodes(String brandName, int orderId) {
		if (brandName == null) {
			return null;
		}
		List<Base> list = SqlHelper.readFromDb(AirCodes.class, "brandName=? and orderId=?",
				new String[]{brandName, String.valueOf(orderId)}, null, null);
		return list != null && list.size() > 0 ? (AirCodes) list.get(0) : null;
	}

	public static void insertAirCodes(AirCodes airCodes) {
		List<AirCodes> list = new ArrayList<AirCodes>();
		list.add(airCodes);
		try {
			SqlHelper.insertToDb(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
