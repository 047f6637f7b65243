/*
 * Lazily creates one shared ActivityStack together with its activities list; the list is public
 * and holds whatever Activity objects callers put in it.
 */
package com.sysatix.hremote.views;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有 Activity 列表的单例
 */
public class ActivityStack {

	public List<Activity> activities;

	private static ActivityStack instance;

	public static synchronized ActivityStack getInstance() {

		synchronized (ActivityStack.class) {

			if (instance == null) {
				instance = new ActivityStack();
				instance.activities = new ArrayList<Activity>();
			}
		}

		return instance;

	}

}
