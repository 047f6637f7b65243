/*
 * An Android screen that lets the user try the remote-control code candidates for one device and
 * brand on a live panel and save the chosen one to the local database. onCreate reads the intent
 * extras and calls loadData. loadData builds the display name, reads the Remoteinfo candidates
 * through SqlHelper, and then runs updateButtons, setupPager and setupTip in that order.
 * NextClickListener steps a 1-based currentPosition through the candidates, fetches a code set
 * through DialogHelper.loadCodes and rebuilds the UserRemoteList that the panel fragment drives.
 * The confirm buttons pass through a runtime storage-permission check to saveRemote, which inserts
 * a Userremote row, links it to an earlier row, closes older screens and launches the main screen.
 * Static remoteJson, codeId, brandName and instance carry the fetched code set and its context
 * between the asynchronous callbacks.
 */
package com.sytavan.kt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremotelib.AirRemoteStatus;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Operator;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.InfraredUtil;
import com.sysatix.hremote.util.UserRemoteList;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.RemoteSampleActivity;
import com.sysatix.hremote.views.a.TabPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RemotePannelPairActivity extends RemoteSampleActivity {


    public static int pageLimit = 20;
    /**
     * The last fetched code set. loadData clears it, and the fetch callbacks set it. In the cgid
     * path saveRemote stores its text as userRemote.json, or "{}" when it is still null.
     */
    public static JSONObject remoteJson;
    /**
     * Passed to every DialogHelper.loadCodes call. It is set from the Brand row in loadData's
     * non-3/5 branch and set again in the list callback through Brand.getBrand.
     */
    public static String brandName;
    /**
     * The "id" of the last fetched code set. NextClickListener passes it to the next loadCodes
     * call. It is reset to 0 when loadData starts and on wrap-around.
     */
    public static int codeId = 0;
    public static boolean pairingDone = false;
    public static boolean isReady = false;
    public static int firstIndex = 1;
    /**
     * Set in onCreate and restored in onResume when it is null. The asynchronous callbacks hand it
     * to DialogHelper.loadCodes as the activity.
     */
    private static RemotePannelPairActivity instance;
    /**
     * A raw list of Remoteinfo candidates. currentPosition is 1-based, so the candidate shown is
     * get(currentPosition - 1). setupPager and saveRemote read from it and need it non-empty.
     */
    private List remoteInfos;
    /**
     * Comes from the "did" extra. Values 3 and 5 key remotes by rid with type 0. Every other value
     * keys them by cgid with type 1, unless inputSwitch is 2.
     */
    private int deviceId = 0;
    private int brandId = 0;
    private int remoteInfoId = 0;
    /**
     * Comes from the "uid" extra only when inputSwitch is not 2. saveRemote points the tvid of the
     * row with this _id at the newly inserted row and passes it on as "uid".
     */
    private int userRemoteId = 0;
    /**
     * Comes from the "input_switch" extra. The value 2 means a single candidate given by the "rid"
     * extra, with the search button hidden.
     */
    private int inputSwitch = 0;
    /**
     * The index into fragments of the panel on screen. Nothing in this class changes it, so it
     * picks the single panel that setupPager adds.
     */
    private int currentIndex = 0;
    private TextView titleView;
    /**
     * Built in setupPager, replaced by RemoteReloadRunnable and released in onDestroy.
     * getRemote(0) is the remote the panel drives, and for deviceId 2 saveRemote stores its
     * air-conditioner status.
     */
    private UserRemoteList remoteController = null;
    private int savedUid = 0;
    private Button changeButton;
    private Button confirmButton;
    private Button secondConfirmButton;
    private ImageView bannerView;
    private ImageView tipView;
    private int remoteCount = 0;
    /**
     * The 1-based position of the current candidate, from 1 to remoteCount. It is 0 only for the
     * instant of a wrap-around in NextClickListener.
     */
    private int currentPosition = 1;
    private RemotePanelFragment currentFragment;
    /**
     * Set on the first saveRemote call. Any later call only finishes the activity.
     */
    private boolean saving = false;
    private ArrayList<Fragment> fragments;
    /**
     * The row being built. loadData fills name and icon, and saveRemote fills rid, rtype, did,
     * tvid and, in the cgid path, json before inserting it.
     */
    private Userremote userRemote = new Userremote();

    /**
     * Adds a position counter except for deviceIds 3 and 5. For example, the name "XAC" at
     * position 2 of 5 gives "XAC(2/5)", which is 8 characters, so the text size drops to 18.
     */
    private void updateTitle(int position, int total) {
        String title;

        if (deviceId == 3 || deviceId == 5){
            title = userRemote.name;
        } else {
            title = userRemote.name + "(" + position + "/" + total + ")";
        }
        // Text size is only ever lowered here. A later, shorter title keeps size 18 once it has
        // been set.
        if (title.length() > 7) {
            titleView.setTextSize(18);
        }
        titleView.setText(title);
    }


    /**
     * The "isFirstStart" key is true once the screen has run before. On the first run the key is
     * missing, it reads false, true is written and the tip stays visible. On later runs the tip is
     * hidden at once.
     */
    private void setupTip() {
        tipView = (ImageView) findViewById(R.id.check_button_tip);
        SharedPreferences settings = getSharedPreferences("kongtiao", Context.MODE_PRIVATE);
        boolean startedBefore = settings.getBoolean("isFirstStart", false);
        if (!startedBefore) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFirstStart", true);
            editor.apply();
        } else {
            tipView.setVisibility(View.GONE);
        }
        // Raised above its siblings so the tip draws over the pager and can take the tap that
        // hides it.
        tipView.bringToFront();

        tipView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Needs remoteInfos to be non-empty. It attaches the first candidate's remote to the single
     * panel, which matches the initial currentPosition of 1.
     */
    private void setupPager() {
        Remoteinfo remoteinfo = (Remoteinfo) remoteInfos.get(0);
        // The rid key with type 0 applies to deviceIds 3 and 5 and to the single-rid input mode.
        // Everything else uses the code-group id cgid with type 1.
        if (deviceId == 3 || deviceId == 5  || inputSwitch == 2) {
            this.remoteController = new UserRemoteList(remoteinfo.rid, 0);
        } else {
            this.remoteController = new UserRemoteList(remoteinfo.cgid, 1);
        }

        this.fragments = new ArrayList();
        // Adds one panel named by deviceId, with brand-specific names for brand 5 under device 1
        // and brands 8000827 and 8000828 under device 3. Other deviceIds add no panel, and
        // fragments.get below needs one.
        switch (deviceId) {
            case 1:
                if (brandId == 5) {
                    fragments.add(RemotePanelFragment.createForName("TCLTV"));
                } else {
                    fragments.add(RemotePanelFragment.createForName("TV"));
                }
                break;
            case 2:
                fragments.add(RemotePanelFragment.createForName("AC"));
                break;
            case 3:
                if (brandId == 8000827 || brandId == 8000828) {
                    fragments.add(RemotePanelFragment.createForName("BESTVPAIRBOX"));
                } else {
                    fragments.add(RemotePanelFragment.createForName("PAIRBOX"));
                }
                break;
            case 5:
                fragments.add(RemotePanelFragment.createForName("DSLR"));
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.setPageCount(fragments.size());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        // Attaching the remote before the adapter is notified means the panel already has a remote
        // to drive when it is shown.
        currentFragment = (RemotePanelFragment) fragments.get(currentIndex);
        currentFragment.setRemote(this.remoteController.getRemote(0));
        // NextClickListener ignores clicks until isRemoteReady() returns true.
        currentFragment.setRemoteReady(true);

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Reads names and candidates for deviceId and brandId, then builds the UI that depends on
     * them. It must run after onCreate has read the extras.
     */
    private void loadData() {
        this.titleView = (TextView) findViewById(R.id.title);
        this.savedUid = this.userRemoteId;
        this.saving = false;
        this.currentPosition = 1;
        // The fetches below fill these for this brand; an earlier pairing's code set is not kept.
        remoteJson = null;
        codeId = 0;

        // These buttons are looked up before any updateButtons call. That includes the one the
        // list callback can make later.
        changeButton = (Button) findViewById(R.id.btn_change);
        confirmButton = (Button) findViewById(R.id.confirm);
        secondConfirmButton = (Button) findViewById(R.id.confirm1);

        // The base name and icon come from the Device row. The branches below prefix this name
        // with a brand name or replace it with an operator name.
        List<Base> device = SqlHelper.readFromDb(Device.class, "did=?", new String[]{String.valueOf(this.deviceId)}, null, "did asc");
        if (device != null && device.size() > 0) {
            userRemote.name = ((Device) device.get(0)).name;
            userRemote.icon = ((Device) device.get(0)).icon;
        }

        // Device 3 takes its name from the Operator row, and device 5 prefixes the Brand name.
        // Both read candidates keyed by did and bid with no fetch of code sets.
        if (deviceId == 3 || deviceId == 5) {
            if (deviceId == 3) {
                List<Base> operator = SqlHelper.readFromDb(Operator.class, "bid=?", new String[]{String.valueOf(this.brandId)}, null, "bid asc");
                if (operator != null && operator.size() > 0) {
                    userRemote.name = ((Operator) operator.get(0)).operators;
                }
                this.remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?", new String[]{String.valueOf(this.deviceId), String.valueOf(this.brandId)}, "bid", "bid asc");
            } else if (deviceId == 5){
                List<Base> brand = SqlHelper.readFromDb(Brand.class, "bid=?", new String[]{String.valueOf(this.brandId)}, null, "bid asc");
                if (brand != null && brand.size() > 0) {
                    userRemote.name = ((Brand) brand.get(0)).name + userRemote.name;
                }
                this.remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?", new String[]{String.valueOf(this.deviceId), String.valueOf(this.brandId)}, "bid", "bid asc");
            }
        } else {
            // Other devices prefix the brand name. They also record brandName for the loadCodes
            // calls.
            List<Base> brand = SqlHelper.readFromDb(Brand.class, "bid=?", new String[]{String.valueOf(this.brandId)}, null, "bid asc");
            if (brand != null && brand.size() > 0) {
                userRemote.name = ((Brand) brand.get(0)).name + userRemote.name;
                brandName = ((Brand) brand.get(0)).name;
            }
            Log.e("kongtiao-input_switch", "" + this.inputSwitch);

            if (inputSwitch != 2) {
                android.os.Handler.Callback listCallback = new android.os.Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message data) {
                        // readAfterLoadingCodes delivers a new list in data.obj. It replaces the
                        // list read synchronously below, and the buttons and title are recounted
                        // against it.
                        if (data != null && data.obj != null) {
                            remoteInfos = (List) data.obj;

                            updateButtons();
                            brandName = Brand.getBrand(brandId).name;
                            Handler.Callback codesCallback = new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message data) {
                                    if (data != null) {
                                        JSONObject codeSet = InfraredUtil.lastResult;
                                        if (codeSet != null) {
                                            codeId = codeSet.optInt("id");
                                            codeSet.optString("rc_command");
                                            remoteJson = codeSet;
                                            RemotePanelFragment.remoteConfig = codeSet;
                                        }
                                    }
                                    return false;
                                }
                            };

                            // Starts from code id 0, the same start value the wrap-around uses. It
                            // records the answer the same way NextClickListener's callback does.
                            DialogHelper.loadCodes(instance, brandName, 0, codesCallback);
                        }
                        return false;
                    }
                };
                // This synchronous read gives setupPager data right away. readAfterLoadingCodes may
                // later replace it through the callback. Only code groups with cgid above 100 are
                // offered.
                this.remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=? and cgid>100", new String[]{String.valueOf(this.deviceId), String.valueOf(this.brandId)}, "cgid", "cgid asc");
                SqlHelper.readAfterLoadingCodes(Remoteinfo.class, "did=? and bid=? and cgid>100", new String[]{String.valueOf(this.deviceId), String.valueOf(this.brandId)}, "cgid", "cgid asc", this.deviceId, this.brandId, this, listCallback);
            } else {
                // The single-candidate mode reads exactly the row whose rid came in the intent, so
                // updateButtons finds fewer than two candidates.
                this.remoteInfos = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[]{String.valueOf(this.remoteInfoId)}, null, "rid asc");
            }
        }

        // Order matters here. updateButtons needs titleView, the buttons and remoteInfos, and
        // setupPager needs remoteInfos non-empty.
        updateButtons();
        setupPager();
        setupTip();
    }

    /**
     * Gates saveRemote behind storage permission. Below Android 6.0 (API 23) permissions are
     * granted at install, so it saves at once; otherwise AndPermission asks at runtime.
     */
    private void checkPermissionsThenSave() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            saveRemote();
        } else {
            AndPermission.with(getApplicationContext())
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.i("AD_DEMO", "onGranted " + permissions);
                            saveRemote();
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    Log.i("AD_DEMO", "onDenied " + permissions);
                    // The text is chosen by the first denied permission name, and only the two
                    // storage names get a message here.
                    String msg = "";
                    if (permissions.size() > 0) {
                        if (permissions.get(0).contains("READ_PHONE_STATE")) {
                            msg = getResources().getString(R.string.app_name) + "需要获取手机设备IMEI信息以查询遥控编码";
                        } else if (permissions.get(0).contains("WRITE_EXTERNAL_STORAGE") || permissions.get(0).contains("READ_EXTERNAL_STORAGE")) {
                            msg = getResources().getString(R.string.app_name) + "需要读写存储卡用于保存遥控编码";
                        }
                    }
                    // The dialog cannot be dismissed by tapping outside or by Back. OK runs this
                    // whole check again, and Cancel only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemotePannelPairActivity.this);
                    builder.setTitle("提示")
                            .setMessage(msg + "\n请授权相关应用权限给我们以正常运行,如未出现授权申请请到设置界面中将对应权限开启");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkPermissionsThenSave();
                        }
                    });
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }).start();
        }
    }

    /**
     * Saves the candidate at currentPosition as a new Userremote row and moves on to the main
     * screen. The cgid path and the rid path differ in key, type, json and how failures are
     * handled.
     */
    private void saveRemote() {
        if (saving) {
            finish();
            return;
        }
        saving = true;
        ActivityLauncher launch;
        // Below API 11 it targets RemoteMainFragmentActivity. From API 11 up it targets
        // RemotePannelMainActivity, with a flag asking that screen to show its dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            launch = new ActivityLauncher(this, RemoteMainFragmentActivity.class);
        } else {
            launch = new ActivityLauncher(this, RemotePannelMainActivity.class);
            launch.putExtra("key_save_need_show_dialog", true);
        }
        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        // currentPosition is 1-based. Position 1 reads index 0.
        Remoteinfo remoteinfo = (Remoteinfo) remoteInfos.get(currentPosition - 1);

        // The cgid path. It covers devices other than 3 and 5, outside the single-rid mode.
        if (deviceId != 3 && deviceId != 5 && inputSwitch != 2) {
            this.userRemote.rid = remoteinfo.cgid;
            this.userRemote.rtype = 1;
            this.userRemote.did = deviceId;
            this.userRemote.tvid = 0;
            // The code set fetched for this brand travels with the row as JSON text.
            if (null == remoteJson) {
                remoteJson = new JSONObject();
            }
            this.userRemote.json = remoteJson.toString();

            List<Base> insertList = new ArrayList();
            insertList.add(this.userRemote);

            // A failed insert is only printed. The steps after it still run.
            try {
                SqlHelper.insertToDb(insertList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Rows are read by ascending _id, so the last one is taken as the row just inserted.
            // For example, with _ids 4, 7 and 9 and userRemoteId 7, row 7 gets tvid 9 and the new
            // row 9 gets sort 9.
            List<Base> allRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
            if (allRemotes != null && allRemotes.size() > 0) {
                List<Base> updateList = new ArrayList();
                Userremote remoteRow = null;
                for (int i = 0; i < allRemotes.size(); i++) {
                    remoteRow = (Userremote) allRemotes.get(i);
                    // Only the row whose _id equals userRemoteId is linked. When none matches, as
                    // with the default uid 0, only the new row is updated.
                    if (remoteRow._id == this.userRemoteId) {
                        remoteRow.tvid = ((Userremote) allRemotes.get(allRemotes.size() - 1))._id;
                        updateList.add(remoteRow);
                    }
                }
                // After the loop, remoteRow is the last row, the new one. Its sort is set to its own
                // _id, and that _id is handed to the next screen. This throws if the loop never
                // ran.
                remoteRow.sort = remoteRow._id;
                launch.putExtra("_id", remoteRow._id);
                updateList.add(remoteRow);

                try {
                    SqlHelper.updateDb(updateList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // For deviceId 2 the power, mode, swing, speed and temperature the user last set
                // on the tested remote are stored against the new row's _id.
                if (deviceId == 2) {
                    List<Base> statusRows = new ArrayList();
                    AirRemoteStatus testedStatus = this.remoteController.getRemote(0).getAirStatus();
                    Airstatus savedStatus = new Airstatus();
                    savedStatus.onoff = testedStatus.powerStatus;
                    savedStatus.mode = testedStatus.airMode;
                    savedStatus.direction = testedStatus.swingPosition;
                    savedStatus.speed = testedStatus.windySpeed;
                    savedStatus.swing = testedStatus.airSwing;
                    savedStatus.temperature = testedStatus.airTemperature;
                    savedStatus.uid = remoteRow._id;
                    statusRows.add(savedStatus);
                    try {
                        SqlHelper.insertToDb(statusRows);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Close the device list and search screens still on the stack
            ActivityStack stack = ActivityStack.getInstance();
            // Screens are matched by their simple class name. Each match registered on
            // ActivityStack is finished, so the launched screen is not stacked above them.
            for (int i = 0; i < stack.activities.size(); i++) {
                if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteDeviceListActivity")) {
                    stack.activities.get(i).finish();
                }
                if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteSearchList")) {
                    stack.activities.get(i).finish();
                }
            }
            // The analytics event name is chosen by deviceId, and other deviceIds send no event.
            if (GlobalVar.useUmeng) {
                HashMap<String, String> map = new HashMap();
                map.put("remotebrand ", this.userRemote.name);
                switch (deviceId) {
                    case 1:
                        MobclickAgent.onEvent(this, "addtv", map);
                        break;
                    case 2:
                        MobclickAgent.onEvent(this, "addac", map);
                        break;
                    case 3:
                        MobclickAgent.onEvent(this, "addbox", map);
                        break;
                    case 5:
                        MobclickAgent.onEvent(this, "addcdslr", map);
                        break;
                }
            }
            Toast.makeText(this, R.string.hasSave, Toast.LENGTH_SHORT).show();
            // startAndFinish starts the next screen and closes this one. The return skips the
            // finish at the end of the method.
            launch.putExtra("whitch", 0);
            launch.putExtra("issave", 1);
            launch.putExtra("uid", this.userRemoteId);
            launch.startAndFinish();
            return;
        } else {
            // The rid path. It sets no json, so userRemote.json keeps whatever it held before.
            this.userRemote.rid = remoteinfo.rid;
            this.userRemote.rtype = 0;
            this.userRemote.did = deviceId;
            this.userRemote.tvid = 0;

            List<Base> insertList = new ArrayList();
            insertList.add(this.userRemote);

            // Everything from the insert to the launch sits in one try. Any exception skips all
            // later steps, including the launch, and control falls through to the finish below.
            try {
                SqlHelper.insertToDb(insertList);
                List<Base> allRemotes = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
                List<Base> updateList = new ArrayList();
                Userremote remoteRow = null;
                for (int i = 0; i < allRemotes.size(); i++) {
                    remoteRow = (Userremote) allRemotes.get(i);
                    if (remoteRow._id == this.userRemoteId) {
                        remoteRow.tvid = ((Userremote) allRemotes.get(allRemotes.size() - 1))._id;
                        updateList.add(remoteRow);
                    }
                }
                remoteRow.sort = remoteRow._id;

                launch.putExtra("_id", remoteRow._id);

                updateList.add(remoteRow);
                SqlHelper.updateDb(updateList);
                if (deviceId == 2) {
                    List<Base> statusRows = new ArrayList();
                    AirRemoteStatus testedStatus = this.remoteController.getRemote(0).getAirStatus();
                    Airstatus savedStatus = new Airstatus();
                    savedStatus.onoff = testedStatus.powerStatus;
                    savedStatus.mode = testedStatus.airMode;
                    savedStatus.direction = testedStatus.swingPosition;
                    savedStatus.speed = testedStatus.windySpeed;
                    savedStatus.swing = testedStatus.airSwing;
                    savedStatus.temperature = testedStatus.airTemperature;
                    savedStatus.uid = remoteRow._id;
                    statusRows.add(savedStatus);
                    SqlHelper.insertToDb(statusRows);
                }
                ActivityStack stack = ActivityStack.getInstance();
                for (int i = 0; i < stack.activities.size(); i++) {
                    if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteDeviceListActivity")) {
                        stack.activities.get(i).finish();
                    }
                    if (stack.activities.get(i).getClass().getSimpleName().equals("RemoteSearchList")) {
                        stack.activities.get(i).finish();
                    }
                }
                if (GlobalVar.useUmeng) {
                    HashMap<String, String> map = new HashMap();
                    map.put("remotebrand ", this.userRemote.name);
                    switch (deviceId) {
                        case 1:
                            MobclickAgent.onEvent(this, "addtv", map);
                            break;
                        case 2:
                            MobclickAgent.onEvent(this, "addac", map);
                            break;
                        case 3:
                            MobclickAgent.onEvent(this, "addbox", map);
                            break;
                        case 5:
                            MobclickAgent.onEvent(this, "addcdslr", map);
                            break;
                    }
                }
                Toast.makeText(this, R.string.hasSave, Toast.LENGTH_SHORT).show();
                launch.putExtra("whitch", 0);
                launch.putExtra("issave", 1);
                launch.putExtra("uid", this.userRemoteId);
                launch.startAndFinish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only from the rid path, after it launches or after it fails.
        finish();
    }

    /**
     * Counts the candidates and refreshes the title against that count. It can run twice: once
     * synchronously and again when the list callback delivers a new list.
     */
    public void updateButtons() {
        this.remoteCount = this.remoteInfos.size();
        // With fewer than two candidates there is nothing to step through. The change and confirm
        // pair is replaced by the single confirm1 button, and feedback is marked pending.
        if (this.remoteCount < 2) {
            changeButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            secondConfirmButton.setVisibility(View.VISIBLE);
            DialogHelper.setFeedbackPending(true);
        }

        updateTitle(currentPosition, remoteCount);
        // Each call installs a new NextClickListener. All of its state lives in activity fields,
        // so replacing it loses nothing.
        changeButton.setOnClickListener(new NextClickListener());
    }

    /**
     * Handles clicks by view id. Every case that does not return falls through to the finish at
     * the end.
     */
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The slide starts on the pager's first child, but the break reaches finish right
                // away, so the activity closes while the slide begins.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_come_to_left);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new NoOpAnimationListener());
                viewPager.getChildAt(0).startAnimation(animation);

                break;
            // Both confirm buttons return here. The activity stays open while permission is asked
            // and saveRemote decides when to leave.
            case R.id.confirm:
                checkPermissionsThenSave();
                return;
            case R.id.confirm1:
                checkPermissionsThenSave();
                return;
            case R.id.search:
                // With search enabled, it hands the same brand and device to RemoteSearchList and
                // closes this screen. Otherwise it just closes.
                if (GlobalVar.SEARCH_SWITCH) {
                    ActivityLauncher launch = new ActivityLauncher(this, RemoteSearchList.class);
                    launch.putExtra("bid", this.brandId);
                    launch.putExtra("did", this.deviceId);
                    launch.startAndFinish();
                    return;
                }
                break;
        }
        finish();
    }

    /**
     * Sets the layout, the orientation and the extras, then calls loadData. Missing extras default
     * to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadData because the fetch callbacks that loadData starts pass instance to
        // loadCodes.
        instance = this;
        setContentView(R.layout.remote_pannel_pair);
        // A screenPORTRAIT setting of 0 turns the screen upside down into reverse portrait.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        // Registered on ActivityStack so that a save can look through the stack and finish screens
        // by class name.
        ActivityStack.getInstance().activities.add(this);
        this.inputSwitch = getIntent().getIntExtra("input_switch", 0);
        this.deviceId = getIntent().getIntExtra("did", 0);
        this.brandId = getIntent().getIntExtra("bid", 0);
        // Input mode 2 takes a single rid and hides search. Other modes take the uid of an
        // existing remote and show search only when it is enabled.
        if (inputSwitch == 2) {
            findViewById(R.id.search).setVisibility(View.GONE);
            this.remoteInfoId = getIntent().getIntExtra("rid", 0);
        } else {
            this.userRemoteId = getIntent().getIntExtra("uid", 0);
            if (GlobalVar.SEARCH_SWITCH) {
                findViewById(R.id.search).setVisibility(View.VISIBLE);
            }
        }

        loadData();

        bannerView = (ImageView) findViewById(R.id.bannerAd);

    }

    /**
     * Releases the tested remote only when the list holds any. remoteController must already
     * exist, which setupPager ensures during onCreate.
     */
    @Override
    protected void onDestroy() {
        if (this.remoteController.getRemoteCount() > 0) {
            this.remoteController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (GlobalVar.useUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Restores the shared instance reference before the analytics resume call.
     */
    @Override
    public void onResume() {
        if (instance == null) {
            instance = this;
        }
        super.onResume();
        if (GlobalVar.useUmeng) {
            MobclickAgent.onResume(this);
        }
    }

    /**
     * Lets the back slide run without any end-of-animation action.
     */
    class NoOpAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Steps through candidates on click, fetching each one's code set. Past the last one it wraps
     * to position 1 and fetches its code set again.
     */
    class NextClickListener implements View.OnClickListener {
        /**
         * Shows noticeText as a toast only when lastNotice is non-null. onClick passes one only on
         * reaching the last candidate, so wrap-around shows no toast.
         */
        public void advance(String lastNotice, String noticeText) {
            currentFragment.setRemoteReady(false); // 等待异步代码加载完成
            // The remote is rebuilt here on the main thread, so saving and onDestroy never meet a
            // half-replaced one. That runnable marks the remote ready again when done.
            new RemoteReloadRunnable().run();

            // The title is redrawn after the reload above, so it shows the new currentPosition
            // against remoteCount.
            updateTitle(currentPosition, remoteCount);

            Animation animation = AnimationUtils.loadAnimation(RemotePannelPairActivity.this, R.anim.trans_come_to_left);
            // Only the AC panel forces a 500 ms slide. Other panels keep the duration set in the
            // animation resource.
            if (currentFragment.deviceType.equals("AC")) {
                animation.setDuration(500);
            }

            // The listener re-enables the change button when the slide ends, which ends the
            // lockout that onClick starts.
            animation.setAnimationListener(new ResetAnimationListener());
            // Only the pager's first child is animated. When there is no child, no animation runs.
            View child = viewPager.getChildAt(0);
            if (child != null) {
                child.startAnimation(animation);
            }
            // The toast is posted 500 ms later so it appears after the slide has started.
            if (lastNotice != null) {
                (new Handler()).postDelayed(new RemotePannelPairActivity.NextClickListener.ToastRunnable(noticeText), 500);
            }
            return;
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored while a code set is loading. The change button stays disabled
            // until the slide ends.
            if (currentFragment.isRemoteReady()) {
                changeButton.setEnabled(false);
                String lastNotice = null;
                // noticeText is always the last-code string, and lastNotice only acts as a flag
                // for advance.
                String noticeText = getString(R.string.lastcode);

                // For example, with remoteCount 3, a click at position 2 moves to 3, which equals
                // the count, so the last-code toast is flagged. A click at 3 goes to the else
                // branch.
                if (currentPosition < remoteCount) {
                    currentPosition = currentPosition + 1;
                    if (currentPosition == remoteCount) {
                        lastNotice = getString(R.string.lastcode);

                        DialogHelper.setFeedbackPending(true);
                    }
                    // An unchanging copy that the anonymous callback can capture.
                    String noticeIfLast = lastNotice;
                    // This callback may run off the main thread. It records the fetched code for
                    // saveRemote, the panel's keys and the next fetch, then moves the UI work to the
                    // main looper. A failed fetch brings a null message, and lastResult then still
                    // holds an earlier answer, so nothing is recorded.
                    Handler.Callback callback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message data) {
                            JSONObject rCode = InfraredUtil.lastResult;
                            if (data != null && rCode != null) {
                                codeId = rCode.optInt("id");
                                remoteJson = rCode;
                                RemotePanelFragment.remoteConfig = rCode;
                            }

                            (new Handler(getMainLooper())).post(new Runnable() {
                                public void run() {
                                    advance(noticeIfLast, noticeText);
                                }
                            });
                            return false;
                        }
                    };
                    // Passes the codeId of the last fetched code set, so each fetch starts from
                    // the previous answer.
                    DialogHelper.loadCodes(instance, brandName, codeId, callback);
                } else {
                    // Past the last candidate it starts over: stepping from 0 to 1 loads the first
                    // code set again, from id 0.
                    currentPosition = 0;
                    // For example, with remoteCount 3 the reset to 0 and the recursive call step
                    // to position 1. The guard still passes because setRemoteReady(false) only
                    // runs later, in advance.
                    codeId = 0;
                    onClick(view);
                }
            }
        }

        /**
         * Carries a message to be shown as a short toast when it is posted.
         */
        class ToastRunnable implements Runnable {
            private final String message;

            ToastRunnable(String message) {
                this.message = message;
            }

            @Override
            public void run() {
                Toast.makeText(RemotePannelPairActivity.this, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Swaps the tested remote for the candidate at currentPosition and attaches it to the
         * panel.
         */
        class RemoteReloadRunnable implements Runnable {
            @Override
            public void run() {
                // The old remote is released before it is replaced, but only when the list holds
                // any.
                if (remoteController.getRemoteCount() > 0) {
                    remoteController.release();
                }
                Remoteinfo remoteinfo = (Remoteinfo) remoteInfos.get(currentPosition - 1);
                // The key is chosen by deviceId alone: rid with type 0 for 3 and 5, cgid with type
                // 1 otherwise.
                if (deviceId == 3 || deviceId == 5){
                    remoteController = new UserRemoteList(remoteinfo.rid, 0);
                } else {
                    remoteController = new UserRemoteList(remoteinfo.cgid, 1);
                }
                currentFragment.setRemote(remoteController.getRemote(0));
                Log.i("setRemote", "!!!!!!!");
                currentFragment.setRemoteReady(true);
            }
        }

        /**
         * Ends the lockout that onClick starts. On the AC panel it also redraws the AC panel
         * state.
         */
        class ResetAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeButton.setEnabled(true);
                if (currentFragment.deviceType.equals("AC")) {
                    currentFragment.refreshAc();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }
}
