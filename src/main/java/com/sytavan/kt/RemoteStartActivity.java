/*
 * Runs the splash screen, which holds startup back behind a privacy dialog, a phone-state
 * permission request and a splash ad, then opens either the welcome pages or the main screen.
 * onCreate applies the device settings and then either shows the policy dialog or goes straight to
 * startAdFlow. Both dialog buttons also end in startAdFlow, which initializes the analytics and ad
 * SDKs and loads the splash ad. When the ad is dismissed or fails, StartupTask runs on a new
 * thread: on a first start it copies the library, and then it calls launchNextScreen. The
 * inherited adPresented flag, set by onPause, onResume and launchAfterAd, decides when an ad
 * dismissal may start that task.
 */
package com.sytavan.kt;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallevia.hremotelib.MultiRemote;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.selrerel.utils.DeviceInfo;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.database.LibraryCopier;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DatabaseBackup;
import com.sysatix.hremote.views.SuperSplashActivity;

import java.io.File;
import java.util.List;

public class RemoteStartActivity extends SuperSplashActivity {

    /**
     * Kept in a field so that the button listeners created inside showPolicyDialog can dismiss it.
     */
    private AlertDialog policyDialog;
    /**
     * Default preferences, loaded lazily by whichever of isPrivacyTipShown or setPrivacyTipShown
     * runs first, then shared by both.
     */
    private SharedPreferences privacyPrefs;
    /**
     * Makes requestPhonePermission act only once per activity instance, so the prompt and the SDK
     * init it triggers are not repeated.
     */
    private boolean permissionRequested;
    SharedPreferences prefs = null;

    /**
     * A checked box stores false, so the next onCreate skips the dialog. An unchecked box leaves
     * the stored value as it is, so the dialog comes back on the next launch. Startup continues
     * either way.
     */
    private void onPolicyAccepted(boolean dontShowAgain) {
        if (dontShowAgain) {
            setPrivacyTipShown(false);
        }
        startAdFlow();
    }

    /**
     * Runs on the StartupTask thread. While isFirstStart holds it opens the welcome pages and
     * bumps the stored count; otherwise it opens the main screen with updatecheck set to 1.
     */
    private void launchNextScreen() {
        ActivityLauncher launcher;
        if (isFirstStart()) {
            launcher = new ActivityLauncher(this, RemoteStartWelcome.class);
            // The count is written only after the check, so the increment affects the decision on
            // the next launch and not this one.
            recordFirstStart();
        } else {
            launcher = new ActivityLauncher(this, RemoteMainFragmentActivity.class);
            launcher.putExtra("updatecheck", 1);
        }
        launcher.setTransition(ActivityLauncher.SLIDE_LEFT);
        launcher.startActivity();
    }

    /**
     * Sends enable as 1 for true and 0 for false; onCreate always sends 0.
     */
    private void setDolbyEnabled(boolean value) {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.action_dolby_update");
        intent.putExtra("enable", value ? 1 : 0);
        sendBroadcast(intent);
    }

    private void showPolicyDialog() {
        // The dialog is shown before its window is configured, and setContentView then replaces
        // the window's content. Because it is not cancelable, only the two buttons can close it.
        policyDialog = new AlertDialog.Builder(this).create();
        policyDialog.show();
        policyDialog.setCancelable(false);
        Window window = policyDialog.getWindow();
        // With no window the method returns before any listener is attached, so nothing here moves
        // startup forward.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_policy);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone; a
        // dimAmount of 0.5 darkens the screen behind the dialog halfway.
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        final TextView tvTips = (TextView) window.findViewById(R.id.tv_1);
        final TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        final TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);
        final CheckBox checkBox = (CheckBox) window.findViewById(R.id.cb_isShow);

