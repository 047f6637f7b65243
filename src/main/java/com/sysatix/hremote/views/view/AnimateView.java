/*
 * A frame layout that plays one view animation on itself at most once per instance. The animation
 * resource and an auto-start flag come from XML attributes. With auto-start on, the first layout
 * pass starts the animation; playAnimation can also start it directly.
 */
package com.sysatix.hremote.views.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sysatix.R;

public class AnimateView extends FrameLayout {
	/**
	 * -1 means no animation was given, which turns playAnimation into a no-op.
	 */
	private int animResId = -1;
	private boolean autoStart = false;
	private boolean started = false;

	public AnimateView(Context context) {
		super(context);
	}

	public AnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimateView);
		animResId = ta.getResourceId(R.styleable.AnimateView_animation, -1);
		// Inflated views auto-start unless the attribute says false, while the one-argument
		// constructor keeps false.
		autoStart = ta.getBoolean(R.styleable.AnimateView_autoStart, true);
		ta.recycle();
	}

	public AnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimateView);
		animResId = ta.getResourceId(R.styleable.AnimateView_animation, -1);
		autoStart = ta.getBoolean(R.styleable.AnimateView_autoStart, true);
		ta.recycle();
	}

	public void playAnimation() {
		if (animResId != -1 && !started) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), animResId);
			// Holds the view in the animation's final state instead of snapping back when it ends.
			anim.setFillAfter(true);
			this.startAnimation(anim);
			started = true;
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout passes repeat, so the started flag is what keeps the animation from restarting on
		// each one.
		if (!started) {
			if (autoStart) {
				playAnimation();
			}
		}
	}
}
