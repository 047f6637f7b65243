/*
 * Works on one instance across two calls: the list that save fills is what restore writes, into
 * the database opened by name, with every insert in one transaction.
 */
package com.sysatix.hremote.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's own rows (saved remotes, air conditioner states, cached codes and counts,
 * messages) across the copy of the bundled hremote.db: save() reads them into memory before
 * the copy, restore() writes them back with their _id after it.
 */
public class DatabaseBackup {
	private final Context context;
	/**
	 * Rows of all five tables in table order; filled by save, read by restore.
	 */
	private final List<Base> rows = new ArrayList<Base>();

	public DatabaseBackup(Context context) {
		this.context = context.getApplicationContext();
	}

	public void save() {
		// Clearing makes a second save replace the rows held rather than add to them.
		rows.clear();
		List<Class<? extends Base>> tables = new ArrayList<Class<? extends Base>>();
		tables.add(Userremote.class);
		tables.add(Airstatus.class);
		tables.add(AirCodes.class);
		tables.add(BrandCodesCount.class);
		tables.add(SystemMessage.class);
		for (Class<? extends Base> table : tables) {
			rows.addAll(SqlHelper.readFromDb(table));
		}
	}

	public void restore() throws IllegalAccessException {
		SQLiteDatabase db = context.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		try {
			for (Base row : rows) {
				String columns = "";
				String marks = "";
				List<Object> values = new ArrayList<Object>();
				// getFields gives every public field, inherited ones included, so _id is written
				// too and rows keep their ids; only dbName is left out.
				for (Field f : row.getClass().getFields()) {
					if (!f.getName().equals("dbName")) {
						columns += (columns.length() > 0 ? "," : "") + f.getName();
						marks += (marks.length() > 0 ? "," : "") + "?";
						values.add(f.get(row));
					}
				}
				// INSERT OR REPLACE lets a restored row overwrite a bundled row with the same _id
				// instead of failing.
				db.execSQL("INSERT OR REPLACE INTO " + GlobalVar.TABLE_PREF + row.dbName
						+ "(" + columns + ") VALUES(" + marks + ")", values.toArray());
			}
			// Without this mark endTransaction rolls back, so an exception on any row leaves none
			// restored.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
