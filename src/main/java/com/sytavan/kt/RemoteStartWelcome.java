/*
 * Shows the first-start introduction as four swipeable pages with a circle indicator. onCreate
 * sets the layout and orientation, adds the activity to the shared ActivityStack list and builds
 * the pager. setupViewPager must run after setContentView because it looks up the pager and the
 * indicator views. Umeng session tracking runs in onPause and onResume only when
 * GlobalVar.useUmeng is set.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.a.TabPagerAdapter;

import java.util.ArrayList;

public class RemoteStartWelcome extends RemoteSampleActivity {
		
    private ArrayList<Fragment> fragments;

    /**
     * Builds one StartFragment per layout, in swipe order, and gives the adapter a page count
     * equal to the list size, which is 4 here.
     */
    private void setupViewPager() {
    	 fragments = new ArrayList<Fragment>();
        fragments.add(StartFragment.newInstance(R.layout.director1));
        fragments.add(StartFragment.newInstance(R.layout.director2));
        fragments.add(StartFragment.newInstance(R.layout.director3));
        fragments.add(StartFragment.newInstance(R.layout.director4));                
       
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				fragments);
        pagerAdapter.setPageCount(fragments.size());
        
        // Instantiate a ViewPager 
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(1); 
        viewPager.setAdapter(pagerAdapter);
        
        //Apply Circle Page Indicator
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator); 
        pageIndicator.setViewPager(viewPager);
    	pageIndicator.setCurrentItem(0);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_start_welcome);

		if(ContextWrap.getSettings().screenPORTRAIT == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		
		// Registers this activity in the shared ActivityStack list.
		ActivityStack.getInstance().activities.add(RemoteStartWelcome.this);
        setupViewPager();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    if(GlobalVar.useUmeng)
	    	MobclickAgent.onPause(this);
	}

	    @Override
	    public void onResume() {
		super.onResume();
		if(GlobalVar.useUmeng)
			MobclickAgent.onResume(this);
	}
}
