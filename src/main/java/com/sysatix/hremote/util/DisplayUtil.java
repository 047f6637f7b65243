package com.sysatix.hremote.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class DisplayUtil {

	public static class ScreenSize {
		public final int width;
		public final int height;

		ScreenSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The size in pixels of the display the activity is on, in its current orientation.
	 */
	public static ScreenSize getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new ScreenSize(dm.widthPixels, dm.heightPixels);
	}
}
