/*
 * Builds the settings screen: switches for vibration, automatic library update and personalized
 * push, an orientation button, a library update button, and rows linking to protocol, policy,
 * feedback and about screens. onCreateView inflates the layout and then calls initViews, which
 * finds every view, wires the listeners and restores the stored values. Most values are read and
 * written through ContextWrap's settings; the push switch alone uses a private SharedPreferences
 * file. SwitchChangeListener is shared by several switches and tells them apart by view id. A
 * library update runs on a worker thread, then posts back to refresh the version text and
 * re-enable the button.
 */
package com.sytavan.kt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallevia.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.Settings;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.database.LibraryCopier;
import com.sysatix.hremote.util.DatabaseBackup;
import com.sysatix.hremote.helper.RotationHelper;
import com.sysatix.hremote.util.VibrateUtil;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.FeedBackActivity;
import com.sysatix.hremote.views.a.MenuButtonFragment;

public class SettingsFragment extends MenuButtonFragment {
    /**
     * A single listener instance serves the vibration and auto-update switches, so it has to
     * branch on the view id.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new SwitchChangeListener();
    private ViewGroup rootView;
    private ProgressBar progressBar;
    private TextView updateTimeText;
    private Button updateLibButton;
    private View policyView;
    private View protocolView;
    private View aboutView;
    private TextView versionText;
    /**
     * The first vibration-switch callback after initViews only records the value; vibration starts
     * from the second callback on. If the restore in initViews changes the switch, that restore is
     * the first callback.
     */
    private boolean settingsInitialized = false;
    private View feedbackView;

