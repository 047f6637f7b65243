/*
 * Stand-in for the GDT ad SDK's splash ad, which no registry serves. It has no ads: showing one
 * puts nothing in the container and tells the listener onNoAD, later on the main thread, as a
 * real ad that finds no fill would.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

	/** The code reported for "no ad to show". */
	public static final int NO_AD = 5004;

	private final SplashADListener listener;

	public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
		this.listener = listener;
	}

	public void fetchAndShowIn(ViewGroup container) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(new AdError(NO_AD, "no ad"));
			}
		});
	}
}
