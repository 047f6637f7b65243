/*
 * Row of table tb_brand mapping a brand id to its name, with a lookup by id.
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

public class Brand extends Base {
	public int bid;
	public String name;

	public Brand() {
		dbName = "brand";
	}

	/** The brand with this bid, or null. */
	public static Brand getBrand(int bid) {
		// When several rows share the bid, the first one read is returned.
		List<Base> list = SqlHelper.readFromDb(Brand.class, "bid=?", new String[]{String.valueOf(bid)}, null, null);
		return list != null && list.size() > 0 ? (Brand) list.get(0) : null;
	}
}