    /**
     * Reads versionName of this app's own package from the package manager. Any exception is
     * printed, and versionName then keeps its initial value.
     */
    public String getAppVersion() {
        String versionName = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.
                    getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only value 0 (reverse portrait in OrientationClickListener's cycle) is applied here,
        // before any view exists.
        Settings settings = ContextWrap.getSettings();
        if (settings.screenPORTRAIT == 0) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

    }

    private void initViews() {
        View back = rootView
                .findViewById(R.id.back);
        // The back view is both the click target and the base fragment's menuButton, which
        // setPrompted marks when unread messages exist.
        menuButton = (ImageView) rootView.findViewById(R.id.back);

        if (SystemMessage.getNotReadMessage()>0){
            setPrompted(true);
        }
        back.setOnClickListener(new BackClickListener());

        // Reset on each view creation so the restore below counts as the first vibration callback
        // again.
        settingsInitialized = false;
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBar1);
        updateTimeText = (TextView) rootView
                .findViewById(R.id.updatetime);
        updateLibButton = (Button) rootView
                .findViewById(R.id.btn_updatelib);
        updateLibButton.setOnClickListener(new UpdateLibClickListener());
        protocolView = rootView.findViewById(R.id.setting_service_protocol);
        policyView = rootView.findViewById(R.id.setting_privacy_policy);
        feedbackView = rootView.findViewById(R.id.setting_feedback);
        aboutView = rootView.findViewById(R.id.setting_about);
        versionText = (TextView) rootView.findViewById(R.id.tv_version_name);
        // Each link row starts its own activity with an explicit intent built from the fragment's
        // context; no extras are passed.
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProtocolActivity.class);
                startActivity(intent);
            }
        });
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PolicyActivity.class);
                startActivity(intent);
            }
        });
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FeedBackActivity.class);
                startActivity(intent);
            }
        });
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        // The label is the package version name with a "v" prefix, so versionName 2.3 shows as
        // v2.3.
        versionText.setText("v" + getAppVersion());

        ToggleButton shake = (ToggleButton) rootView
                .findViewById(R.id.shake_on);

        ToggleButton track = (ToggleButton) rootView
                .findViewById(R.id.track_on);

        ToggleButton updateLib = (ToggleButton) rootView
                .findViewById(R.id.update_on);

        TextView orientationText = (TextView) rootView
                .findViewById(R.id.txt_portrait);

        Button portraitButton = (Button) rootView
                .findViewById(R.id.btn_portrait);

        // The orientation label is handed to the listener so a click can update it in place.
        portraitButton.setOnClickListener(new OrientationClickListener(orientationText));
        // Listeners are attached before the stored values are restored. A setChecked that changes
        // state therefore runs the listener and writes the value back.
        updateLib.setOnCheckedChangeListener(switchListener);
        shake.setOnCheckedChangeListener(switchListener);
        track.setVisibility(View.INVISIBLE);
        Settings settings = ContextWrap.getSettings();
        shake.setChecked(settings.vibrator_on);
        updateLib.setChecked(settings.auto_updateLib);
        // Maps the stored value to a label: 1 is normal, 0 is reverse, and any other value, such
        // as 2, is auto-rotate.
        orientationText.setText(settings.screenPORTRAIT == 1 ? R.string.normal : settings.screenPORTRAIT == 0 ? R.string.reverse : R.string.autorotate);
        // The label joins the two stored fields with no separator.
        updateTimeText.setText(settings.nowversion + settings.versionlib);
        // The key is spelled exactly as stored and must match wherever
        // it is read; an unset key counts as on.
        final SharedPreferences prefs = getContext().getSharedPreferences(
                "global_settings", Context.MODE_PRIVATE);
        final boolean personalized_push_switch =
                prefs.getBoolean("personalized_push_swith", true);
        final ToggleButton pushSwitch = (ToggleButton) rootView
                .findViewById(R.id.personalized_push_switch);

        // The stored value is applied before the listener is attached, so restoring it writes
        // nothing back, unlike the switches above.
        pushSwitch.setChecked(personalized_push_switch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // commit writes synchronously on the UI thread; initViews reads the value back the
                // next time the view is built.
                prefs.edit().putBoolean("personalized_push_swith", isChecked)
                        .commit();
            }
        });
    }

    // Applies the stored remote type and closes any open remote panels so they pick it up.
    private void finishRemotePanels() {
        // A short-lived MultiRemote receives the stored type and is released right after.
        final int remoteSingleType = ContextWrap.getSettings()
                .remoteSingleType;

        MultiRemote remote = new MultiRemote();
        remote.SetRemoteSingleType(remoteSingleType);
        remote.release();
        ActivityStack stack = ActivityStack.getInstance();
        // Panels are matched by the simple class name string, so only activities whose class is
        // named exactly RemotePanelActivityWithScroller are finished.
        for (int i = 0; i < stack.activities.size(); i++) {
            if (stack.activities.get(i).getClass().getSimpleName()
                    .equals("RemotePanelActivityWithScroller")) {
                stack.activities.get(i).finish();
            }
        }
    }

    /**
     * Copies the bundled code library again, as the first start does, off the main thread with
     * the progress bar shown, then shows the stored library version.
     */
    public void onUpdateLibClick() {
        // The visible bar and the disabled button keep a second update from starting while one
        // runs; both are reset in the posted runnable whether or not the copy threw.
        progressBar.setVisibility(View.VISIBLE);
        updateLibButton.setEnabled(false);
        // The application context outlives the activity, so the worker can keep using it even if
        // the fragment goes away mid-copy.
        final android.content.Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: the backup is saved before the copy overwrites the library
                    // and is restored after it. If any step throws, the later steps, including
                    // restore and both version updates, are skipped.
                    DatabaseBackup backup = new DatabaseBackup(context);
                    backup.save();
                    new LibraryCopier(context).copy();
                    backup.restore();
                    // The version values from GlobalVar are recorded only after the copy and
                    // restore completed without an exception.
                    ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
                    ContextWrap.updateSetting("versionname", GlobalVar.HREMOTE_VESION_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // post runs the update on the UI thread, where views may be touched. It also runs
                // after a failure, showing whatever versions are stored at that point.
                updateTimeText.post(new Runnable() {
                    @Override
                    public void run() {
                        Settings settings = ContextWrap.getSettings();
                        updateTimeText.setText(settings.nowversion + settings.versionlib);
                        progressBar.setVisibility(View.INVISIBLE);
                        updateLibButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_remote_setting, container, false);
        // initViews reads rootView, so inflation must come first.
        initViews();
        return rootView;
    }

    /**
     * Back asks the hosting activity, which must be a BaseActivity for the cast, to set up its
     * tabs again.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((BaseActivity) getActivity()).onSetupTabs();
        }
    }

    /**
     * Each switch writes its own setting. Only the remote type switch (track_on) maps checked to
     * remoteSingleType 1 and unchecked to 0, and closes open remote panels after the change.
     */
    class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int id = buttonView.getId();

            // The outer catch only sees failures from the track_on branch; the other two branches
            // catch their own.
            try {
                if (id == R.id.shake_on) {
                    try {
                        ContextWrap.updateSetting("vibrator_on", isChecked);
                        // Setting the flag after the check means the first callback never vibrates
                        // and every later one does while the view lives.
                        if (settingsInitialized) {
                            VibrateUtil.vibrateShort();
                        }
                        settingsInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (id == R.id.update_on) {
                    try {
                        ContextWrap.updateSetting("auto_updateLib", isChecked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.track_on) {
                    ContextWrap
                            .updateSetting("remoteSingleType", isChecked ? 1 : 0);

                    finishRemotePanels();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    class OrientationClickListener implements View.OnClickListener {
        /**
         * Same text view that initViews filled from the stored setting.
         */
        private final TextView orientationText;

        OrientationClickListener(TextView orientationText) {
            this.orientationText = orientationText;
        }

        @Override
        public void onClick(View v) {
            Settings settings = ContextWrap.getSettings();
            int screenPORTRAIT = settings.screenPORTRAIT;
            // If system auto-rotation status reads 0, it is switched to 1, and the app records
            // rotationstatus 0, the value it found.
            if (RotationHelper.getRotationStatus(getActivity()) == 0) {
                RotationHelper.setRotationStatus(getActivity(), 1);
                try {
                    ContextWrap.updateSetting("rotationstatus", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cycle through reverse (0), normal (1) and auto-rotate (2).
            screenPORTRAIT++;

            // Wraps 2 back to 0, so from 1 (normal) a click gives 2 (auto-rotate), and from 2 it
            // gives 0 (reverse).
            if (screenPORTRAIT > 2) {
                screenPORTRAIT = 0;
            }

            try {
                ContextWrap.updateSetting("screenPORTRAIT", screenPORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The branch uses what getSettings now returns rather than the local counter, so the
            // orientation and label follow the stored value.
            if (ContextWrap.getSettings().screenPORTRAIT == 0) {
                SettingsFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                this.orientationText.setText(R.string.reverse);

            } else if (ContextWrap.getSettings().screenPORTRAIT == 1) {
                SettingsFragment.this.getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.orientationText.setText(R.string.normal);
            } else {
                // Any value other than 0 or 1 requests sensor portrait, which allows either
                // portrait direction.
                SettingsFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                this.orientationText.setText(R.string.autorotate);
            }
        }
    }

    class UpdateLibClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onUpdateLibClick();
        }
    }
}
