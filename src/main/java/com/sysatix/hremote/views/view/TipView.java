/*
 * A view group that shows full-size tip images stacked in one place and steps through them on
 * click. showTip builds one image for type 1, 2 or 3 and adds it. A click swaps the first tip for
 * the second or the second for the third; otherwise it clears every child. Each child is measured
 * at its current size and laid out over the whole group.
 */
package com.sysatix.hremote.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysatix.R;

import java.io.IOException;
import java.io.InputStream;

public class TipView extends ViewGroup {
	private Context context;
	private ImageView firstTipView;
	private ImageView secondTipView;
	private ImageView thirdTipView;

	private ImageView tipImage4;
	private ImageView tipImage5;
	private ImageView tipImage6;

	private ImageView clickedView;
	/**
	 * One listener instance serves every tip image, so onClick tells them apart by identity.
	 */
	View.OnClickListener clickListener = new TipClickListener();
	/**
	 * Static, so the last size passed to showTip is shared by every TipView instance.
	 */
	private static int tipWidth;
	private static int tipHeight;

	public TipView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel with no alpha channel, and
	 * inPurgeable with inInputShareable lets the system reclaim and re-decode the pixel data. A
	 * failure to close the stream is only printed, and the decoded bitmap is still returned.
	 */
	public static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	private void createTipImage4(int width, int height) {
		Bitmap bitmap = loadBitmap(context, R.drawable.tip4);
		this.tipImage4 = new ImageView(this.context);
		this.tipImage4.setScaleType(ImageView.ScaleType.FIT_XY);
		this.tipImage4.setImageBitmap(bitmap);
		// These set only a minimum size, since onLayout decides the real bounds.
		this.tipImage4.setMinimumWidth(width);
		this.tipImage4.setMinimumHeight(height);
		this.tipImage4.setOnClickListener(clickListener);
	}

	private void createTipImage5(int width, int height) {
		Bitmap bitmap = loadBitmap(context, R.drawable.tip5);
		this.tipImage5 = new ImageView(this.context);
		this.tipImage5.setScaleType(ImageView.ScaleType.FIT_XY);
		this.tipImage5.setImageBitmap(bitmap);
		this.tipImage5.setMinimumWidth(width);
		this.tipImage5.setMinimumHeight(height);
		this.tipImage5.setOnClickListener(clickListener);
	}

	private void createTipImage6(int width, int height) {
		Bitmap bitmap = loadBitmap(context, R.drawable.tip6);
		this.tipImage6 = new ImageView(this.context);
		this.tipImage6.setScaleType(ImageView.ScaleType.FIT_XY);
		this.tipImage6.setImageBitmap(bitmap);
		this.tipImage6.setMinimumWidth(width);
		this.tipImage6.setMinimumHeight(height);
		this.tipImage6.setOnClickListener(clickListener);
	}

	class TipClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			clickedView = (ImageView) v;
			// The next tip is added before the clicked one is removed, so the group is never left
			// empty between steps.
			if (clickedView == firstTipView) {
				addView(secondTipView);
				removeView(clickedView);
			} else if (clickedView == secondTipView) {
				addView(thirdTipView);
				removeView(clickedView);
			} else {
				// Any view that is neither the first nor the second tip ends the sequence by
				// removing all children.
				removeAllViews();
			}
		}
	}

	public void showTip(int width, int height,int type) {
		TipView.tipWidth = width;
		TipView.tipHeight = height;

		// A type other than 1, 2 or 3 adds nothing, and each accepted call builds a new ImageView
		// on top of any tips already shown.
		switch (type) {
		case 1:
			createTipImage4(TipView.tipWidth, TipView.tipHeight);
			addView(this.tipImage4);
			break;
		case 2:
			createTipImage5(TipView.tipWidth, TipView.tipHeight);
			addView(this.tipImage5);
			break;
		case 3:
			createTipImage6(TipView.tipWidth, TipView.tipHeight);
			addView(this.tipImage6);
			break;

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child gets the same bounds, so the tips sit stacked on top of each other. Children
		// are placed in this view's own coordinates, which start at 0, 0.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Before the first layout, getWidth() and getHeight() are 0.
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getChildAt(i).getWidth(), MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(getChildAt(i).getHeight(), MeasureSpec.UNSPECIFIED));
		}
		// The group's own size comes from the base View measurement of the incoming specs, not
		// from its children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
