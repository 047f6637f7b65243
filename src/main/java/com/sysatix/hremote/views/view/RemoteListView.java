/*
 * A list view with an elastic pull at both ends. At its top or bottom, a drag moves the content by
 * half the finger's travel. On release it posts itself as a Runnable that eases back to rest in
 * growing steps every 10 ms; rawY and delta carry the gesture between events.
 */
package com.sysatix.hremote.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class RemoteListView extends ListView implements Runnable {

	private float rawY = 0;
	private int delta = 0;
	private int speed = 10;
	private boolean fromTop = false;

	public RemoteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// rawY and delta both at 0 mean no gesture is in progress.
			if (rawY == 0 && delta == 0) {
				rawY = ev.getRawY();
				Log.e("MO", rawY + "");
				return true;
			}
			// otherwise handled like ACTION_UP
		case MotionEvent.ACTION_UP:
			if (delta == 0) {
				rawY = 0;
				delta = 0;
			} else {
				speed = 1;
				fromTop = delta >= 0;
				post(this);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (rawY != 0) {
				// Example: rawY 500 and the finger at 600 give -100, halved to -50, so the content
				// shifts down 50 px.
				delta = (int) (rawY - ev.getRawY());
				Log.e("MO1", delta + "");
				if (delta < 0 && getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() == 0) {
					delta /= 2;
					scrollTo(0, delta);
					return true;
				} else if (delta >= 0 && getLastVisiblePosition() >= getCount() - 1) {
					delta /= 2;
					scrollTo(0, delta);
					return true;
				} else {
					// Away from either end, the offset is dropped and the list scrolls normally.
					delta = 0;
				}
			} else {
				delta = 0;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void run() {
		// Example with delta 20 and fromTop true: steps of 1, 4, 7 and 10 give 19, 15, 8 and -2,
		// and crossing zero ends the return.
		delta += delta > 5 ? -speed : speed;
		scrollTo(0, delta);
		if ((fromTop && delta <= 0) || (!fromTop && delta >= 0)) {
			scrollTo(0, 0);
			delta = 0;
			rawY = 0;
			return;
		}
		speed += 3;
		postDelayed(this, 10L);
	}
}
