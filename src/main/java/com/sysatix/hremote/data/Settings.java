package com.sysatix.hremote.data;

/**
 * The user's settings. ContextWrap fills the fields from the "hremote_setting" preferences and
 * sets them by name through reflection, so every field name is also its preference key.
 */
public class Settings {
	public boolean vibrator_on;
	public boolean fileAtSdCard;
	public boolean firstInstallFlag;
	public boolean auto_inphase;
	public boolean auto_updateLib;
	public boolean copylib_finish;
	public boolean audioswitch;
	public boolean hasNews;
	public long flushLastModified;
	public int remoteSingleType;
	public int versionlib;
	public int screenPORTRAIT;
	public int rotationstatus;
	public int newsCount;
	public String nowversion;
	public String versionname;
}
