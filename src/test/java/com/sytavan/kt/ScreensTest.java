/*
 * Drives the app's screens under Robolectric as a user would: the start screen's privacy dialog,
 * the welcome pages, the main tabs, the remote panels, the saved list, model search, settings and
 * saving a paired remote. Each test builds an activity with setup(), acts on it with clicks or
 * synthetic touches, and then checks the intent the shadow recorded, which fragments are visible,
 * which dialogs show, or which rows SqlHelper reads back. Most tests call Flows.installLibrary()
 * first, store remotes with save(), and use Flows.await to wait for background work. The private
 * helpers find fragments, tabs and panels, read the page indicator by capturing its circle
 * drawing, and synthesize swipes.
 */
package com.sytavan.kt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.helper.RotationHelper;
import com.sysatix.hremote.views.view.TipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens as a user goes through them: start, main tabs, pagers, panels, saved list, search,
 * orientation and saving a remote.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void startScreenPassesItsAdStepToTheWelcomePages() throws Exception {
        // setup() takes the activity through create, start and resume, so a dialog shown during
        // start-up already exists when the next line reads it.
        final Activity start = Robolectric.buildActivity(RemoteStartActivity.class).setup().get();
        // No privacy preference is stored in this test, so the start screen shows its dialog and
        // start-up waits for the tv_agree button.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.tv_agree).performClick();
        // The ad stand-in answers onNoAD; the start-up task copies the library and moves on.
        Flows.await(() -> start.isFinishing());
        // getNextStartedActivity returns the most recent intent the start screen launched; on a
        // first start that is the welcome pages, not the main screen.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(RemoteStartWelcome.class.getName(), next.getComponent().getClassName());
        // A non-empty Device table shows the start-up task had filled the database before the
        // screen finished.
        assertFalse(SqlHelper.readFromDb(Device.class).isEmpty());
    }

    @Test
    public void welcomePagerShowsItsDotsAndFollowsSwipes() {
        // The controller is kept so that the same activity can be recreated later in the test.
        ActivityController<RemoteStartWelcome> controller = Robolectric.buildActivity(RemoteStartWelcome.class).setup();
        Activity welcome = controller.get();
        View indicator = welcome.findViewById(R.id.indicator);
        // dots() yields one character per ring, so four characters mean four welcome pages, with
        // the first one current.
        assertEquals("*ooo", dots(indicator));
        // Each right-to-left swipe moves forward one page, so three swipes from page 0 reach the
        // last page, read as "ooo*".
        swipe(welcome.findViewById(R.id.pager), false);
        assertEquals("o*oo", dots(indicator));
        swipe(welcome.findViewById(R.id.pager), false);
        swipe(welcome.findViewById(R.id.pager), false);
        assertEquals("ooo*", dots(indicator));
        // The system recreates the pages it kept, each with its own layout.
        welcome = controller.recreate().get();
        // btn_start must still be found and wired on the recreated activity; clicking it leaves
        // the welcome pages for the main screen.
        welcome.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RemoteMainFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void welcomePagesShowOnTheFirstTwoStartsOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Storing count 1 together with the installed versionName makes the coming start look like
        // a repeat start of the same version.
        app.getSharedPreferences("isFirstStart", 0).edit().putInt("count", 1).putString("version", version).commit();
        // With the privacy tip switched off, each start proceeds with no dialog, which the loop
        // asserts on every pass.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_IS_SHOW_PRIVACY_TIP", false).commit();
        // The first pass expects the welcome pages and the second the main screen: with count
        // preset to 1, they appear on one more start and then stop.
        for (Class<?> expected : new Class<?>[]{RemoteStartWelcome.class, RemoteMainFragmentActivity.class}) {
            final Activity start = Robolectric.buildActivity(RemoteStartActivity.class).setup().get();
            assertNull(ShadowDialog.getLatestDialog());
            Flows.await(() -> start.isFinishing());
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void mainScreenShowsThreeTabsAndSwitchesBetweenThem() throws Exception {
        Flows.installLibrary();
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        // The remote list is the tab shown on opening; each tab click below shows its own fragment
        // and hides the one shown before it.
        assertTrue(fragment(main, RemoteListFragment.class).isVisible());
        // tab() returns the clickable parent of the title text, because that parent is the view
        // that switches tabs.
        tab(main, "帮助").performClick();
        assertTrue(fragment(main, HelpFragment.class).isVisible());
        assertFalse(fragment(main, RemoteListFragment.class).isVisible());
        tab(main, "设置").performClick();
        assertTrue(fragment(main, SettingsFragment.class).isVisible());
        assertFalse(fragment(main, HelpFragment.class).isVisible());
        tab(main, "遥控").performClick();
        assertTrue(fragment(main, RemoteListFragment.class).isVisible());
    }

    @Test
    public void panelPagerShowsOneDotPerSavedRemoteAndFollowsSwipes() throws Exception {
        Flows.installLibrary();
        // save() returns the stored _id, which the panel screen takes as its "_id" extra to choose
        // the remote to open first.
        int tv = save("TV", 1, 233);
        save("Camera", 5, 3001);
        FragmentActivity panels = Robolectric.buildActivity(RemotePannelMainActivity.class,
                new Intent().putExtra("_id", tv)).setup().get();
        View indicator = panels.findViewById(R.id.indicator);
        TextView title = panels.findViewById(R.id.title);
        // Two saved remotes give two rings, and the opened TV is the current one.
        assertEquals("*o", dots(indicator));
        assertEquals("TV", title.getText().toString());
        swipe(panels.findViewById(R.id.pager), false);
        assertEquals("o*", dots(indicator));
        // The title follows the current page, so after one swipe it names the second saved remote.
        assertEquals("Camera", title.getText().toString());
        // The camera's remote is loaded in the background, then its panel takes keys.
        Flows.await(() -> panel(panels, "DSLR").isRemoteReady());
    }

    @Test
    public void remotePanelPagesUpAndDownWithItsArrows() throws Exception {
        Flows.installLibrary();
        int tv = save("TV", 1, 233);
        FragmentActivity panels = Robolectric.buildActivity(RemotePannelMainActivity.class,
                new Intent().putExtra("_id", tv)).setup().get();
        // The TV panel holds a vertical pager of three pages, with an up arrow and a down arrow.
        View panel = panel(panels, "TV").getView();
        ViewPager pages = panel.findViewById(R.id.verticalviewpager);
        View up = panel.findViewById(R.id.btn_pannel_up);
        View down = panel.findViewById(R.id.btn_pannel_down);
        // On page 0 the up arrow is hidden. Going down shows it, and on the last page (2) the down
        // arrow is hidden.
        assertEquals(View.GONE, up.getVisibility());
        down.performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, up.getVisibility());
        down.performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.GONE, down.getVisibility());
        // Two presses of up from page 2 return to page 0, where the up arrow is hidden again.
        up.performClick();
        up.performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(View.GONE, up.getVisibility());
        // A swipe up turns the page as the arrow does.
        swipe(pages, true);
        // A bottom-to-top swipe advances from page 0 to page 1, as one press of down does.
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void tipViewAtAnOffsetLaysItsTipOverItself() {
        // A plain Activity gives the view a context without opening any of the app's screens.
        TipView tip = new TipView(Robolectric.buildActivity(Activity.class).setup().get());
        tip.showTip(100, 200, 1);
        // Laid out at (10,20) with a size of 100×200, the view must place its child at 0 0 100 200
        // in its own coordinates. Adding the view's own offset would give 10 20 110 220 instead.
        tip.layout(10, 20, 110, 220);
        View shown = tip.getChildAt(0);
        assertEquals("0 0 100 200", shown.getLeft() + " " + shown.getTop() + " " + shown.getRight() + " " + shown.getBottom());
    }

    @Test
    public void savedRemotesListShowsAndRemovingARowUpdatesIt() throws Exception {
        Flows.installLibrary();
        save("TV", 1, 233);
        save("Camera", 5, 3001);
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // Idling the main looper lets the list fill from its adapter and lay out its rows before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // TV was saved first, and save() sets sort to _id, so TV is row 0.
        assertEquals("TV", ((TextView) list.getChildAt(0).findViewById(R.id.ItemTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.DelImage).performClick();
        // The first confirmation dialog is held here, because a second dialog is about to replace
        // it as the latest.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second dialog for the same row, confirmed after the first, finds the row gone.
        list.getChildAt(0).findViewById(R.id.DelImage).performClick();
        // Confirming the first dialog deletes TV, which moves Camera up to row 0. The second
        // confirmation, opened for the row that was TV, must leave Camera in place: the checks
        // below expect one row titled Camera and one database row.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.ItemTitle)).getText().toString());
        assertEquals(1, SqlHelper.readFromDb(Userremote.class).size());
    }

    @Test
    public void deletingATvUnbindsItsRemotesAndARowOpensItsPanel() throws Exception {
        Flows.installLibrary();
        int tv = save("TV", 1, 233);
        int camera = save("Camera", 5, 3001);
        // Setting the camera's tvid to the TV's _id binds the two, so deleting the TV leaves a
        // bound remote to clear.
        Userremote bound = Userremote.getUserremoteByUid(camera);
        bound.tvid = tv;
        SqlHelper.updateDb(Collections.singletonList(bound));
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the TV, which was saved first.
        list.getChildAt(0).findViewById(R.id.DelImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The TV row is gone, and the camera's tvid is reset to 0 rather than left pointing at the
        // deleted row.
        assertNull(Userremote.getUserremoteByUid(tv));
        assertEquals(0, Userremote.getUserremoteByUid(camera).tvid);

        // Clicking the remaining row opens the panel screen on the camera's _id, entering with the
        // trans_come_to_up animation.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RemotePannelMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera, next.getIntExtra("_id", 0));
        assertEquals(R.anim.trans_come_to_up, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void searchScreenListsTheModelsWhenTouched() throws Exception {
        Flows.installLibrary();
        // The did and bid extras choose which models the box offers; did 1 with bid 5 yields
        // three.
        Activity search = Robolectric.buildActivity(RemoteSearchList.class,
                new Intent().putExtra("did", 1).putExtra("bid", 5)).setup().get();
        AutoCompleteTextView box = search.findViewById(R.id.autoCompleteTextView1);
        assertFalse(box.isPopupShowing());
        swipe(box, false); // any touch
        // A touch alone opens the drop-down, before anything is typed.
        assertTrue(box.isPopupShowing());
        Adapter models = box.getAdapter();
        // Three models are listed, and the first and last are checked by name.
        assertEquals(3, models.getCount());
        assertEquals("L32F1B", models.getItem(0));
        assertEquals("L48E5000", models.getItem(2));
    }

    @Test
    public void pickingAModelOpensItsPairingAndABrandWithoutModelsOffersNone() throws Exception {
        Flows.installLibrary();
        Activity search = Robolectric.buildActivity(RemoteSearchList.class,
                new Intent().putExtra("did", 1).putExtra("bid", 5)).setup().get();
        swipe(search.findViewById(R.id.autoCompleteTextView1), false);
        // Picking position 2 in the unfiltered list starts pairing with rid 232 and input_switch
        // 2.
        pickSuggestion(2);
        Intent pair = shadowOf(search).getNextStartedActivity();
        assertEquals(RemotePannelPairActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(232, pair.getIntExtra("rid", 0));
        assertEquals(2, pair.getIntExtra("input_switch", 0));

        // Brand 1 has no models, so the adapter offers only the placeholder "no list".
        Activity none = Robolectric.buildActivity(RemoteSearchList.class,
                new Intent().putExtra("did", 1).putExtra("bid", 1)).setup().get();
        AutoCompleteTextView box = none.findViewById(R.id.autoCompleteTextView1);
        swipe(box, false);
        assertEquals("no list", box.getAdapter().getItem(0));
        pickSuggestion(0);
        // Picking the placeholder starts no activity.
        assertNull(shadowOf(none).getNextStartedActivity());

        // A model picked from a typed, filtered list is the one whose name was picked.
        AutoCompleteTextView typed = search.findViewById(R.id.autoCompleteTextView1);
        // The first search activity is reused; its box is touched again to reopen the drop-down
        // before typing.
        swipe(typed, false);
        typed.setText("L48");
        // AutoCompleteTextView filters in the background, so the test waits until the popup shows
        // exactly one match.
        Flows.await(() -> typed.isPopupShowing() && typed.getAdapter().getCount() == 1);
        pickSuggestion(0);
        // Position 0 of the filtered list must give rid 232, the same result as position 2
        // unfiltered, so the pick follows the model's name and not its index.
        assertEquals(232, shadowOf(search).getNextStartedActivity().getIntExtra("rid", 0));
    }

    @Test
    public void autoUpdateStaysOffAcrossASettingsReopenWithVibrationOn() throws Exception {
        Flows.installLibrary();
        ContextWrap.updateSetting("remoteSingleType", 0); // the settings object outlives a test
        ContextWrap.updateSetting("auto_updateLib", true);
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        // Opening the settings tab restores its switches from the stored settings.
        tab(main, "设置").performClick();
        // Restoring the switches leaves the remote type alone.
        assertEquals(0, ContextWrap.getSettings().remoteSingleType);
        ((CompoundButton) main.findViewById(R.id.shake_on)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.update_on)).setChecked(false);

        // A second main screen reads the switches back from the settings. The checks after it show
        // vibration kept on, auto-update kept off, and remoteSingleType still 0.
        FragmentActivity again = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        tab(again, "设置").performClick();
        assertTrue(((CompoundButton) again.findViewById(R.id.shake_on)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.update_on)).isChecked());
        assertFalse(ContextWrap.getSettings().auto_updateLib);
        assertEquals(0, ContextWrap.getSettings().remoteSingleType);
    }

    @Test
    public void aboutPageFromSettingsClosesWithItsMenuButton() throws Exception {
        Flows.installLibrary();
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        tab(main, "设置").performClick();
        main.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about page is built from the captured intent, as the system would launch it.
        Activity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        page.findViewById(R.id.menu).performClick();
        // The menu button on the about page finishes that page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashPageForwardsToTheStartScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work the splash screen posted to the main looper; after that it has
        // started the start screen and is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteStartActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyScreenAsksForPortrait() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        // The manifest declares exactly 15 activities. Adding an activity changes this count, and
        // the loop requires each activity to ask for portrait.
        assertEquals(15, screens.length);
        for (ActivityInfo screen : screens) {
            // screen.name labels a failure with the activity that is not portrait.
            assertEquals(screen.name, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.screenOrientation);
        }
    }

    @Test
    public void agreementPageOpensFromThePrivacyDialogAndFromSettings() throws Exception {
        Activity start = Robolectric.buildActivity(RemoteStartActivity.class).setup().get();
        // The privacy dialog's tv_1 text is a Spanned whose ClickableSpans act as links.
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_1);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link's span covers exactly "《服务协议》".
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling onClick directly does what a tap on the link does, starting the agreement page
        // from the start screen.
        links[0].onClick(tips);
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(ProtocolActivity.class, page).setup().get();
        // The agreement page's content view holds the agreement text, checked through the
        // substring "服务内容".
        assertTrue(((TextView) agreement.findViewById(R.id.content)).getText().toString().contains("服务内容"));

        Flows.installLibrary();
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        tab(main, "设置").performClick();
        // The settings tab opens the same page through setting_service_protocol.
        main.findViewById(R.id.setting_service_protocol).performClick();
        assertEquals(ProtocolActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orientationButtonCyclesNormalReverseAuto() throws Exception {
        Flows.installLibrary();
        // screenPORTRAIT 1 makes the settings tab start on "normal".
        ContextWrap.updateSetting("screenPORTRAIT", 1); // the settings object outlives a test
        FragmentActivity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        tab(main, "设置").performClick();
        View settings = fragment(main, SettingsFragment.class).getView();
        TextView shown = settings.findViewById(R.id.txt_portrait);
        View button = settings.findViewById(R.id.btn_portrait);
        assertEquals(main.getString(R.string.normal), shown.getText().toString());
        // Each press moves normal → autorotate → reverse → normal, and sets the requested
        // orientation to SENSOR_PORTRAIT, then REVERSE_PORTRAIT, then PORTRAIT.
        button.performClick();
        assertEquals(main.getString(R.string.autorotate), shown.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        // Auto-rotate was off: it is switched on and that it was off is kept for the exit.
        assertEquals(1, RotationHelper.getRotationStatus(main));
        // rotationstatus keeps 0, the system setting found before the switch, while RotationHelper
        // already reports the setting as 1.
        assertEquals(0, ContextWrap.getSettings().rotationstatus);
        button.performClick();
        assertEquals(main.getString(R.string.reverse), shown.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, main.getRequestedOrientation());
        button.performClick();
        assertEquals(main.getString(R.string.normal), shown.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Leaving the app (Back twice) turns auto-rotate off again, as it was found.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After the exit the system setting is back to 0, and the stored rotationstatus reads 1.
        assertEquals(0, RotationHelper.getRotationStatus(main));
        assertEquals(1, ContextWrap.getSettings().rotationstatus);
    }

    @Test
    public void savingARemoteAsksForStorageExplainsARefusalAndSavesWhenGranted() throws Exception {
        Flows.installLibrary();
        // The pair screen opens with did 5 and bid 20; the row saved below gets did 5 and rid
        // 3001.
        Activity pair = Robolectric.buildActivity(RemotePannelPairActivity.class,
                new Intent().putExtra("did", 5).putExtra("bid", 20)).setup().get();
        // Storage permission is not granted yet, so confirming shows an explanation dialog instead
        // of saving.
        pair.findViewById(R.id.confirm1).performClick();
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        assertTrue(shadowOf(why).getMessage().toString().contains("读写存储卡"));
        // Nothing is written while the permission is missing.
        assertEquals(0, SqlHelper.readFromDb(Userremote.class).size());

        // Granting both permissions before the positive button is pressed lets the retried save go
        // through.
        shadowOf(pair.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the save and the screen launch that follows it.
        shadowOf(Looper.getMainLooper()).idle();
        List<Base> saved = SqlHelper.readFromDb(Userremote.class);
        assertEquals(1, saved.size());
        Userremote camera = (Userremote) saved.get(0);
        assertEquals("尼康单反相机", camera.name);
        assertEquals(3001, camera.rid);
        assertEquals(5, camera.did);
        Intent next = shadowOf(pair).getNextStartedActivity();
        assertEquals(RemotePannelMainActivity.class.getName(), next.getComponent().getClassName());
        // The panel screen opens on the newly saved row by its _id, and the pair screen finishes.
        assertEquals(camera._id, next.getIntExtra("_id", 0));
        assertTrue(pair.isFinishing());
    }

    /** Taps the suggestion at this position in the search box's drop-down. */
    private static void pickSuggestion(int position) {
        // The latest popup window is the box's drop-down, and its content is a ListView of the
        // suggestions.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The position is also passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Stores a remote as the pair screen does; returns its _id. */
    private static int save(String name, int did, int rid) throws Exception {
        Userremote remote = new Userremote();
        remote.name = name;
        remote.did = did;
        remote.rid = rid;
        remote.icon = "picture_tv.png";
        SqlHelper.insertToDb(Collections.singletonList(remote));
        // The row just inserted is taken to be the one with the highest _id, the last in ascending
        // order.
        List<Base> all = SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
        Userremote stored = (Userremote) all.get(all.size() - 1);
        // sort is set to _id so that list order follows the order of saving; TV, saved before
        // Camera, sorts first.
        stored.sort = stored._id;
        SqlHelper.updateDb(Collections.singletonList(stored));
        return stored._id;
    }

    /**
     * Returns the first attached fragment of the class, visible or not, so callers can assert on
     * isVisible(). If none is attached, it fails with the class name.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static RemotePanelFragment panel(FragmentActivity activity, String deviceType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // One panel screen holds a fragment per saved remote, so the match is made by
            // deviceType, such as "TV" or "DSLR" in these tests.
            if (f instanceof RemotePanelFragment && deviceType.equals(((RemotePanelFragment) f).deviceType)) {
                return (RemotePanelFragment) f;
            }
        }
        throw new AssertionError("no " + deviceType + " panel");
    }

    /** The tab of the bottom bar with this title. */
    private static View tab(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The title is searched for only inside the navigation bar.
        activity.findViewById(R.id.navigationBar).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            View parent = (View) v.getParent();
            // The text view sits inside the tab, and its first clickable parent is the view that
            // takes the click.
            if (parent.isClickable()) {
                return parent;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The indicator's rings as drawn, left to right: '*' for the one the filled (current) dot covers, else 'o'. */
    private static String dots(View indicator) {
        // Centres of the stroked circles, in the order they were drawn.
        final List<Float> rings = new ArrayList<>();
        // Centre of the filled circle. It stays -1 when none is drawn, and then every ring reads
        // 'o'.
        final float[] filled = {-1};
        // The Canvas has no bitmap; only drawCircle is overridden, so the indicator's circles are
        // recorded and nothing is rendered.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    filled[0] = cx;
                } else {
                    rings.add(cx);
                }
            }
        });
        StringBuilder drawn = new StringBuilder();
        for (float cx : rings) {
            // A ring within half a pixel of the filled centre marks the current page. For example,
            // rings at 10, 30, 50 and 70 with the fill at 30 give "o*oo".
            drawn.append(Math.abs(cx - filled[0]) < 0.5f ? '*' : 'o');
        }
        return drawn.toString();
    }

    /** A finger drawn across most of the view: right to left, or bottom to top when vertical. */
    private static void swipe(View view, boolean vertical) {
        // Idling first lets layout run so the view has a size; the assertion fails the test rather
        // than dispatch a swipe of zero length.
        shadowOf(Looper.getMainLooper()).idle();
        int w = view.getWidth();
        int h = view.getHeight();
        assertTrue(w > 0 && h > 0);
        long t = SystemClock.uptimeMillis();
        // The finger travels from 90% to 10% of the width at mid-height, or of the height at
        // mid-width. On a pager 1000 px wide, x runs from 900 to 100 in ten moves of 80 px.
        float x0 = vertical ? w / 2f : w * 0.9f;
        float y0 = vertical ? h * 0.9f : h / 2f;
        float x1 = vertical ? x0 : w * 0.1f;
        float y1 = vertical ? h * 0.1f : y0;
        // The moves come 10 ms apart, and UP comes at 110 ms at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // For a pager, 60 frames of 16 ms (about 960 ms) advance the clock while computeScroll
        // steps it onto its page; for any other view the loop does not run.
        for (int frame = 0; view instanceof ViewPager && frame < 60; frame++) { // a pager settles on its page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
