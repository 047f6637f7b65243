/*
 * Stand-in for the ViewPagerIndicator library's page indicator interface, which no registry
 * serves: an indicator bound to a ViewPager that follows its pages.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface c extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager pager);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
