package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/** The number of code sets the code server holds for a brand. */
public class BrandCodesCount extends Base {
	public String brand;
	public int count;

	public BrandCodesCount() {
		dbName = "brandcodescount";
	}

	/** The cached count of this brand, or null. */
	public static BrandCodesCount getBrandCodesCount(String brand) {
		List<Base> list = SqlHelper.readFromDb(BrandCodesCount.class, "brand=?", new String[]{brand}, null, null);
		return list != null && list.size() > 0 ? (BrandCodesCount) list.get(0) : null;
	}

	public static void insertBrandCodesCount(BrandCodesCount brandCodesCount) {
		List<BrandCodesCount> list = new ArrayList<BrandCodesCount>();
		list.add(brandCodesCount);
		try {
			SqlHelper.insertToDb(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