        // Cancel leads to the same startAdFlow as agree. The only difference is that cancel never
        // touches the stored preference, so the dialog returns on the next launch.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyDialog.dismiss();
                continueWithoutPolicy();
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyDialog.dismiss();
                onPolicyAccepted(checkBox.isChecked());
            }
        });

        String tipText = "\u8bf7\u60a8\u52a1\u5fc5\u5ba1\u614e\u9605\u8bfb\u3001\u5145\u5206\u7406\u89e3\u201c\u670d\u52a1\u534f\u8bae\u201d\u548c\u201c\u9690\u79c1\u653f\u7b56\u201d\u5404\u6761\u6b3e\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e:\u4e3a\u4e86\u7ed9\u60a8\u63d0\u4f9b\u66f4\u51c6\u786e\u7684\u670d\u52a1\uff0c\u6211\u4eec\u4f1a\u6309\u7167\u201c\u9690\u79c1\u653f\u7b56\u201d\u7684\u89c4\u5b9a\u4f7f\u7528\u548c\u62ab\u9732\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u3002\u4f46\u672c\u4ea7\u54c1\u5c06\u4ee5\u9ad8\u5ea6\u7684\u52e4\u52c9\u3001\u5ba1\u614e\u4e49\u52a1\u5bf9\u5f85\u8fd9\u4e9b\u4fe1\u606f\u3002\u4f60\u53ef\u4ee5\u5728\u201c\u8bbe\u7f6e\u201c\u4e2d\u67e5\u770b\u76f8\u5173\u8bf4\u660e\u3002\n\u60a8\u53ef\u9605\u8bfb\u300a\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\u4e86\u89e3\u8be6\u7ec6\u4fe1\u606f\u3002\u5982\u60a8\u540c\u610f\uff0c\u8bf7\u70b9\u51fb\u201c\u540c\u610f\u5e76\u7ee7\u7eed\u201d\u5f00\u59cb\u63a5\u53d7\u6211\u4eec\u7684\u670d\u52a1\u3002";
        // This plain text is replaced at the end of the method by the spannable version that
        // carries the links.
        tvTips.setText(tipText);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tipText);

        String protocol = "\u300a\u670d\u52a1\u534f\u8bae\u300b";
        // The span starts at the first occurrence of protocol's opening character in tipText and
        // covers protocol's length. The link therefore lands on the protocol title only if that
        // title is the first such occurrence in the text.
        int protIndexStart = tipText.indexOf("\u300a");
        int protIndexEnd = protIndexStart + protocol.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RemoteStartActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_click_yellow));
                ds.setUnderlineText(false);
            }
        }, protIndexStart, protIndexEnd, 0);

        String privacy = "\u300a\u9690\u79c1\u653f\u7b56\u300b";
        // Uses lastIndexOf, so the privacy title must be the last occurrence of that opening
        // character for this span to cover it.
        int privIndexStart = tipText.lastIndexOf("\u300a");
        int privIndexEnd = privIndexStart + privacy.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RemoteStartActivity.this, PolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_click_yellow));
                ds.setUnderlineText(false);
            }
        }, privIndexStart, privIndexEnd, 0);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void continueWithoutPolicy() {
        restartAdFlow();
    }

    /**
     * On API 23 and above the permission callbacks call initAdSdk. Below that level the SDK is
     * initialized at once.
     */
    private void startAdFlow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPhonePermission();
            return;
        }
        initAdSdk();
    }

    private void restartAdFlow() {
        startAdFlow();
    }

    private int getType(String model) {
        for (String s : new String[]{"HUAWEI HN3-U01", "N1T"}) {
            if (model.trim().contains(s)) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Initializes Umeng with the channel id from DeviceInfo, then GDT, then loads the splash ad
     * into the inherited splashContainer and skipView. Passing this as the listener routes the
     * results back to onADDismissed and onAdError.
     */
    private void initAdSdk() {
        UMConfigure.init(getBaseContext(), "YOUR_UMENG_APP_KEY",
                DeviceInfo.getInstance(getBaseContext()).getChannelId(), 1, null);
        GDTAdSdk.init(getBaseContext(), "YOUR_GDT_APP_ID");
        loadSplashAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 0);
    }

    /**
     * True when count is 0 or 1 or when the stored version differs from the current one. For
     * example, the first two launches give count 0 and then 1, so both show the welcome pages; the
     * third launch, with count 2 and the same version, goes to the main screen. Any later version
     * change shows the welcome pages once more.
     */
    private boolean isFirstStart() {
        SharedPreferences prefs = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        int count = prefs.getInt("count", 0);
        String savedVersion = prefs.getString("version", "");
        String currentVersion = getAppVersion();
        return count == 0 || !savedVersion.equals(currentVersion) || count == 1;
    }

    /**
     * commit writes synchronously, so a later isFirstStart call sees the new count.
     */
    private void recordFirstStart() {
        SharedPreferences prefs = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt("count", 0);
        String currentVersion = getAppVersion();
        prefs.getString("version", "");
        editor.putInt("count", count + 1);
        editor.putString("version", currentVersion);
        editor.commit();
    }

    /**
     * Starts the task only when adPresented is already true; otherwise it just sets the flag.
     * Trace: if the ad is dismissed while the activity is in front, onResume has already set the
     * flag, so the task starts now. If the user left the app, onPause cleared the flag, so
     * dismissal only sets it, and the next onResume sees true and starts the task.
     */
    private void launchAfterAd() {
        if (adPresented) {
            new Thread(new StartupTask()).start();
        } else {
            adPresented = true;
        }
    }

    private void requestPhonePermission() {
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        // Both the granted and the denied callback call initAdSdk, so a refusal does not stop
        // startup.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        Log.i("AD_DEMO", "onGranted " + list);
                        initAdSdk();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        Log.i("AD_DEMO", "onDenied " + list);
                        initAdSdk();
                    }
                }).start();
    }

    @Override
    public void onAdError(int errorCode) {
        Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + errorCode);
        new Thread(new StartupTask()).start();
    }

    public boolean isPrivacyTipShown() {
        if (privacyPrefs == null) {
            privacyPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Defaults to true, so the dialog appears until the user agrees with the box checked.
        return privacyPrefs.getBoolean("KEY_IS_SHOW_PRIVACY_TIP", true);
    }

    public boolean setPrivacyTipShown(boolean show) {
        if (privacyPrefs == null) {
            privacyPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = privacyPrefs.edit();
        editor.putBoolean("KEY_IS_SHOW_PRIVACY_TIP", show);
        // Returns whether the synchronous commit succeeded.
        return editor.commit();
    }

    public String getAppVersion() {
        try {
            // isFirstStart compares this versionName with the stored one; on failure the method
            // returns an empty string.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onADDismissed() {
        super.onADDismissed();
        Log.i("AD_DEMO", "SplashADDismissed");
        // Dismissal is the normal route out of the splash ad and goes through the adPresented
        // check in launchAfterAd.
        launchAfterAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screenPORTRAIT setting of 0 flips the screen to reverse portrait.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        setDolbyEnabled(false);
        GlobalVar.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The MultiRemote instance exists only to apply the stored remoteSingleType and is
        // released right afterwards.
        MultiRemote remote = new MultiRemote();
        int setting = ContextWrap.getSettings().remoteSingleType;
        Log.i("remoteSingleType", String.valueOf(setting));
        remote.SetRemoteSingleType(setting);
        remote.release();
        Log.v("Memory!!!!!!!!",
                String.valueOf(((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                        .getMemoryClass()));
        // Stores the current time only when no flush time is recorded yet; a failure is printed
        // and startup continues.
        if (ContextWrap.getSettings().flushLastModified == 0L) {
            try {
                ContextWrap.updateSetting(GlobalVar.FLUSH_LAST_MODIFY_TIME, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isPrivacyTipShown()) {
            showPolicyDialog();
        } else {
            startAdFlow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_start, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true without calling super, so every key press, back included, is consumed while
        // the splash is showing.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the flag makes an ad dismissed while paused wait for the next onResume.
        adPresented = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (adPresented) {
            launchAfterAd();
        }
        adPresented = true;
    }

    /**
     * On a first start, an existing database file is saved before the library copy and restored
     * after it; with no database file only the copy runs. Exceptions are printed and the launch
     * still happens.
     */
    class StartupTask implements Runnable {
        @Override
        public void run() {
            if (isFirstStart()) {
                try {
                    boolean databaseBackedUp = false;
                    // The copylib_finish setting is set to false before the copy begins.
                    ContextWrap.updateSetting("copylib_finish", false);
                    File databasePath = getDatabasePath(GlobalVar.DATABASE_NAME);
                    DatabaseBackup backup = new DatabaseBackup(RemoteStartActivity.this);
                    if (databasePath.exists()) {
                        backup.save();
                        databaseBackedUp = true;
                    }
                    new LibraryCopier(
                            RemoteStartActivity.this.getApplicationContext())
                            .copy();
                    if (databaseBackedUp) {
                        backup.restore();
                    }
                    ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
                    ContextWrap.updateSetting("versionname", GlobalVar.HREMOTE_VESION_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Waits one second before opening the next screen.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            launchNextScreen();
        }
    }
}
