/*
 * Hands a view pager the fragments of the list given at construction, one page per list element.
 * The page count and each page come straight from that list, and icon lookups from a pager
 * indicator get a fixed answer.
 */
package com.sysatix.hremote.views.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private FragmentManager fragmentManager;

	// 每页显示内容
	private ArrayList<Fragment> fragments;
	

	// 页面最大个数 预置4页
	private int pageCount = 4;

	public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getIconResId(int position) {
		// No page has an icon, so zero is returned for every position.
		return 0;
	}

	/**
	 * 设置显示页面的个数 大于0 不大于10
	 */
	public void setPageCount(int num) {
		// Values outside 1 to 10 are ignored and observers are not notified.
		if (num > 0 && num <= 10){
			this.pageCount = num;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
