/*
 * Stand-in for the GDT ad SDK, which no registry serves: its set-up call. There are no ads, so
 * there is nothing to set up.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

	public static void init(Context context, String appId) {
	}
}
