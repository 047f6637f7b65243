/*
 * Stand-in for the AndPermission library, which no registry serves: the chain
 * with(context).runtime().permission(...).onGranted(...).onDenied(...).start(). start() asks the
 * platform whether each permission is granted and calls onGranted with all of them when every
 * one is, otherwise onDenied with those that are not. It shows no request dialog of its own.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

	private final Context context;
	private List<String> permissions = new ArrayList<String>();
	private Action<List<String>> granted;
	private Action<List<String>> denied;

	private AndPermission(Context context) {
		this.context = context;
	}

	public static AndPermission with(Context context) {
		return new AndPermission(context);
	}

	public AndPermission runtime() {
		return this;
	}

	public AndPermission permission(String... permissions) {
		this.permissions = Arrays.asList(permissions);
		return this;
	}

	public AndPermission onGranted(Action<List<String>> action) {
		granted = action;
		return this;
	}

	public AndPermission onDenied(Action<List<String>> action) {
		denied = action;
		return this;
	}

	public void start() {
		List<String> refused = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				refused.add(p);
			}
		}
		if (refused.isEmpty()) {
			if (granted != null) {
				granted.onAction(new ArrayList<String>(permissions));
			}
		} else if (denied != null) {
			denied.onAction(refused);
		}
	}
}
