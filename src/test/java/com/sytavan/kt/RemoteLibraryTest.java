package com.sytavan.kt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.views.view.TipView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote library as the panels use it: keys rendered as PCM for the audio adapter, the air
 * conditioner's state, the phone's IR emitter and the audio tone path, and the gesture screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrEmitter.class)
public class RemoteLibraryTest {

    private final List<byte[]> audio = Collections.synchronizedList(new ArrayList<byte[]>());
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> audio.add(data);

    @Before
    public void setUp() throws Exception {
        Flows.installLibrary();
        IrEmitter.present = true;
        IrEmitter.sent.clear();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    // --- job 1: a saved TV or box remote sends each key as PCM; a key without a code sends nothing

    @Test
    public void savedTvAndBoxSendKeysAsPcmAndNothingForKeysWithoutCode() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        save("TCL", 202, 1, 1, "{}");       // TV remote 232 by its code group, as pairing saves it
        save("东方有线", 2002, 0, 3, null);  // box 2002 by its rid
        Activity panel = open(firstId());

        assertEquals(0xFF00FB04L, decode(press(panel, R.id.btn_tv_power)));
        assertEquals(0xF40BFB04L, decode(press(panel, R.id.btn_tv_1)));
        assertEquals(0xE51AFB04L, decode(press(panel, R.id.btn_tv_ok)));
        assertEquals(0, press(panel, R.id.btn_tv_home).length); // remote_tv_232 has no 02C

        ((ViewPager) panel.findViewById(R.id.pager)).setCurrentItem(1);
        Flows.await(() -> fragment(panel).isRemoteReady());           // the box remote is attached
        assertEquals(0xEA151A1AL, decode(press(panel, R.id.btn_box_ok2)));
        assertEquals(0, press(panel, R.id.btn_bestv_home).length); // remote_stb_102 has no 22E
    }

