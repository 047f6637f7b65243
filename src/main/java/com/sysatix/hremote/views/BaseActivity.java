/*
 * Sets up a bottom tab bar for subclass activities. onCreate sets the title and the content_frame
 * layout, then calls getNavBarId so the subclass fills the fragment, title and icon lists and
 * returns the EasyNavigationBar view id. The lists are copied into arrays sized by the fragment
 * count and passed to the bar together with the height and colour hooks, which subclasses may
 * override.
 */
package com.sysatix.hremote.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.next.easynavigation.view.EasyNavigationBar;
import com.sysatix.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

	protected int getNavBarHeight() {
		return 40;
	}

	protected abstract int getNavBarId(List<Fragment> fragments, List<String> titles, List<Integer> icons);

	protected int getBarColor() {
		return Color.parseColor("#fffdfbf1");
	}

	protected int getTabSelectedColor() {
		return Color.parseColor("#FF9800");
	}

	protected int getTabUnselectedColor() {
		return Color.parseColor("#000000");
	}

	public void onSetupTabs() {
	}

	private EasyNavigationBar navigationBar;

	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titles = new ArrayList<>();
	private List<Integer> icons = new ArrayList<>();

	private int titleRes;

	public BaseActivity(int titleRes) {
		super();
		this.titleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleRes);
		setContentView(R.layout.content_frame);

		//子类填充页面、标题和图标，并返回导航栏的 id
		navigationBar = findViewById(getNavBarId(fragments, titles, icons));

		// Subclasses must supply no more icons or titles than fragments: the arrays are sized by
		// fragments.size(), so extra entries overflow, while missing ones stay 0 or null.
		int[] selectIcons = new int[fragments.size()];
		int[] noSelectIcons = new int[fragments.size()];
		for (int i = 0; i < icons.size(); i++) {
			noSelectIcons[i] = icons.get(i);
			// The same icon id is used for both selected and unselected states, so only the text
			// colour marks the selected tab.
			selectIcons[i] = icons.get(i);
		}
		String[] tabTexts = new String[fragments.size()];
		for (int i = 0; i < titles.size(); i++) {
			tabTexts[i] = titles.get(i);
		}

		navigationBar
				.titleItems(tabTexts)
				.normalIconItems(noSelectIcons)
				.selectIconItems(selectIcons)
				.navigationHeight(getNavBarHeight())
				.normalTextColor(getTabUnselectedColor())
				.selectTextColor(getTabSelectedColor())
				.navigationBackground(getBarColor())
				.fragmentList(fragments)
				.fragmentManager(getSupportFragmentManager())
				.keepFragments(true)
				.build();
	}

}
