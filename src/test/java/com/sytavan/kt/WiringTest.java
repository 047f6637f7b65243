/*
 * Robolectric tests for controls reached from the box panel, the device list, the main screen's
 * side menu, the settings tab and the pairing screen. IrEmitter is installed as a shadow, so
 * infrared output is captured in IrEmitter.sent. Tests install the library, save remotes with
 * save(), start screens from the intents other screens emit through start(), and read private
 * state such as keyHeld or currentFragment with ReflectionHelpers. Static fields a test depends on
 * are reset at its start.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.hremotelib.Remote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.InfraredUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the parts nothing started or wired — the box panel's TV dialogs, the first-pairing
 * tip, the side menu, the update-library button and the pairing screen's "change".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrEmitter.class)
public class WiringTest {

    /**
     * Reads the row back by name, so names must be unique within a test; the returned copy carries
     * the stored _id.
     */
    private static Userremote save(String name, int did, int rid, int sort) throws Exception {
        Userremote remote = new Userremote();
        remote.name = name;
        remote.icon = "";
        remote.did = did;
        remote.rid = rid;
        remote.sort = sort;
        SqlHelper.insertToDb(Arrays.asList(remote));
        List<Base> rows = SqlHelper.readFromDb(Userremote.class, "name=?", new String[]{name}, null, null);
        return (Userremote) rows.get(0);
    }

    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents can be started
        // this way.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void boxTvButtonOpensTvListThenTvKeys() throws Exception {
        Flows.installLibrary();
        // The TV (did 1) is saved before the box (did 3), and the box's panel is opened by the
        // box's _id.
        Userremote tv = save("客厅电视", 1, 233, 1);
        Userremote box = save("歌华有线", 3, 2003, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePannelMainActivity.class)
                .putExtra("_id", box._id);
        Activity panel = start(intent);

        // With no TV bound, the box's TV button opens a list of the saved TVs, one here.
        panel.findViewById(R.id.btn_box_tv).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView tvs = list.findViewById(R.id.tv_List);
        assertEquals(View.VISIBLE, tvs.getVisibility());
        assertEquals(1, tvs.getAdapter().getCount());

        // The row view is built from the adapter, because the dialog's list need not have laid out
        // any children.
        tvs.performItemClick(tvs.getAdapter().getView(0, null, tvs), 0, 0);
        Dialog keys = ShadowDialog.getLatestDialog();
        // Picking a TV binds it to the box, closes the list, and opens a keys dialog titled with
        // the TV's name.
        assertFalse(list.isShowing());
        assertTrue(keys.isShowing());
        assertEquals("客厅电视", ((TextView) keys.findViewById(R.id.title)).getText().toString());
        assertNotNull(keys.findViewById(R.id.tv_power));
        assertEquals(tv._id, Userremote.getUserremoteByUid(box._id).tvid);
    }

    @Test
    public void boxTvButtonFollowsBindState() throws Exception {
        Flows.installLibrary();
        Userremote box = save("歌华有线", 3, 2003, 1);
        Activity panel = start(new Intent(RuntimeEnvironment.getApplication(), RemotePannelMainActivity.class)
                .putExtra("_id", box._id));

        // No TV saved: the list dialog says so, and "add" pairs a new device for this box.
        panel.findViewById(R.id.btn_box_tv).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        // With no TV saved, tv_text shows and the list is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.tv_List).getVisibility());
        empty.findViewById(R.id.tv_add).performClick();
        assertFalse(empty.isShowing());
        Intent add = shadowOf(panel).getNextStartedActivity();
        assertEquals(RemoteDeviceListActivity.class.getName(), add.getComponent().getClassName());
        // The device list receives the box's _id as "uid".
        assertEquals(box._id, add.getIntExtra("uid", 0));

        // A bound TV opens its keys at once; "delete" unbinds it and lists the TVs again.
        Userremote tv = save("客厅电视", 1, 233, 2);
        // The box is read again so that the update writes its current row with only tvid changed.
        box = Userremote.getUserremoteByUid(box._id);
        box.tvid = tv._id;
        SqlHelper.updateDb(Arrays.asList(box));
        panel.findViewById(R.id.btn_box_tv).performClick();
        Dialog keys = ShadowDialog.getLatestDialog();
        assertEquals("客厅电视", ((TextView) keys.findViewById(R.id.title)).getText().toString());
        // btn_del unbinds the TV: the keys dialog closes, tvid returns to 0, and the TV list opens
        // again with its one TV.
        keys.findViewById(R.id.btn_del).performClick();
        assertFalse(keys.isShowing());
        assertEquals(0, Userremote.getUserremoteByUid(box._id).tvid);
        ListView tvs = ShadowDialog.getLatestDialog().findViewById(R.id.tv_List);
        assertEquals(1, tvs.getAdapter().getCount());
    }

    @Test
    public void boxTvKeyHeldRepeatsUntilTheSystemCancelsTheTouch() throws Exception {
        Flows.installLibrary();
        ContextWrap.updateSetting("audioswitch", true);
        Userremote tv = save("客厅电视", 1, 233, 1);
        Userremote box = save("歌华有线", 3, 2003, 2);
        Activity panel = start(new Intent(RuntimeEnvironment.getApplication(), RemotePannelMainActivity.class)
                .putExtra("_id", box._id));
        // The keys panel is built directly for the box so that its private keyHeld and sending
        // fields can be read.
        SmallRemotePanel keys = new SmallRemotePanel(panel, box._id);
        keys.stopController(); // no TV bound yet: nothing to release
        box.tvid = tv._id;
        SqlHelper.updateDb(Arrays.asList(box));
        // refresh() picks up the new binding and shows the keys dialog for the TV.
        keys.refresh();
        idle();
        View power = ShadowDialog.getLatestDialog().findViewById(R.id.tv_power);
        long t = SystemClock.uptimeMillis();
        // DOWN followed by one second of clock time is a long press, so keyHeld turns true.
        power.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press: the key repeats
        assertTrue(ReflectionHelpers.<Boolean>getField(keys, "keyHeld"));
        // ACTION_CANCEL ends the touch instead of UP; sending must still stop, and the wait polls
        // for that.
        power.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        Flows.await(() -> !ReflectionHelpers.<Boolean>getField(keys, "sending"));
    }

    @Test
    public void firstPairingShowsTipWhoseButtonOpensPairing() throws Exception {
        Flows.installLibrary();
        // A brand without its Brand record is left out of the list: 格力 and 海尔 stay.
        SqlHelper.deleteFromDb(SqlHelper.readFromDb(Brand.class, "bid=?", new String[]{"2"}, null, null));
        Activity devices = Robolectric.buildActivity(RemoteDeviceListActivity.class).setup().get();
        ListView brands = devices.findViewById(R.id.brandList);
        // The brand list fills in the background, so the test waits for a non-empty adapter.
        Flows.await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);

        // The first pick, made before a version is recorded, opens the tip screen rather than
        // pairing.
        brands.performItemClick(null, 0, 0);
        Intent tip = shadowOf(devices).getNextStartedActivity();
        assertEquals(ShowTip.class.getName(), tip.getComponent().getClassName());
        Activity shown = start(tip);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.txt_tip6).getVisibility());

        shown.findViewById(R.id.btn_know).performClick();
        Intent pair = shadowOf(shown).getNextStartedActivity();
        assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
        // Pairing opens with did 2, uid 0 and the first brand's bid 1.
        assertEquals(2, pair.getIntExtra("did", -1));
        assertEquals(0, pair.getIntExtra("uid", -1));
        assertEquals(1, pair.getIntExtra("bid", -1));

        // Once the version is recorded, a brand goes straight to pairing.
        brands.performItemClick(null, 0, 0);
        Intent again = shadowOf(devices).getNextStartedActivity();
        assertEquals(RemotePannelPairActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("bid", -1));
        // Position 1 is bid 3, because bid 2 was removed.
        brands.performItemClick(null, 1, 1);
        assertEquals(3, shadowOf(devices).getNextStartedActivity().getIntExtra("bid", -1));

        // A tip of type 1 hands the main panel the remote it was given.
        Activity panelTip = start(new Intent(RuntimeEnvironment.getApplication(), ShowTip.class).putExtra("whichtip", 1)
                .putExtra("whitch", 2).putExtra("_id", 7).putExtra("issave", 1).putExtra("uid", 3));
        // For whichtip 1, btn_know opens the main panel and passes whitch, _id, issave and uid
        // through unchanged: 2, 7, 1 and 3.
        panelTip.findViewById(R.id.btn_know).performClick();
        Intent panel = shadowOf(panelTip).getNextStartedActivity();
        assertEquals(RemotePannelMainActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("2 7 1 3", panel.getIntExtra("whitch", 0) + " " + panel.getIntExtra("_id", 0) + " "
                + panel.getIntExtra("issave", 0) + " " + panel.getIntExtra("uid", 0));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; returns
     * null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the class that is visible, so hidden instances of the same
     * class are passed over.
     */
    private static Fragment shown(RemoteMainFragmentActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    @Test
    public void tabMenuButtonsOpenSideMenuWhoseEntriesSwitchContent() throws Exception {
        Flows.installLibrary();
        ActivityController<RemoteMainFragmentActivity> controller = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup();
        RemoteMainFragmentActivity main = controller.get();
        // The side menu lives in menu_frame and starts out hidden.
        Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(menu.isHidden());
        View decor = main.getWindow().getDecorView();

        String[] tabs = {"遥控", "帮助", "设置"};
        Class<?>[] tabFragments = {RemoteListFragment.class, HelpFragment.class, SettingsFragment.class};
        // On the list tab, R.id.menu opens the side menu; on the help and settings tabs, R.id.back
        // does.
        int[] buttons = {R.id.menu, R.id.back, R.id.back};
        for (int i = 0; i < tabs.length; i++) {
            ((View) withText(decor, tabs[i]).getParent()).performClick();
            View button = shown(main, tabFragments[i]).getView().findViewById(buttons[i]);
            // Each tab's button toggles the menu: the first click shows it and the second hides
            // it.
            button.performClick();
            idle();
            assertTrue(tabs[i], menu.isVisible());
            button.performClick();
            idle();
            assertTrue(tabs[i], menu.isHidden());
        }

        // Each menu entry puts its fragment into content_frame and hides the menu. The button that
        // opens the menu on the next pass comes from the new content: back on settings and help,
        // menu on about and the list.
        int[] entries = {R.id.setting_menu, R.id.usehelp, R.id.about_menu, R.id.remotelist_menu};
        Class<?>[] contents = {SettingsFragment.class, HelpFragment.class, AboutFragment.class, RemoteListFragment.class};
        int[] contentButtons = {R.id.back, R.id.back, R.id.menu, R.id.menu};
        View open = shown(main, SettingsFragment.class).getView().findViewById(R.id.back);
        for (int i = 0; i < entries.length; i++) {
            open.performClick();
            idle();
            menu.getView().findViewById(entries[i]).performClick();
            idle();
            Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(contents[i].isInstance(content));
            assertTrue(content.isVisible());
            assertTrue(menu.isHidden());
            open = content.getView().findViewById(contentButtons[i]);
        }

        TextView badge = menu.getView().findViewById(R.id.btn_menu_num);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // A GET_MESSAGE broadcast with msgCount 3 shows "3" on the badge. It also gives
        // btn_menu_prompt as the background of the open button, here the list's menu button from
        // the last pass.
        main.sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 3));
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals(R.drawable.btn_menu_prompt, shadowOf(open.getBackground()).getCreatedFromResId());
        // A count of 0 hides the badge again.
        main.sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 0));
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // A recreated screen keeps one menu, hidden, and its entries still work.
        main = controller.recreate().get();
        // After recreation, menu_frame again holds a menu that starts hidden, and its entries
        // still switch content_frame.
        menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(menu.isHidden());
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.menu).performClick();
        idle();
        assertTrue(menu.isVisible());
        menu.getView().findViewById(R.id.setting_menu).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        assertTrue(menu.isHidden());
    }

    @Test
    public void updateLibraryCopiesLibraryAndShowsVersion() throws Exception {
        Flows.installLibrary();
        save("卧室空调", 2, 1001, 1);
        // The code file remote_ac_1 is deleted so that the update has to copy it back.
        File code = new File(FilePathHelper.getAbsCodeFilePath("remote_ac_1"));
        assertTrue(code.delete());
        // versionlib 3 is the version the settings tab shows before the update, as the endsWith
        // check reads.
        ContextWrap.updateSetting("versionlib", 3);
        RemoteMainFragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        ((View) withText(main.getWindow().getDecorView(), "设置").getParent()).performClick();
        View settings = shown(main, SettingsFragment.class).getView();
        TextView version = settings.findViewById(R.id.updatetime);
        assertTrue(version.getText().toString().endsWith("3"));

        settings.findViewById(R.id.btn_updatelib).performClick();
        View progress = settings.findViewById(R.id.progressBar1);
        // The progress bar shows while the update runs, and the test waits for it to hide.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Flows.await(() -> progress.getVisibility() != View.VISIBLE);
        assertTrue(code.exists());
        // Afterwards the label reads nowversion followed by HREMOTE_LIB_VESION, and the saved
        // remote is still the only row.
        assertEquals(ContextWrap.getSettings().nowversion + GlobalVar.HREMOTE_LIB_VESION, version.getText().toString());
        assertEquals(1, SqlHelper.readFromDb(Userremote.class).size());
    }

    /** A code set as the app caches it from the code server: every key sends src. */
    private static void cacheCodeSet(String brand, int number, String rid, String src) throws Exception {
        // Every key in rc maps to the same command, so whichever key is pressed sends src.
        JSONObject command = new JSONObject().put("src", src);
        JSONObject rc = new JSONObject().put("on", command).put("off", command).put("r_s0_25_u1_l0_p0", command);
        // The set's id is number + 1; orderId number and nextId number + 1 chain set 0 to set 1.
        JSONObject set = new JSONObject().put("id", number + 1).put("rid", rid).put("v", 3).put("rc_command", rc.toString());
        AirCodes codes = new AirCodes();
        codes.rid = rid;
        codes.jsonCode = set.toString();
        codes.brandName = brand;
        codes.orderId = number;
        codes.nextId = number + 1;
        AirCodes.insertAirCodes(codes);
    }

    @Test
    public void changeOnPairingScreenMakesAcKeysSendNextCodeSet() throws Exception {
        Flows.installLibrary();
        // These static fields outlive a test, so they are cleared before the pairing screen
        // starts.
        RemotePanelFragment.remoteConfig = null;
        RemotePannelPairActivity.codeId = 0;
        InfraredUtil.lastResult = null;
        BrandCodesCount count = new BrandCodesCount();
        count.brand = "格力";
        count.count = 3;
        // The brand is recorded as having 3 code sets.
        BrandCodesCount.insertBrandCodesCount(count);
        // At 40 kHz a carrier cycle lasts 25 µs.
        cacheCodeSet("格力", 0, "7101", "0,40000,100,100,100");
        cacheCodeSet("格力", 1, "7102", "0,40000,200,200,200");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePannelPairActivity.class)
                .putExtra("did", 2).putExtra("uid", 0).putExtra("bid", 1);
        Activity pair = start(intent);
        // The pairing screen loads its remote configuration in the background, and the test waits
        // for it.
        Flows.await(() -> RemotePanelFragment.remoteConfig != null);

        // present is set and sent is cleared, so index 0 holds this press.
        IrEmitter.present = true;
        IrEmitter.sent.clear();
        pair.findViewById(R.id.btn_ac_power).performClick();
        // From src "0,40000,100,100,100", the frequency 40000 comes first, then each 100 cycles
        // becomes 100 × 25 = 2500 µs; the leading 0 is not sent.
        assertArrayEquals(new int[]{40000, 2500, 2500, 2500, 2500}, IrEmitter.sent.get(0));

        // The next remote is in place once the change shows, built on the main thread: holding the
        // code library's lock would stop a worker thread from swapping it in.
        synchronized (ReflectionHelpers.getStaticField(Remote.class, "remoteLib")) {
            // While the test holds the library's lock, the change must still install set 7102 and
            // report the fragment ready, as the wait and the isRemoteReady check confirm.
            pair.findViewById(R.id.btn_change).performClick();
            Flows.await(() -> "7102".equals(RemotePannelPairActivity.remoteJson.optString("rid")));
            assertTrue(((RemotePanelFragment) ReflectionHelpers.getField(pair, "currentFragment")).isRemoteReady());
        }
        IrEmitter.sent.clear();
        pair.findViewById(R.id.btn_ac_power).performClick();
        // The 200-cycle values of set 7102 become 200 × 25 = 5000 µs, so the power key now sends
        // the next set.
        assertArrayEquals(new int[]{40000, 5000, 5000, 5000, 5000}, IrEmitter.sent.get(0));
    }
}
