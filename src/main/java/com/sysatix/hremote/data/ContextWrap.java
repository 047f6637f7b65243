/*
 * Holds the application context in a static field and serves the app's persisted settings, all
 * kept in the private preference file "hremote_setting". An instance must be constructed first,
 * since getSettings and both updateSetting overloads read that context statically. getSettings
 * loads every Settings field once and caches the object; updateSetting changes one named field by
 * reflection and writes the same key back to the file, so the cached object and the stored value
 * stay in step.
 */
package com.sysatix.hremote.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysatix.R;

public class ContextWrap {
	private  static Context appContext;
	private static Settings settings;
	/**
	 * Only the application context is kept, so the static field outlives any activity passed in; a
	 * second construction replaces it.
	 */
	public ContextWrap(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public static Context getApplicationContext() {
		return appContext;
	}
	
	public static Settings getSettings() {		
		// Loaded only on the first call; later calls return the same object, so preference writes
		// made outside updateSetting are not seen here.
		if (settings == null) {
			settings = new Settings();
			SharedPreferences sp = getApplicationContext().getSharedPreferences(
					"hremote_setting", Context.MODE_PRIVATE);
			// Each key falls back to its default when absent, so a fresh install gets vibrator_on
			// true, fileAtSdCard false and firstInstallFlag true.
			settings.vibrator_on = sp.getBoolean("vibrator_on", true);
			settings.fileAtSdCard = sp.getBoolean(GlobalVar.FILE_AT_SD_BOOL, false);
			settings.firstInstallFlag = sp.getBoolean(GlobalVar.FIRST_INSTALL_FLAG, true);
			settings.flushLastModified = sp.getLong(GlobalVar.FLUSH_LAST_MODIFY_TIME, 0);
			settings.auto_inphase = sp.getBoolean("auto_inphase", true);
			settings.remoteSingleType = sp.getInt("remoteSingleType", 0);
			settings.auto_updateLib = sp.getBoolean("auto_updateLib", true);
			settings.copylib_finish = sp.getBoolean("copylib_finish", false);
			// The default version text comes from string resources, which is another reason the
			// context must already be set.
			settings.nowversion = sp.getString("nowversion",getApplicationContext().getString(R.string.nowversion));
			settings.versionlib= sp.getInt("versionlib", GlobalVar.HREMOTE_LIB_VESION);
			settings.versionname= sp.getString("versionname", GlobalVar.HREMOTE_VESION_FLAG);
			settings.screenPORTRAIT=sp.getInt("screenPORTRAIT", 1);
			
			settings.audioswitch=sp.getBoolean("audioswitch", false);
			settings.rotationstatus=sp.getInt("rotationstatus", 1);
			settings.hasNews =  sp.getBoolean("hasNews", false);
			settings.newsCount =  sp.getInt("newsCount", 0);
		}
		return settings;
	}
	
	/**
	 * The key must name a public field of Settings, or getField throws NoSuchFieldException; the
	 * value must be boxed to that field's type, or the matching cast below fails.
	 */
	public static void updateSetting(String key, Object value) throws Exception {
		if (key == null || key.equals("")) { 
			throw new Exception("setting key is not available.");
		}
		Settings.class.getField(key).set(settings, value);
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).edit();
		String tName = Settings.class.getField(key).getType().getName();
		// Matching is by substring of a pipe-joined list, so the primitive and the boxed name
		// select the same writer; a boolean field gives "boolean" and picks putBoolean.
		if ("int|java.lang.Integer".contains(tName)) {
			editor.putInt(key, (Integer) value);
		} else if ("long|java.lang.Long".contains(tName)) {
			editor.putLong(key, (Long) value);
		} else if ("boolean|java.lang.Boolean".contains(tName)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("float|java.lang.Float".contains(tName)) {
			editor.putFloat(key, (Float) value);
		} else if ("java.lang.String".contains(tName)) {
			editor.putString(key, (String) value);
		} else {
			throw new Exception("setting value cannot be type " + tName);
		}
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 * The text is parsed to the field's type first, so "12" for an int field stores 12, while
	 * "abc" throws NumberFormatException before either the file or the field changes.
	 */
	public static void updateSetting(String key, String value) throws Exception {
		if (key == null || key.equals("")) {
			throw new Exception("setting key is not available.");
		}
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).edit();
		String tName = Settings.class.getField(key).getType().getName();
		Object typedValue = value;
		if ("int|java.lang.Integer".contains(tName)) {
			typedValue = Integer.parseInt(value);
			editor.putInt(key, (Integer) typedValue);
		} else if ("long|java.lang.Long".contains(tName)) {
			typedValue = Long.parseLong(value);
			editor.putLong(key, (Long) typedValue);
		} else if ("boolean|java.lang.Boolean".contains(tName)) {
			// Any text other than "true", ignoring case, parses to false.
			typedValue = Boolean.parseBoolean(value);
			editor.putBoolean(key, (Boolean) typedValue);
		} else if ("float|java.lang.Float".contains(tName)) {
			typedValue = Float.parseFloat(value);
			editor.putFloat(key, (Float) typedValue);
		} else if ("java.lang.String".contains(tName)) {
			editor.putString(key, value);
		} else {
			throw new Exception("setting value cannot be type " + tName);
		}
		// The field is set only after the type has been handled, so an unsupported type throws
		// before the cached Settings changes.
		Settings.class.getField(key).set(settings, typedValue);
		editor.commit();
	}
}
