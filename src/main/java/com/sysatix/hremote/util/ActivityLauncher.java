/*
 * Wraps an Intent aimed at one activity class and starts it from the calling Activity, optionally
 * finishing the caller and applying a LaunchExtra pair of enter and exit animations. The
 * constructor builds the intent and tags it with the caller's class name. putExtra and
 * setTransition then adjust it before one of the start methods runs. Every start method casts the
 * stored context to Activity, so the launcher must be built from an Activity.
 */
package com.sysatix.hremote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sysatix.R;

import java.io.Serializable;

public final class ActivityLauncher {
	/**
	 * Each constant pairs an enter animation with an exit animation, which the start methods later
	 * pass to overridePendingTransition as enterAnim and exitAnim.
	 */
	public final static LaunchExtra FADE = new LaunchExtra(	android.R.anim.fade_in, android.R.anim.fade_out);
	public final static LaunchExtra SLIDE_DOWN = new LaunchExtra( R.anim.trans_come_to_down, R.anim.trans_hide_to_down);
	public final static LaunchExtra FADE_IN_SLIDE_RIGHT_OUT = new LaunchExtra(android.R.anim.fade_in, android.R.anim.slide_out_right);
	public final static LaunchExtra SLIDE_LEFT = new LaunchExtra(	R.anim.trans_come_to_left, R.anim.trans_hide_to_left);
	public final static LaunchExtra SLIDE_UP_FADE_OUT = new LaunchExtra(R.anim.trans_come_to_up, R.anim.fade_no);
	public final static LaunchExtra SLIDE_RIGHT_FADE_OUT = new LaunchExtra(R.anim.trans_come_to_right, android.R.anim.fade_out);
	/**
	 * Zero resource ids tell overridePendingTransition to play no animation. This pair also
	 * replaces a null transition at start time.
	 */
	public final static LaunchExtra NO_ANIM = new LaunchExtra(0, 0);
	public final static LaunchExtra SLIDE_LEFT_NO_EXIT = new LaunchExtra(R.anim.trans_come_to_left, R.anim.fade_no);
	public final static LaunchExtra SLIDE_DOWN_NO_EXIT = new LaunchExtra(R.anim.trans_come_to_down, R.anim.fade_no);
	public final static LaunchExtra SLIDE_RIGHT = new LaunchExtra(R.anim.trans_come_to_right, R.anim.trans_hide_to_right);
	public final static LaunchExtra SLIDE_UP = new LaunchExtra(R.anim.trans_come_to_up, R.anim.trans_hide_to_up);
	public final static LaunchExtra HIDE_UP_NO_EXIT = new LaunchExtra(R.anim.trans_hide_to_up, R.anim.fade_no);
	public final static LaunchExtra ZOOM = new LaunchExtra(R.anim.scale_zoom_out, R.anim.scale_zoom_in);
	public final static LaunchExtra SCALE_DOWN = new LaunchExtra(R.anim.scale_translate_down, R.anim.scale_translate);
	public final static LaunchExtra SCALE_UP = new LaunchExtra(R.anim.scale_translate, R.anim.scale_translate_down);
	/**
	 * These aliases are the same instances as the constants they name, so TRANSITION_EDIT and
	 * TRANSITION_PUSH are both SLIDE_LEFT.
	 */
	public final static LaunchExtra TRANSITION_EDIT = SLIDE_LEFT;
	public final static LaunchExtra TRANSITION_OPEN = SLIDE_UP_FADE_OUT;
	public final static LaunchExtra TRANSITION_PUSH = SLIDE_LEFT;
	
		
	/**
	 * Default used when setTransition is never called.
	 */
	private LaunchExtra transition = SLIDE_LEFT;
	private Context context = null;
	private String sourceClassName = null;
	private Intent intent = null;
	private String targetClassName = null;

	public ActivityLauncher(Context context, Class<?> cls) {
		intent = new Intent(context, cls);
		sourceClassName = context.getClass().getName();
		targetClassName = cls.getName();
		// The started activity can read the caller's fully qualified class name from the
		// "backActivity" extra.
		intent.putExtra("backActivity", sourceClassName);
		this.context = context;
	}

	/**
	 * Starts the target and finishes the caller without overriding the pending transition, so the
	 * configured transition is ignored and the system default animation plays.
	 */
	public void startAndFinish() {
		if (context != null) {
			context.startActivity(intent);
			((Activity) context).finish();
		} else {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null value is accepted here; the start methods replace it with NO_ANIM and keep that
	 * replacement in the field.
	 */
	public void setTransition(LaunchExtra transition) {
		this.transition = transition;
	}

	public void putExtra(String key, int value) {
		intent.putExtra(key, value);
	}

	public void putExtra(String key, Serializable value) {
		intent.putExtra(key, value);
	}

	public void putExtra(String key, String value) {
		intent.putExtra(key, value);
	}

	/**
	 * Keeps the caller on the back stack and only animates the switch.
	 */
	public void startWithTransition() {
		if (context != null) {
			context.startActivity(intent);
			// overridePendingTransition has to follow startActivity directly, so the null check
			// sits between them rather than before the launch.
			if (transition == null) {
				transition = NO_ANIM;
			}
			((Activity) context).overridePendingTransition(transition.enterAnim, transition.exitAnim);
		} else {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Same as startWithTransition but also finishes the caller after the animation override, so
	 * pressing back does not return to it.
	 */
	public void startActivity() {
		if (context != null) {
			context.startActivity(intent);
			if (transition == null) {
				transition = NO_ANIM;
			}
			((Activity) context).overridePendingTransition(transition.enterAnim, transition.exitAnim);
			((Activity) context).finish();
		} else {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * With isFinish false this only starts the target and skips the transition as well, so the
	 * system default animation plays and the caller stays open; with true it behaves like
	 * startActivity().
	 */
	public void startActivity(boolean isFinish) {
		if (context != null) {
			context.startActivity(intent);
			if(isFinish){
				if (transition == null) {
					transition = NO_ANIM;
				}
				((Activity) context).overridePendingTransition(transition.enterAnim, transition.exitAnim);
				((Activity) context).finish();
			}
		} else {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