    @Test
    public void aBoxOnThePairingScreenSendsItsKeys() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        Activity pair = Robolectric.buildActivity(RemotePannelPairActivity.class,
                new Intent().putExtra("did", 3).putExtra("bid", 8000828)).setup().get(); // rid 2002
        assertEquals(0xEA151A1AL, decode(press(pair, R.id.btn_box_ok2)));
    }

    // --- job 2: an air conditioner's keys move its state as the panel shows, and it is stored

    @Test
    public void airConditionerKeysMoveTheStateThePanelShowsAndStoreIt() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        int id = save("格力", 101, 1, 2, "{}");
        store(id, "off", "r", "25", "0", "0", "0");
        Activity panel = open(id);
        shows(panel, " ", " ", " ");
        assertEquals(0, press(panel, R.id.btn_ac_mode).length); // refused while off
        shows(panel, " ", " ", " ");

        assertEquals(0xB20000A1L, state(press(panel, R.id.btn_ac_power))); // remote_ac_1: on, r, 25
        shows(panel, "25", "制冷", "低");
        assertEquals("on r 25 0 0 0", stored(id));
        press(panel, R.id.btn_ac_mode);
        shows(panel, "25", "制热", "低");
        press(panel, R.id.btn_ac_mode);
        shows(panel, "", "自动", "低");
        assertEquals(0, press(panel, R.id.btn_ac_tmpadd).length); // auto has no temperature
        press(panel, R.id.btn_ac_mode);
        shows(panel, "", "除湿", "中");
        press(panel, R.id.btn_ac_mode);
        shows(panel, "25", "送风", "中");
        press(panel, R.id.btn_ac_speed);
        shows(panel, "25", "送风", "高");
        press(panel, R.id.btn_ac_mode);
        for (int i = 0; i < 6; i++) {
            press(panel, R.id.btn_ac_tmpadd);
        }
        shows(panel, "30", "制冷", "高");
        press(panel, R.id.btn_ac_autowind);
        assertEquals(0xB2000EF1L, state(press(panel, R.id.btn_ac_wind))); // on r 30, speed 2, swing, position
        assertEquals("on r 30 2 1 1", stored(id));
    }

    @Test
    public void storedAirConditionerStateComesBackWhenThePanelOpens() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        int id = save("美的", 103, 1, 2, "{}");
        store(id, "on", "h", "17", "2", "1", "0");

        Activity panel = open(id);
        shows(panel, "17", "制热", "高");
        press(panel, R.id.btn_ac_tmpdesc);
        press(panel, R.id.btn_ac_tmpdesc);
        shows(panel, "16", "制热", "高");
        assertEquals("on h 16 2 1 0", stored(id));
    }

    // --- job 3: with audioswitch off the server's code goes out through the IR emitter, or as a tone

    /** A code set as the code server answers it (CodeServer.codes): "rc_command" is JSON text. */
    private static String codeSet(int v, String... keysAndSrcs) throws Exception {
        JSONObject rc = new JSONObject();
        for (int i = 0; i < keysAndSrcs.length; i += 2) {
            rc.put(keysAndSrcs[i], new JSONObject().put("src", keysAndSrcs[i + 1]));
        }
        return new JSONObject().put("id", 1).put("rid", "7101").put("v", v).put("rc_command", rc.toString()).toString();
    }

    private static final String[] V3 = {"on", "0,38000,342,171,21,64,21", "off", "0,38000,171,171,21,21,21",
            "r_s0_25_u1_l0_p0", "0,38000,342,171,21,21,21", "r_s0_26_u0_l0_p0", "0,38000,171,171,21,64,21"};

    @Test
    public void airConditionerKeysGoOutThroughTheIrEmitterWithTheServersCode() throws Exception {
        ContextWrap.updateSetting("audioswitch", false);
        Activity panel = open(save("格力", 101, 1, 2, codeSet(3, V3)));
        panel.findViewById(R.id.btn_ac_power).performClick();
        panel.findViewById(R.id.btn_ac_tmpadd).performClick();
        assertEquals(3, IrEmitter.sent.size());
        // carrier, then each count of carrier cycles in µs; the last one twice
        assertArrayEquals(new int[]{38000, 9000, 4500, 552, 1684, 552, 552}, IrEmitter.sent.get(0));
        assertArrayEquals(new int[]{38000, 9000, 4500, 552, 552, 552, 552}, IrEmitter.sent.get(1));
        assertArrayEquals(new int[]{38000, 4500, 4500, 552, 1684, 552, 552}, IrEmitter.sent.get(2));
        shows(panel, "26", "制冷", "低");
        panel.findViewById(R.id.btn_ac_power).performClick(); // off: the "off" code alone
        assertEquals(4, IrEmitter.sent.size());
        assertArrayEquals(new int[]{38000, 4500, 4500, 552, 552, 552, 552}, IrEmitter.sent.get(3));
        shows(panel, " ", " ", " ");
        assertEquals(0, joined().length);
    }

    @Test
    public void versionOneCodeSetsAreKeyedByModeAndTemperatureAndLackTheOtherKeys() throws Exception {
        ContextWrap.updateSetting("audioswitch", false);
        Activity panel = open(save("海尔", 105, 1, 2, codeSet(1, "on", "0,40000,240,120,20",
                "ar25", "0,40000,240,120,60", "ah25", "0,40000,120,120,20")));
        panel.findViewById(R.id.btn_ac_power).performClick();
        panel.findViewById(R.id.btn_ac_speed).performClick();
        assertEquals("该空调机型不支持该按键", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.btn_ac_mode).performClick();
        assertEquals(3, IrEmitter.sent.size());
        assertArrayEquals(new int[]{40000, 6000, 3000, 500, 500}, IrEmitter.sent.get(0));
        assertArrayEquals(new int[]{40000, 6000, 3000, 1500, 1500}, IrEmitter.sent.get(1));
        assertArrayEquals(new int[]{40000, 3000, 3000, 500, 500}, IrEmitter.sent.get(2));
        shows(panel, "25", "制热", "低");
    }

    @Test
    public void withoutAnEmitterTheCodeIsPlayedAsATone() throws Exception {
        ContextWrap.updateSetting("audioswitch", false);
        IrEmitter.present = false;
        Activity panel = open(save("格力", 101, 1, 2, codeSet(3, V3)));
        panel.findViewById(R.id.btn_ac_power).performClick();
        Flows.await(() -> audio.size() == 2); // "on", then the default state
        audio.clear();
        panel.findViewById(R.id.btn_ac_tmpadd).performClick();
        Flows.await(() -> audio.size() == 1);
        // lead-in 260 samples, then the durations at 44100 Hz, the last one at least 400
        tone(audio.get(0), 260, 198, 198, 24, 74, 24, 400);
        assertTrue(IrEmitter.sent.isEmpty());
    }

    @Test
    public void eachSavedAirConditionerSendsItsOwnCodeSetFromItsPage() throws Exception {
        ContextWrap.updateSetting("audioswitch", false);
        int first = save("格力", 101, 1, 2, codeSet(3, V3));
        int second = save("美的", 103, 1, 2, codeSet(3, "a_s0__u0_l0_p0", "0,38000,171,342,21,21,21"));
        store(first, "off", "r", "25", "0", "0", "0");
        store(second, "on", "a", "", "0", "0", "0");
        Activity panel = open(first);
        ViewPager pager = panel.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        Flows.await(() -> fragment(panel).isRemoteReady());
        // The stored auto mode has no temperature: the key keeps it empty and sends auto's code.
        fragment(panel).getView().findViewById(R.id.btn_ac_tmpadd).performClick();
        assertArrayEquals(new int[]{38000, 4500, 9000, 552, 552, 552, 552}, IrEmitter.sent.get(0));
        assertEquals("on a  0 0 0", stored(second));

        pager.setCurrentItem(0);
        Flows.await(() -> fragment(panel).isRemoteReady());
        fragment(panel).getView().findViewById(R.id.btn_ac_power).performClick();
        assertArrayEquals(new int[]{38000, 9000, 4500, 552, 1684, 552, 552}, IrEmitter.sent.get(1));
    }

    @Test
    public void aKeyMovesOnFromTheStoredStateThePanelShowsAndStoresIt() throws Exception {
        ContextWrap.updateSetting("audioswitch", false);
        int id = save("格力", 101, 1, 2, codeSet(3, "r_s0_29_u0_l0_p0", "0,38000,171,342,21,64,21"));
        store(id, "on", "r", "30", "0", "0", "0");
        Activity panel = open(id);
        shows(panel, "30", "制冷", "低");
        panel.findViewById(R.id.btn_ac_tmpdesc).performClick();
        assertArrayEquals(new int[]{38000, 4500, 9000, 552, 1684, 552, 552}, IrEmitter.sent.get(0));
        shows(panel, "29", "制冷", "低");
        assertEquals("on r 29 0 0 0", stored(id));
    }

    // --- job 4: the gesture screen's swipes send ch+, ch-, vol+, vol- for TVs and boxes

    @Test
    public void gestureSwipesSendChannelAndVolumeKeys() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        save("TCL", 202, 1, 1, "{}");
        save("歌华有线", 2003, 0, 3, null);
        Activity panel = open(firstId());
        assertArrayEquals(new long[]{0xFB04FB04L, 0xFA05FB04L, 0xFD02FB04L, 0xFC03FB04L}, swipes(panel));
        ((ViewPager) panel.findViewById(R.id.pager)).setCurrentItem(1);
        Flows.await(() -> fragment(panel).isRemoteReady());
        assertArrayEquals(new long[]{0xF20D0E0EL, 0xF10E0E0EL, 0xF00F0E0EL, 0xEF100E0EL}, swipes(panel));
    }

    @Test
    public void gestureHoldRepeatsOnlyItsOwnMoveAndStopsWhenCancelledOrClosed() throws Exception {
        ContextWrap.updateSetting("audioswitch", true);
        save("TCL", 202, 1, 1, "{}");
        Activity panel = open(firstId());
        swipes(panel); // the last swipe, to the left, sent vol-
        ActivityController<GestureActivity> screen = gesture(panel);
        audio.clear();
        touch(screen.get(), MotionEvent.ACTION_DOWN, 240); // a still hold repeats nothing
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, joined().length);
        touch(screen.get(), MotionEvent.ACTION_UP, 240);

        hold(screen.get()); // a hold moved upwards repeats ch+ ...
        Flows.await(() -> joined().length > 0);
        assertEquals(0xFB04FB04L, decode(joined()));
        touch(screen.get(), MotionEvent.ACTION_CANCEL, 100); // ... until the system cancels it
        silentFor1200ms();
        hold(screen.get()); // ... or the screen is closed
        screen.pause().stop().destroy();
        silentFor1200ms();
    }

    private void silentFor1200ms() throws Exception {
        audio.clear();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, joined().length);
    }

    /** Touches down, moves up and waits for the gesture screen to take the move's direction. */
    private static void hold(Activity gesture) {
        touch(gesture, MotionEvent.ACTION_DOWN, 240);
        touch(gesture, MotionEvent.ACTION_MOVE, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static void touch(Activity gesture, int action, float y) {
        long t = SystemClock.uptimeMillis();
        gesture.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 160, y, 0));
    }

    /** Opens the gesture screen from the panel, past the first start's guide. */
    private static ActivityController<GestureActivity> gesture(Activity panel) {
        panel.findViewById(R.id.btn_pannel_gesture).performClick();
        Intent intent = shadowOf(panel).getNextStartedActivity();
        Parcel parcel = Parcel.obtain(); // handed over as the system does: the remote serialized
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<GestureActivity> gesture = Robolectric.buildActivity(GestureActivity.class, delivered).setup();
        ViewGroup root = gesture.get().findViewById(R.id.rootLayout);
        View guide = root.getChildAt(root.getChildCount() - 1);
        if (guide instanceof TipView) { // the first start's guide: a tap takes it away
            ((TipView) guide).getChildAt(0).performClick();
        }
        return gesture;
    }

    /** Opens the gesture screen from the panel and swipes up, down, right and left. */
    private long[] swipes(Activity panel) {
        Activity gesture = gesture(panel).get();
        int[][] directions = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}};
        long[] codes = new long[4];
        for (int i = 0; i < 4; i++) {
            audio.clear();
            long t = SystemClock.uptimeMillis();
            float x = 160, y = 240;
            gesture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 5; step++) {
                x += directions[i][0] * 30;
                y += directions[i][1] * 30;
                gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            gesture.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
            codes[i] = decode(joined());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the swipe's direction check
        }
        return codes;
    }

    // --- helpers

    /** Saves a remote as pairing does: rtype 1 keeps a code group (cgid) in rid, rtype 0 a remote's rid. */
    private static int save(String name, int rid, int rtype, int did, String json) throws Exception {
        Userremote u = new Userremote();
        u.name = name;
        u.rid = rid;
        u.rtype = rtype;
        u.did = did;
        u.json = json;
        u.status = 1;
        SqlHelper.insertToDb(Collections.singletonList(u));
        Userremote saved = (Userremote) SqlHelper.readFromDb(Userremote.class, "name=?", new String[]{name},
                null, null).get(0);
        saved.sort = saved._id;
        SqlHelper.updateDb(Collections.singletonList(saved));
        return saved._id;
    }

    /** The state word an air conditioner's PCM carries: its protocol sends the most significant bit first. */
    private static long state(byte[] pcm) {
        return Integer.reverse((int) decode(pcm)) & 0xFFFFFFFFL;
    }

    private static void shows(Activity panel, String temperature, String mode, String speed) {
        assertEquals(temperature, ((TextView) panel.findViewById(R.id.tv_ac_tmp)).getText().toString());
        assertEquals(mode, ((TextView) panel.findViewById(R.id.tv_ac_mode)).getText().toString());
        assertEquals(speed, ((TextView) panel.findViewById(R.id.tv_ac_speed)).getText().toString());
    }

    /** Stores an air conditioner's state as pairing does when it saves the remote. */
    private static void store(int id, String power, String mode, String temperature, String speed, String swing,
                              String position) throws Exception {
        Airstatus row = new Airstatus();
        row.uid = id;
        row.onoff = power;
        row.mode = mode;
        row.temperature = temperature;
        row.speed = speed;
        row.swing = swing;
        row.direction = position;
        SqlHelper.insertToDb(Collections.singletonList(row));
    }

    /** The stored state: power, mode, temperature, speed, swing, position. */
    private static String stored(int id) {
        List<Base> rows = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(id)}, null, null);
        assertEquals(1, rows.size());
        Airstatus a = (Airstatus) rows.get(0);
        return a.onoff + " " + a.mode + " " + a.temperature + " " + a.speed + " " + a.swing + " " + a.direction;
    }

    /** 8-bit stereo PCM whose runs of samples are silent and tone by turns, starting silent. */
    private static void tone(byte[] pcm, int... runs) {
        int at = 0;
        for (int r = 0; r < runs.length; r++) {
            boolean sound = false;
            for (int i = 0; i < runs[r] * 2; i++, at++) {
                sound |= pcm[at] != (byte) 128;
            }
            assertEquals("run " + r, r % 2 == 1, sound);
        }
        assertEquals(at, pcm.length);
    }

    private static int firstId() {
        return ((Userremote) SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc").get(0))._id;
    }

    /** Opens a saved remote with the extras RemoteListFragment.openRemote passes. */
    private static Activity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePannelMainActivity.class)
                .putExtra("whitch", 0).putExtra("_id", id);
        return Robolectric.buildActivity(RemotePannelMainActivity.class, intent).setup().get();
    }

    private static RemotePanelFragment fragment(Activity panel) {
        return ReflectionHelpers.getField(panel, "currentFragment");
    }

    /** Clicks a panel key, waits until its send has ended and returns what went to the AudioTrack. */
    private byte[] press(Activity panel, int id) throws Exception {
        audio.clear();
        View key = panel.findViewById(id);
        assertNotNull(key);
        key.performClick();
        RemotePanelFragment f = fragment(panel);
        Flows.await(() -> !ReflectionHelpers.<Boolean>getField(f, "handling"));
        return joined();
    }

    private byte[] joined() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (audio) {
            for (byte[] b : audio) {
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads the first code from 8-bit stereo PCM at 44100 Hz: marks are the non-silent runs of the
     * left channel; after the header, a bit is 1 when its space is longer than 1.1 ms, least
     * significant bit first (the TV and box protocols of the library).
     */
    private static long decode(byte[] pcm) {
        List<Integer> runs = new ArrayList<>();
        boolean mark = true;
        int n = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            boolean m = pcm[i] != (byte) 128;
            if (m != mark) {
                runs.add(n);
                n = 0;
                mark = m;
            }
            n++;
        }
        runs.add(n);
        long code = 0;
        for (int bit = 0; bit < 32; bit++) {
            if (runs.get(3 + 2 * bit) * 1000000L / 44100 > 1100) {
                code |= 1L << bit;
            }
        }
        return code;
    }
}
