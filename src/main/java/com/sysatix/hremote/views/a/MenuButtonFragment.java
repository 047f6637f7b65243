/*
 * Swaps the menu button's background between a prompt drawable and the normal one; menuButton must
 * be assigned before setPrompted runs.
 */
package com.sysatix.hremote.views.a;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.sysatix.R;

public class MenuButtonFragment extends Fragment {
	
	public ImageView menuButton;

	public void setPrompted(boolean isPrompted) {
		menuButton.setBackgroundResource(isPrompted ? R.drawable.btn_menu_prompt : R.drawable.btn_menu);
	}
}
