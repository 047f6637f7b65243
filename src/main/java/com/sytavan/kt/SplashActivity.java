/*
 * Shows a splash ad, then opens RemoteStartActivity. readyToJump carries a two-step handshake:
 * onResume sets it and onPause clears it, while jumpToRemoteStart leaves only when the flag is
 * already set and otherwise just sets it. As a result the page moves on only when the ad has ended
 * and the activity is in the foreground; if the ad ends while the page is paused, the next
 * onResume completes the jump. When no ad arrives, onNoAD leaves at once.
 */
package com.sytavan.kt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 展示开屏的接入页面
 */
public class SplashActivity extends Activity implements SplashADListener {

  private ViewGroup splashContainer;
  private TextView skipView;
  private ImageView splashHolder;

  public boolean readyToJump = false;
  private Context context;

  /**
   * 转向主页，第一次调用只做标记
   */
  private void jumpToRemoteStart() {
    // Example: the activity is resumed, so the flag is true; onADDismissed then arrives, the start
    // page opens and this activity finishes.
    if (readyToJump) {
      this.startActivity(new Intent(this, RemoteStartActivity.class));
      this.finish();
    } else {
      // Reached when the ad ends while the page is paused; the flag makes the next onResume
      // perform the jump.
      readyToJump = true;
    }

  }

  /**
   * 广告被点击
   */
  @Override
  public void onADClicked() {
    Log.i("AD_DEMO", "SplashADClicked");
  }

  /**
   * 广告倒计时结束
   */
  @Override
  public void onADDismissed() {
    Log.i("AD_DEMO", "SplashADDismissed");
    jumpToRemoteStart();
  }

  /**
   * 广告展示
   */
  @Override
  public void onADExposure() {
  }

  /**
   * 广告加载
   *
   * @param expireTimestamp expireTimestamp
   */
  @Override
  public void onADLoaded(long expireTimestamp) {
  }

  /**
   * 广告呈现
   */
  @Override
  public void onADPresent() {
    Log.i("AD_DEMO", "SplashADPresent");
    // Hides the placeholder image once the ad is on screen.
    splashHolder.setVisibility(View.INVISIBLE);
  }

  // 倒计时剩余时间
  @SuppressLint("DefaultLocale")
  @Override
  public void onADTick(long millisUntilFinished) {
    Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
    // Example: 4600 ms gives 4.6 seconds, which rounds to 5, so the label reads 点击跳过 5.
    skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash);
    splashContainer = (ViewGroup) this.findViewById(R.id.splash_container);
    skipView = (TextView) findViewById(R.id.skip_view);
    splashHolder = (ImageView) findViewById(R.id.splash_holder);
    context = this;
    // Fetches the splash ad into the container, as RemoteStartActivity does through loadSplashAd.
    new SplashAD(this, "YOUR_GDT_SPLASH_POS_ID", this, 0).fetchAndShowIn(splashContainer);
  }

  /**
   * 禁用按键
   *
   * @param keyCode  按键
   * @param event  事件
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      // Returning true consumes the key, so back does not close the page before the ad ends.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 未获取到广告
   *
   * @param error  AdError
   */
  @Override
  public void onNoAD(AdError error) {
    Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%s", error));
    // Skips the readyToJump check, so a failed load leaves even while the page is paused.
    this.startActivity(new Intent(this, RemoteStartActivity.class));
    this.finish();
  }

  /**
   * 暂停
   */
  @Override
  protected void onPause() {
    super.onPause();
    readyToJump = false;
  }

  /**
   * 恢复
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (readyToJump) {
      jumpToRemoteStart();
    }
    readyToJump = true;
  }
}
