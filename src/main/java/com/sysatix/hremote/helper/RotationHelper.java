package com.sysatix.hremote.helper;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads and writes the system's auto-rotate switch (Settings.System.ACCELEROMETER_ROTATION):
 * 1 is on, 0 is off.
 */
public final class RotationHelper {

	public static int getRotationStatus(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	/**
	 * From Android 6 writing a system setting needs WRITE_SETTINGS granted by the user on the
	 * system's settings screen. Without it the platform refuses the write and the switch stays
	 * as it is.
	 */
	public static void setRotationStatus(Context context, int status) {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, status);
		} catch (SecurityException e) {
			Log.w("RotationHelper", "auto-rotate not changed: " + e.getMessage());
		}
	}
}
