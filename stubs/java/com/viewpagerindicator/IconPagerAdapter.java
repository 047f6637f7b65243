package com.viewpagerindicator;

/**
 * Stand-in for the ViewPagerIndicator library's adapter interface, which no registry serves:
 * a pager adapter that names an icon for each page.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
