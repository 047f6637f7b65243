package com.sysatix.hremote.views;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the tip, search, name, device list and splash screens. It adds nothing of its
 * own; each screen sets up its own layout, orientation and analytics.
 */
public abstract class SuperActivity extends FragmentActivity {
}
