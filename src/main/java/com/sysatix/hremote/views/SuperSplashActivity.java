/*
 * Base splash screen that shows a SplashAD and reports its lifecycle to MobclickAgent. onCreate
 * inflates activity_remote_start and looks up the container, skip view, placeholder, logo and root
 * layout, and then loadSplashAd creates the ad and fetches it into a given container. The listener
 * callbacks log and send numbered analytics events; when the ad presents they hide the placeholder
 * and show the logo on a white background. A failed load hands an error code to the subclass
 * through onAdError.
 */
package com.sysatix.hremote.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SuperSplashActivity extends SuperActivity implements SplashADListener {

	protected SplashAD splashAd;
	protected ViewGroup splashContainer;
	protected TextView skipView;
	protected ImageView splashHolder;
	protected ImageView appLogo;
	protected RelativeLayout rootLayout;

	public boolean adPresented = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remote_start);

		splashContainer = findViewById(R.id.splash_container);
		skipView = findViewById(R.id.skip_view);
		skipView.setVisibility(View.GONE);
		splashHolder = findViewById(R.id.splash_holder);

		appLogo = findViewById(R.id.app_logo);

		rootLayout = findViewById(R.id.rootLayout);
	}

	protected void loadSplashAd(Activity activity
			, ViewGroup container
			, View skipContainer
			, String appId
			, String posId
			, SplashADListener adListener
			, int fetchDelay) {
		splashAd = new SplashAD(activity, posId, adListener, fetchDelay);
		// Fetching and showing happen in one call; the outcome arrives later through the
		// SplashADListener callbacks.
		splashAd.fetchAndShowIn(container);
		MobclickAgent.onEvent(this, "10001");
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		// INVISIBLE rather than GONE, so the placeholder keeps its layout space while hidden.
		splashHolder.setVisibility(View.INVISIBLE);
		appLogo.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(Color.WHITE);

		MobclickAgent.onEvent(this, "10002");
	}

	@Override
	public void onADExposure() {
		MobclickAgent.onEvent(this, "10003");
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked");
		MobclickAgent.onEvent(this, "10006");
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		MobclickAgent.onEvent(this, "10005");
	}

	@Override
	public void onNoAD(AdError error) {
		// 999999 is used when no error object arrives; otherwise the ad library's own code is used
		// for both onAdError and the analytics event.
		int errorCode = 999999;
		if (null == error) {
			Log.i("AD_DEMO", "LoadSplashADFail, eCode=null");
		} else {
			Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + error.getErrorCode() + ","
					+ error.getErrorMsg());
			errorCode = error.getErrorCode();
		}
		this.onAdError(errorCode);
		final Map<String, String> map = new HashMap<>();
		// The attribute map is empty; the error code travels as the event's numeric value.
		MobclickAgent.onEventValue(this, "10004", map, errorCode);
	}

	/**
	 * Called from onNoAD with the resolved code, so subclasses decide how to continue after a
	 * failed ad load.
	 */
	abstract public void onAdError(int errorCode);

	@Override
	public void onADLoaded(long expireTimestamp) {

	}

}
