/*
 * Exercises code pairing, feedback and NetRequestUtil against a local HTTP server process, or with
 * nothing listening at all. setUp points the JVM's http.proxyHost and http.proxyPort at a free
 * loopback port. startServer launches CodeServer.java on that same port, while tests that skip it
 * get refused connections. Static pairing state in RemotePannelPairActivity and InfraredUtil is
 * reset before each test, and after each test the server is stopped and the proxy settings are
 * cleared.
 */
package com.sytavan.kt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerel.ApiConfig;
import com.selrerel.net.NetRequestUtil;
import com.selrerel.net.ResultCallback;
import com.selrerel.utils.UrlBuilder;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.InfraredUtil;
import com.sysatix.hremote.views.FeedBackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The code and feedback servers (issue 5): the app reaches the stand-in in stubs/server through
 * the JVM's proxy setting, as the README says, with its own URLs unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Holds the server log and the feedback file, and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null while no server runs, which is what stopServer checks.
     */
    private Process server;
    private File log;
    private File feedback;

    @Before
    public void setUp() throws Exception {
        // Left behind by an earlier test in this JVM.
        RemotePannelPairActivity.remoteJson = null;
        RemotePannelPairActivity.brandName = null;
        InfraredUtil.lastResult = null;
        InfraredUtil.brandCount = 0;
        // CodeServer appends each feedback it receives to this file, which the feedback test reads
        // back.
        feedback = new File(tmp.getRoot(), "feedback.txt");
        System.setProperty("http.proxyHost", "localhost");
        // The port is chosen once here, so startServer reads it back from the property and the
        // server listens where the proxy setting points.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The README's command on a free port, the feedback file in a temp folder. */
    private void startServer() throws Exception {
        String port = System.getProperty("http.proxyPort");
        log = tmp.newFile("server.log");
        // Runs the single-file server with this JVM's own java binary. Its arguments are the port,
        // the code table and the feedback file, and its output and errors both go to the log.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/CodeServer.java", port, "stubs/server/codes.txt", feedback.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for the startup line, and fails early with the log if the process exits
        // first.
        while (!serverLog().contains("code/feedback server on")) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new AssertionError("server did not start: " + serverLog());
            }
            Thread.sleep(50);
        }
    }

    private void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits up to 10 s for the process to end, so the port is released before the next
            // test.
            server.waitFor(10, TimeUnit.SECONDS);
            server = null;
        }
    }

    private String serverLog() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    private static int freePort() throws Exception {
        // Binds port 0 on loopback to get a free port, and try-with-resources closes the socket
        // before the number is returned.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** The pair screen for brand 1 (格力, three code sets on the server) as BrandClickListener opens it. */
    private static RemotePannelPairActivity pairAirConditioner() {
        return pairAirConditioner(1);
    }

    private static RemotePannelPairActivity pairAirConditioner(int brand) {
        // did 2 is the air-conditioner device, and uid 0 means no saved remote is being edited.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemotePannelPairActivity.class)
                .putExtra("did", 2).putExtra("uid", 0).putExtra("bid", brand);
        return Robolectric.buildActivity(RemotePannelPairActivity.class, intent).setup().get();
    }

    private static String rid() {
        // The rid of the candidate the panel has loaded, or null before any code set arrives.
        return RemotePannelPairActivity.remoteJson == null ? null : RemotePannelPairActivity.remoteJson.optString("rid");
    }

    @Test
    public void pairingFetchesCodesFromServerAndASecondVisitFromCache() throws Exception {
        startServer();
        Flows.installLibrary();
        RemotePannelPairActivity first = pairAirConditioner();
        TextView firstTitle = first.findViewById(R.id.title);
        // Brand 1 has three sets on the server. The first has rid 7101 and the title shows it as 1
        // of 3, with the loading dialog closed.
        Flows.await(() -> "7101".equals(rid()));
        assertEquals("格力空调(1/3)", firstTitle.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        first.findViewById(R.id.btn_change).performClick();
        Flows.await(() -> "7102".equals(rid()) && firstTitle.getText().toString().equals("格力空调(2/3)"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        first.finish();
        // From here the server is down, so the next visit can get its codes only from what this
        // one cached.
        stopServer();
        // The cache holds the brand's count of 3 and, under order 1, the second set, rid 7102,
        // with nextId 2.
        assertEquals(3, BrandCodesCount.getBrandCodesCount("格力").count);
        AirCodes second = AirCodes.getAirCodes("格力", 1);
        assertEquals("7102", second.rid);
        assertEquals(2, second.nextId);

        // Clearing the statics makes the reopened screen start as a fresh pairing that must read
        // the cache.
        RemotePannelPairActivity.remoteJson = null;
        RemotePannelPairActivity.brandName = null;
        RemotePannelPairActivity pair = pairAirConditioner();
        TextView title = pair.findViewById(R.id.title);
        Flows.await(() -> "7101".equals(rid()));
        assertEquals("格力空调(1/3)", title.getText().toString());
        pair.findViewById(R.id.btn_change).performClick();
        Flows.await(() -> "7102".equals(rid()) && title.getText().toString().equals("格力空调(2/3)"));

        // Then a brand whose codes cannot be fetched: its change and save take none of 格力's.
        RemotePannelPairActivity other = pairAirConditioner(2);
        TextView otherTitle = other.findViewById(R.id.title);
        Flows.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        other.findViewById(R.id.btn_change).performClick();
        Flows.await(() -> !ShadowDialog.getLatestDialog().isShowing() && otherTitle.getText().toString().equals("美的空调(2/2)"));
        // Confirm is pressed only after the storage permissions are granted, and the looper is
        // then idled so the save runs.
        shadowOf(other.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        other.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", ((Userremote) SqlHelper.readFromDb(Userremote.class).get(0)).json);
    }

    @Test
    @Config(shadows = IrEmitter.class)
    public void twoCodeSetsAreBothOfferedAndChangeWrapsToTheFirstWhichIsSentAndSaved() throws Exception {
        startServer();
        Flows.installLibrary();
        // With audio switched off and an emitter present, codes go through
        // ConsumerIrManager.transmit, which IrEmitter records.
        ContextWrap.updateSetting("audioswitch", false);
        IrEmitter.present = true;
        IrEmitter.sent.clear();
        RemotePannelPairActivity pair = pairAirConditioner(2); // 美的: two code sets on the server
        TextView title = pair.findViewById(R.id.title);
        Flows.await(() -> "7201".equals(rid()));
        assertEquals("美的空调(1/2)", title.getText().toString());
        pair.findViewById(R.id.btn_ac_power).performClick(); // on: "on", then the default state
        // Copies the two transmits of the first power-on, since the list is cleared further down.
        List<int[]> firstSet = new ArrayList<>(IrEmitter.sent);
        pair.findViewById(R.id.btn_ac_power).performClick(); // off again
        pair.findViewById(R.id.btn_change).performClick();
        Flows.await(() -> "7202".equals(rid()) && title.getText().toString().equals("美的空调(2/2)"));

        // A change past 2 of 2 wraps back to 1 of 2. The panel must report ready before power is
        // pressed, or the press could go out before the reloaded set is in place.
        pair.findViewById(R.id.btn_change).performClick();
        // currentFragment is private, so it is read by reflection.
        RemotePanelFragment panel = ReflectionHelpers.getField(pair, "currentFragment");
        Flows.await(() -> title.getText().toString().equals("美的空调(1/2)") && panel.isRemoteReady());
        assertEquals("7201", rid());
        IrEmitter.sent.clear();
        pair.findViewById(R.id.btn_ac_power).performClick();
        // The wrapped-to set sends exactly the two arrays, frequency and pattern, that the first
        // visit to it sent.
        assertEquals(2, IrEmitter.sent.size());
        assertArrayEquals(firstSet.get(0), IrEmitter.sent.get(0));
        assertArrayEquals(firstSet.get(1), IrEmitter.sent.get(1));
        // After this press, the saved Airstatus below reads on, mode r and temperature 24.
        pair.findViewById(R.id.btn_ac_tmpdesc).performClick();

        // Saved with the first set and the state its panel showed.
        shadowOf(pair.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        pair.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Userremote saved = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
        assertEquals("7201", new JSONObject(saved.json).optString("rid"));
        Airstatus state = (Airstatus) SqlHelper.readFromDb(Airstatus.class).get(0);
        // The state row is linked to the saved remote through uid.
        assertEquals(saved._id, state.uid);
        assertEquals("on r 24", state.onoff + " " + state.mode + " " + state.temperature);
    }

    @Test
    public void serverDownClosesLoadingDialogAndScreenStaysUsable() throws Exception {
        // No server is started, so the proxy port has nothing listening.
        Flows.installLibrary();
        RemotePannelPairActivity pair = pairAirConditioner();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在检查码库..", ((TextView) loading.findViewById(com.sysatix.R.id.tipTextView)).getText().toString());
        Flows.await(() -> !loading.isShowing());
        assertNull(rid());
        assertFalse(pair.isFinishing());

        TextView title = pair.findViewById(R.id.title);
        pair.findViewById(R.id.btn_change).performClick();
        // Offline, change still moves to the second local candidate, 2 of 2.
        Flows.await(() -> !ShadowDialog.getLatestDialog().isShowing() && title.getText().toString().equals("格力空调(2/2)"));
    }

    @Test
    public void feedbackReachesServerAndEmptyFeedbackIsNotSent() throws Exception {
        startServer();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = activity.findViewById(com.sysatix.R.id.feedback_content);

        // An empty text only shows the toast; no dialog opens, so no request is under way.
        activity.findViewById(com.sysatix.R.id.submit_btn).performClick();
        assertEquals("建议内容不能为空哦", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        content.setText("遥控器很好用");
        activity.findViewById(com.sysatix.R.id.submit_btn).performClick();
        // The success dialog appears once the server has answered, and by then the server has
        // written one line, whose content is URL-encoded as UTF-8.
        Flows.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("反馈成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        List<String> sent = Files.readAllLines(feedback.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("content=" + java.net.URLEncoder.encode("遥控器很好用", "UTF-8")));
    }

    @Test
    public void netRequestUtilAnswersOnMainThread() throws Exception {
        startServer();
        List<String> got = new ArrayList<>();
        // Each callback records whether it ran on the main looper, together with its outcome.
        ResultCallback callback = new ResultCallback() {
            public void onSuccess(String data) {
                got.add(onMainThread() + " ok " + data);
            }

            public void onFailure(String message) {
                got.add(onMainThread() + " failed " + message);
            }
        };
        NetRequestUtil net = NetRequestUtil.getInstance(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("name", "格力");
        // Asks for 格力's codes with number -1, which the server answers with only the count, 3.
        params.put("number", "-1");
        String codes = UrlBuilder.buildUrl(ApiConfig.BASE_URLS[0], "infraredCode", "get");

        net.postRequest(codes, params, callback);
        Flows.await(() -> got.size() == 1);
        assertEquals("true ok {\"ret\":0,\"msg\":\"ok\",\"count\":3}", got.get(0));

        // The unknown action "none" gets a client error, which reaches onFailure with a message
        // containing ClientError.
        net.postRequest(UrlBuilder.buildUrl(ApiConfig.BASE_URLS[0], "infraredCode", "none"), params, callback);
        Flows.await(() -> got.size() == 2);
        assertTrue(got.get(1), got.get(1).startsWith("true failed") && got.get(1).contains("ClientError"));

        stopServer();
        // With the server stopped, the same request fails, and still on the main thread.
        net.postRequest(codes, params, callback);
        Flows.await(() -> got.size() == 3);
        assertTrue(got.get(2), got.get(2).startsWith("true failed"));
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void answerWithoutCodesClosesDialogAndCachesNothing() throws Exception {
        startServer();
        Flows.installLibrary();
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        List<Message> got = new ArrayList<>();
        // For a brand the server has no codes for, the callback gets a null message, the loading
        // dialog closes and no AirCodes row is cached.
        DialogHelper.loadCodes(activity, "无此品牌", 0, message -> got.add(message));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Flows.await(() -> !loading.isShowing() && got.size() == 1);
        assertNull(got.get(0));
        assertNull(AirCodes.getAirCodes("无此品牌", 0));
    }

    @Test
    public void refusedPhonePermissionGivesEmptyValues() {
        Application app = RuntimeEnvironment.getApplication();
        // With the phone-state permission refused, imei and imsi come back as empty strings while
        // the other parameters are still filled in.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Map<String, String> params = InfraredUtil.getRequestParams(app, "格力", "7", "-1");
        assertEquals("", params.get("imei"));
        assertEquals("", params.get("imsi"));
        assertEquals("格力", params.get("name"));
    }

    @Test
    public void feedbackWithServerDownShowsNothing() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(com.sysatix.R.id.feedback_content)).setText("遥控器很好用");
        activity.findViewById(com.sysatix.R.id.submit_btn).performClick();
        // With nothing listening, the failure is only logged under the FeedBackActivity tag. No
        // dialog opens and the screen stays open.
        Flows.await(() -> !ShadowLog.getLogsForTag("FeedBackActivity").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
