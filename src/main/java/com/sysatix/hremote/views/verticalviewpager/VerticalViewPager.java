package com.sysatix.hremote.views.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages follow each other top to bottom. The pager still pages sideways
 * inside; a page transformer moves each page from its sideways place to the vertical one, and
 * touches reach the pager with x and y swapped, so a vertical swipe turns the page. Children
 * still get their touches unswapped.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	static class VerticalTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// position is -1 for the page above, 0 for the current one and 1 for the one below.
			if (position < -1 || position > 1) {
				page.setAlpha(0);
			} else {
				page.setAlpha(1);
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		}
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		}
		return ev;
	}

	/**
	 * Its pages move up and down, so a pager around it (the remotes' pager) takes sideways swipes.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapped back, so a child that keeps the event sees it where the finger is.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
