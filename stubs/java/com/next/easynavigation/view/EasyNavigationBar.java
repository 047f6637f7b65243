/*
 * Stand-in for the EasyNavigationBar library, which no registry serves: a bottom tab bar that
 * shows one fragment per tab in the area above it. Only the builder calls BaseActivity makes are
 * here, in its order: titleItems, normalIconItems, selectIconItems, navigationHeight (in dp),
 * normalTextColor, selectTextColor, navigationBackground, fragmentList, fragmentManager,
 * keepFragments, then build. Tab 0 shows first; tapping a tab shows its fragment.
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {

	private static final String TAG = "EasyNavigationBar:";

	private String[] titles = new String[0];
	private int[] icons = new int[0];
	private int[] selectedIcons = new int[0];
	private int heightDp = 45;
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.BLACK;
	private int barColor = Color.WHITE;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;
	private boolean keepFragments = true;

	private final FrameLayout content;
	private final LinearLayout tabBar;
	private int current = -1;

	public EasyNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new FrameLayout(context);
		content.setId(ViewCompat.generateViewId());
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		tabBar = new LinearLayout(context);
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public EasyNavigationBar titleItems(String[] titles) {
		this.titles = titles;
		return this;
	}

	public EasyNavigationBar normalIconItems(int[] icons) {
		this.icons = icons;
		return this;
	}

	public EasyNavigationBar selectIconItems(int[] selectedIcons) {
		this.selectedIcons = selectedIcons;
		return this;
	}

	public EasyNavigationBar navigationHeight(int heightDp) {
		this.heightDp = heightDp;
		return this;
	}

	public EasyNavigationBar normalTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public EasyNavigationBar selectTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		return this;
	}

	public EasyNavigationBar navigationBackground(int barColor) {
		this.barColor = barColor;
		return this;
	}

	public EasyNavigationBar fragmentList(List<Fragment> fragments) {
		this.fragments = fragments;
		return this;
	}

	public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		return this;
	}

	/**
	 * True keeps every fragment once shown and only hides it when another tab is picked; false
	 * replaces it, so its view is rebuilt when its tab is picked again.
	 */
	public EasyNavigationBar keepFragments(boolean keepFragments) {
		this.keepFragments = keepFragments;
		return this;
	}

	/**
	 * Builds one tab per title and shows tab 0.
	 */
	public void build() {
		tabBar.removeAllViews();
		tabBar.setBackgroundColor(barColor);
		tabBar.getLayoutParams().height = Math.round(heightDp * getResources().getDisplayMetrics().density);
		for (int i = 0; i < titles.length; i++) {
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(VERTICAL);
			tab.setGravity(Gravity.CENTER);
			ImageView icon = new ImageView(getContext());
			tab.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			TextView title = new TextView(getContext());
			title.setText(titles[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			title.setGravity(Gravity.CENTER);
			tab.addView(title);
			tab.setOnClickListener(new TabClickListener(i));
			tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// The fragments an earlier instance of the activity left in the manager are dropped: the
		// activity hands over new ones.
		FragmentTransaction t = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment old = fragmentManager.findFragmentByTag(TAG + i);
			if (old != null) {
				t.remove(old);
			}
		}
		t.commitNow();
		current = -1;
		select(0);
	}

	class TabClickListener implements View.OnClickListener {
		private final int index;

		TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			select(index);
		}
	}

	private void select(int index) {
		if (index == current || index >= fragments.size()) {
			return;
		}
		Fragment f = fragments.get(index);
		FragmentTransaction t = fragmentManager.beginTransaction();
		if (!keepFragments) {
			t.replace(content.getId(), f, TAG + index);
		} else {
			if (current >= 0) {
				t.hide(fragments.get(current));
			}
			if (f.isAdded()) {
				t.show(f);
			} else {
				t.add(content.getId(), f, TAG + index);
			}
		}
		t.commitNow();
		current = index;
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			LinearLayout tab = (LinearLayout) tabBar.getChildAt(i);
			int[] set = i == index ? selectedIcons : icons;
			((ImageView) tab.getChildAt(0)).setImageResource(i < set.length ? set[i] : 0);
			((TextView) tab.getChildAt(1)).setTextColor(i == index ? selectedTextColor : textColor);
		}
	}
}
