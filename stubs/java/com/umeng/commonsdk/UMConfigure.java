/*
 * Stand-in for the Umeng common SDK, which no registry serves: its set-up calls. There is no
 * analytics service behind it, so there is nothing to set up.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	public static void preInit(Context context, String appKey, String channel) {
	}

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
	}
}
