/*
 * Stand-in for the Umeng analytics SDK, which no registry serves: the app's event and
 * page-session calls. Nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
