/*
 * An alert dialog whose content layout is chosen by the type passed at construction. onCreate sets
 * that layout and then adjusts the window: it is made slightly translucent, keeps the screen on
 * while shown, and closes on a touch outside it.
 */
package com.sysatix.hremote.views.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sysatix.R;

public class PanelDialog extends AlertDialog {
	private int panelType;

	public PanelDialog(Context context, int dialogType) {
		super(context);
		panelType = dialogType;
	}

	private void applyWindowStyle() {
		/** 透明度效果 */
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// An alpha of 0.99 leaves the window almost fully opaque.
		params.alpha = 0.99F;
		window.setAttributes(params);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss() {
		// Only delegates to the base dismissal.
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A type outside 2 to 5 shows the tip layout.
		switch (panelType) {
		case 2:
			setContentView(R.layout.activity_panel_tv_list);
			break;
		case 3:
			setContentView(R.layout.activity_simple_tv_panel);
			break;
		case 4:
			setContentView(R.layout.menulist);
			break;
		case 5:
			setContentView(R.layout.activity_remote_takephoto);
			break;
		default:
			setContentView(R.layout.activity_remote_tip);
		}
		// Runs after the content is set, so the settings apply to the window that now holds it.
		applyWindowStyle();
	}
}
