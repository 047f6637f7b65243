package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;

/**
 * Side menu holding a count badge and an about entry that shows a marker when
 * GlobalVar.HAVE_NEW_VERSION is set.
 */
public class RemoteMenuFragment extends Fragment {
	private Button badgeButton;
	private RadioButton aboutMenuItem;
	private ViewGroup menuView;

	/**
	 * Needs onCreateView to have run first, since badgeButton is set there. A count of zero or
	 * less hides the badge but keeps its space.
	 */
	public void setBadgeCount(int count) {
		if (count > 0) {
			badgeButton.setVisibility(View.VISIBLE);
			badgeButton.setText(String.valueOf(count));
		} else {
			badgeButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applies the same drawables as onCreateView, so the about entry uses the flag's value at
		// this later point.
		if (GlobalVar.HAVE_NEW_VERSION) {
			aboutMenuItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, R.drawable.newversion, 0);
		} else {
			aboutMenuItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置左按钮界面为竖屏
		if (ContextWrap.getSettings().screenPORTRAIT == 0)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menuView = (ViewGroup) inflater.inflate(R.layout.fragment_remote_menu, container, false);
		aboutMenuItem = (RadioButton) menuView.findViewById(R.id.about_menu);
		badgeButton = (Button) menuView.findViewById(R.id.btn_menu_num);
		// The badge stays hidden until setBadgeCount receives a positive count.
		badgeButton.setVisibility(View.INVISIBLE);
		if (GlobalVar.HAVE_NEW_VERSION) {
			aboutMenuItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, R.drawable.newversion, 0);
		} else {
			aboutMenuItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);
		}
		return menuView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
