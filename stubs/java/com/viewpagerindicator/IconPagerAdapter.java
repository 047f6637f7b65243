/*
 * Stand-in for the ViewPagerIndicator library's adapter interface, which no registry serves:
 * a pager adapter that names an icon for each page.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
