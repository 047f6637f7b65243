/*
 * Checks the data layer against the running app. It covers the first-start copy of hremote.db and
 * the code library, SqlHelper's mapping of model fields to table columns, the settings store, and
 * the screens that list the copied sample data. Tests that need the database either pass the
 * splash and its privacy dialog through startThroughSplash, or call Flows.installLibrary directly.
 * A second splash run within one test exercises the copy over a database that already holds user
 * rows.
 */
package com.sytavan.kt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerel.utils.PreferenceHelper;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.MessageAdapter;
import com.sysatix.hremote.data.Settings;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.data.sql.model.Code;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Protocol;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.data.sql.model.Userremote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /** Starts the splash, agrees in the privacy dialog and returns what StartupTask opens next. */
    private static Intent startThroughSplash() throws Exception {
        // setup drives the splash through create, start and resume, so its privacy dialog is
        // already up when the next line looks it up. Unlike AppStartTest, no checkbox is ticked
        // before agreeing.
        final Activity splash = Robolectric.buildActivity(RemoteStartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        // The startup work ends off the main thread, so the main looper is idled until the splash
        // has queued its next activity. peek leaves the intent queued, and the following get takes
        // it.
        Flows.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * insertToDb takes a list of Base rows, so one row goes in as a singleton list.
     */
    private static void insert(Base row) throws Exception {
        SqlHelper.insertToDb(Collections.singletonList(row));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the row view at that position without laying out the ListView, then
     * reads its ItemTitle text.
     */
    private static String rowTitle(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.ItemTitle);
    }

    @Test
    public void firstStartPutsDatabaseAndLibraryInPlaceAndOpensNextScreen() throws Exception {
        // On a first start the next screen is RemoteStartWelcome. The copied database holds the 4
        // bundled device rows, the sample code, protocol and audio device files are on disk, and
        // copylib_finish is set.
        Intent next = startThroughSplash();
        assertEquals(RemoteStartWelcome.class.getName(), next.getComponent().getClassName());
        assertEquals(4, SqlHelper.readFromDb(Device.class).size());
        assertTrue(new File(FilePathHelper.getAbsCodeFilePath("remote_ac_1")).isFile());
        assertTrue(new File(FilePathHelper.getAbsProtocolFilePath("ac_pwm")).isFile());
        assertTrue(new File(FilePathHelper.getAbsDirOf("/com.rallevia.hremote/device/audio-device.xml")).isFile());
        assertTrue(ContextWrap.getSettings().copylib_finish);
    }

    @Test
    public void secondStartKeepsTheUsersRowsWithTheirIds() throws Exception {
        startThroughSplash();
        // The inserted and then deleted row leaves the real remote with _id 2 and a gap below it.
        // The lookups by uid after the restart pass only if the copy keeps that id rather than
        // giving the row a new one.
        Userremote dropped = new Userremote();
        dropped.name = "dropped";
        insert(dropped);
        Userremote ac = new Userremote();
        ac.name = "格力空调";
        ac.icon = "picture_aircondition.png";
        ac.rid = 101;
        ac.rtype = 1;
        ac.did = 2;
        insert(ac);
        SqlHelper.deleteFromDb(SqlHelper.readFromDb(Userremote.class, "name=?", new String[]{"dropped"}, null, null));
        int uid = SqlHelper.readFromDb(Userremote.class).get(0)._id;
        assertEquals(2, uid);
        // Each table below stands for one kind of user data the copy must keep. Airstatus points
        // at the remote through uid, so that number must survive too.
        Airstatus status = new Airstatus();
        status.uid = uid;
        status.onoff = "on";
        status.temperature = "22";
        insert(status);
        AirCodes codes = new AirCodes();
        codes.brandName = "格力";
        codes.orderId = 3;
        codes.jsonCode = "{\"id\":4}";
        insert(codes);
        BrandCodesCount count = new BrandCodesCount();
        count.brand = "格力";
        count.count = 7;
        insert(count);
        SystemMessage message = new SystemMessage();
        message.status = "1";
        insert(message);
        SqlHelper.clearDb(Device.class); // the copy must put the bundled rows back

        // Runs the splash and library copy again, now over a database holding the rows above.
        startThroughSplash();

        assertEquals(4, SqlHelper.readFromDb(Device.class).size());
        Userremote kept = Userremote.getUserremoteByUid(uid);
        assertEquals("格力空调", kept.name);
        assertEquals(101, kept.rid);
        // The literal "2" is the uid asserted above, passed as a text selection argument.
        List<Base> states = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{"2"}, null, null);
        assertEquals("22", ((Airstatus) states.get(0)).temperature);
        assertEquals("{\"id\":4}", AirCodes.getAirCodes("格力", 3).jsonCode);
        assertEquals(7, BrandCodesCount.getBrandCodesCount("格力").count);
        // The single message, stored with status "1", is the one counted as not read.
        assertEquals(1, SystemMessage.getNotReadMessage());

        // the saved remotes list shows it under its id
        Activity main = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
        // The saved-remotes list reports each row's _id as its item id, so item 0 has id 2, not 0.
        ListView list = main.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(uid, list.getAdapter().getItemId(0));
        assertEquals("格力空调", rowTitle(list, 0));
    }

    @Test
    public void deviceListBrandListAndPairingReadTheSampleData() throws Exception {
        // Copies the library without the splash, then opens the device list straight away.
        Flows.installLibrary();
        final RemoteDeviceListActivity devices = Robolectric.buildActivity(RemoteDeviceListActivity.class).setup().get();
        final ListView deviceList = devices.findViewById(R.id.ListView01);
        final ListView brandList = devices.findViewById(R.id.brandList);
        // Both adapters are set only after the background read of the sample data, so the looper
        // is idled until they exist.
        Flows.await(() -> deviceList.getAdapter() != null && brandList.getAdapter() != null);
        // The sample data has one device, 空调 with did 2, and three brands listed in the order 格力,
        // 美的, 海尔.
        assertEquals(1, deviceList.getAdapter().getCount());
        View acRow = deviceList.getAdapter().getView(0, null, deviceList);
        assertEquals("空调", text(acRow, R.id.ItemTitle));
        assertEquals("2", text(acRow, R.id.ItemId));
        ListAdapter brands = brandList.getAdapter();
        assertEquals(Arrays.asList("格力", "美的", "海尔"),
                Arrays.asList(rowTitle(brandList, 0), rowTitle(brandList, 1), rowTitle(brandList, 2)));

        // the first pairing shows the tip, whose button leads on to the pair screen
        brandList.performItemClick(brands.getView(0, null, brandList), 0, 0);
        // On a first pairing, a brand click opens ShowTip instead of the pair screen.
        Intent tip = shadowOf(devices).getNextStartedActivity();
        assertEquals(ShowTip.class.getName(), tip.getComponent().getClassName());
        // ShowTip gets the brand click's intent and passes its extras on when its button is
        // pressed: bid 1 for the first brand and did 2 for the device.
        Activity tipScreen = Robolectric.buildActivity(ShowTip.class, tip).setup().get();
        tipScreen.findViewById(R.id.btn_know).performClick();
        Intent pair = shadowOf(tipScreen).getNextStartedActivity();
        assertEquals(1, pair.getIntExtra("bid", 0));
        assertEquals(2, pair.getIntExtra("did", 0));

        // no code server: the request fails, the loading dialog closes, the local candidates stay
        ServerSocket closed = new ServerSocket(0);
        // Binding port 0 takes a free port, and closing it leaves nothing listening there. HTTP
        // requests that follow the JVM's proxy settings to that port are therefore refused.
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            Activity pairScreen = Robolectric.buildActivity(RemotePannelPairActivity.class, pair).setup().get();
            final Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog shown while the code library is checked.
            assertEquals("正在检查码库..", text(loading.getWindow().getDecorView(), R.id.tipTextView));
            Flows.await(() -> !loading.isShowing());
            // With the request failed, the panel falls back to the two local candidates for 格力 and
            // shows the first. The change button stays usable, and no brand count gets cached.
            assertEquals("格力空调(1/2)", ((TextView) pairScreen.findViewById(R.id.title)).getText().toString());
            assertEquals(View.VISIBLE, pairScreen.findViewById(R.id.btn_change).getVisibility());
            assertNull(BrandCodesCount.getBrandCodesCount("格力"));
        } finally {
            // Cleared even when an assertion fails, so later tests in this JVM do not send
            // requests to the dead port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void sampleCodesAndProtocolsAreFilesOfTheCopiedLibrary() throws Exception {
        Flows.installLibrary();
        // For every Remoteinfo row, the code alias found through cid and the protocol name found
        // through protocol_id must both name a copied file. If a lookup finds no row, get(0)
        // throws and the test fails there.
        for (Base row : SqlHelper.readFromDb(Remoteinfo.class)) {
            Remoteinfo info = (Remoteinfo) row;
            List<Base> code = SqlHelper.readFromDb(Code.class, "cid=?", new String[]{"" + info.cid}, null, null);
            List<Base> protocol = SqlHelper.readFromDb(Protocol.class, "pid=?", new String[]{"" + info.protocol_id}, null, null);
            assertTrue("rid " + info.rid, new File(FilePathHelper.getAbsCodeFilePath(((Code) code.get(0)).alias)).isFile());
            assertTrue("rid " + info.rid, new File(FilePathHelper.getAbsProtocolFilePath(((Protocol) protocol.get(0)).name)).isFile());
        }
    }

    @Test
    public void sqlHelperMapsModelsOnInsertReadUpdateAndDelete() throws Exception {
        Flows.installLibrary();
        Userremote tv = new Userremote();
        tv.name = "tv";
        tv.rid = 231;
        tv.did = 1;
        tv.sort = 2;
        tv.json = "{}";
        Userremote box = new Userremote();
        box.name = "box";
        box.did = 3;
        box.sort = 1;
        // Both rows go in one call, and true means the batch was stored.
        assertTrue(SqlHelper.insertToDb(Arrays.asList(tv, box)));
        // sort ASC puts box (sort 1) first. box was inserted second, so it has _id 2, and tv,
        // inserted first, has _id 1.
        List<Base> rows = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort ASC");
        Userremote first = (Userremote) rows.get(0);
        Userremote second = (Userremote) rows.get(1);
        assertEquals("box", first.name);
        assertEquals(2, first._id);
        assertEquals(231, second.rid);
        assertEquals("{}", second.json);

        // updateDb writes the row back under its _id. Only name and tvid change, and the untouched
        // did of 3 is still read back afterwards.
        first.name = "renamed";
        first.tvid = second._id;
        SqlHelper.updateDb(Collections.singletonList(first));
        Userremote updated = Userremote.getUserremoteByUid(2);
        assertEquals("renamed", updated.name);
        assertEquals(1, updated.tvid);
        assertEquals(3, updated.did);

        Userremote never = new Userremote(); // _id -1: skipped
        // Deleting tv, which has _id 1, leaves only box.
        SqlHelper.deleteFromDb(Arrays.asList(second, never));
        assertNull(Userremote.getUserremoteByUid(1));
        assertEquals(1, SqlHelper.readFromDb(Userremote.class).size());

        // integer columns read into boolean, short and boxed Long fields
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("hremote.db", 0, null);
        // Tables are named tb_ plus the model's dbName, as with tb_device for Device, so Flag's
        // rows go to tb_flag. No bundled table exists for it, so it is created here.
        db.execSQL("CREATE TABLE tb_flag (_id INTEGER PRIMARY KEY AUTOINCREMENT, lit INTEGER, level INTEGER, stamp INTEGER)");
        db.close();
        Flag flag = new Flag();
        flag.lit = true;
        flag.level = 3;
        // 5000000000 is above the int maximum of 2147483647, so it reads back equal only if the
        // column is read as a 64-bit value.
        flag.stamp = 5000000000L;
        insert(flag);
        Flag read = (Flag) SqlHelper.readFromDb(Flag.class).get(0);
        // The boolean comes back true from the stored integer, and the short comes back as 3.
        assertTrue(read.lit);
        assertEquals(3, read.level);
        assertEquals(Long.valueOf(5000000000L), read.stamp);
    }

    /** A model with integer field types that the app's models do not use. */
    public static class Flag extends Base {
        public boolean lit;
        public short level;
        public Long stamp;

        /**
         * Picks the table tb_flag created in the test above.
         */
        public Flag() {
            dbName = "flag";
        }
    }

    @Test
    public void patchDbWithFileRunsTheStatementsOfTheFileAtThePath() throws Exception {
        Flows.installLibrary();
        File patch = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sql.txt");
        // One INSERT statement for a fifth device row, written as UTF-8 text to a file in the
        // cache folder.
        Files.write(patch.toPath(), "INSERT INTO tb_device (did, name, icon) VALUES (7, 'fan', 'fan.png');\n".getBytes("UTF-8"));
        new SqlHelper(RuntimeEnvironment.getApplication()).patchDbWithFile(patch.getPath());
        // 4 bundled devices plus the patched row give 5.
        assertEquals(5, SqlHelper.readFromDb(Device.class).size());
    }

    @Test
    public void messageRowsShowTheirCheckboxOnlyInDeleteMode() {
        SystemMessage message = new SystemMessage();
        message.status = "1";
        MessageAdapter adapter = new MessageAdapter(new ArrayList<>(Collections.singletonList(message)),
                RuntimeEnvironment.getApplication());
        // A null convertView builds a new row. Outside delete mode its checkbox is GONE.
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.item_cb).getVisibility());
        adapter.setDelMode(true);
        // Passing the same row back as convertView shows that the adapter sets the checkbox
        // visibility both ways on reuse, not only on a new row.
        assertEquals(View.VISIBLE, adapter.getView(0, row, null).findViewById(R.id.item_cb).getVisibility());
        adapter.setDelMode(false);
        assertEquals(View.GONE, adapter.getView(0, row, null).findViewById(R.id.item_cb).getVisibility());
    }

    @Test
    public void updateSettingPersistsUnderTheKeysGetSettingsReads() throws Exception {
        // This first call fills ContextWrap's static settings field, which the updates below
        // change and the reflection further down clears.
        ContextWrap.getSettings();
        ContextWrap.updateSetting("versionlib", 9);
        ContextWrap.updateSetting("flushLastModified", 1234L);
        ContextWrap.updateSetting("copylib_finish", true);
        ContextWrap.updateSetting("fileAtSdCard", true);
        ContextWrap.updateSetting("firstInstallFlag", false);
        ContextWrap.updateSetting("versionname", "v2");
        // Stored as text, these must still come back as int 5 and boolean true when the settings
        // are read afresh.
        ContextWrap.updateSetting("newsCount", "5"); // text into int and boolean settings
        ContextWrap.updateSetting("hasNews", "true");
        // The cached object shows the new values without a reload.
        assertEquals("v2", ContextWrap.getSettings().versionname);
        assertTrue(ContextWrap.getSettings().hasNews);
        // The value also lands in the hremote_setting SharedPreferences under the same key name.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
        assertEquals("v2", prefs.getString("versionname", null));

        // a new process reads the settings afresh
        Field cache = ContextWrap.class.getDeclaredField("settings");
        // Nulling the private cache makes the next getSettings rebuild Settings from
        // SharedPreferences, as a fresh process would.
        cache.setAccessible(true);
        cache.set(null, null);
        Settings read = ContextWrap.getSettings();
        assertEquals(9, read.versionlib);
        assertEquals(1234L, read.flushLastModified);
        assertTrue(read.copylib_finish);
        assertFalse(read.firstInstallFlag);
        assertTrue(read.fileAtSdCard);
        assertEquals("v2", read.versionname);
        assertEquals(5, read.newsCount);
        assertTrue(read.hasNews);
        // Cleared again so nothing later in this JVM sees these values from the cache.
        cache.set(null, null);

        // PreferenceHelper reads through its static context; for a key never stored it returns the
        // default passed in.
        PreferenceHelper.context = RuntimeEnvironment.getApplication();
        assertEquals("dv", PreferenceHelper.getString("never stored", "dv"));
    }
}
