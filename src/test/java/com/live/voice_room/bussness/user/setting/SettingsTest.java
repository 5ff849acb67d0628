/*
 * Robolectric tests of the settings area against a stub server shared by the class: the about
 * screen's update notice, the settings hub and its feedback page, the debug tools, and the paths
 * by which logs reach the server. Before each test the app starts against the server and logs out.
 * Tests that depend on what a fresh process start sets up first call launch to run the start
 * again. Checks cover what the screens show, the shared preferences, files on storage, and the
 * server's store.
 */
package com.live.voice_room.bussness.user.setting;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.R;
import com.live.voice_room.app.Constant;
import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.chat.util.ChatUtil;
import com.live.voice_room.bussness.user.MeTabEnv;
import com.live.voice_room.bussness.user.UserTestEnv;
import com.live.voice_room.common.widget.PagPlayView;
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity;
import com.live.voice_room.debug.DebugActivity;
import com.live.voice_room.debug.DebugSettingActivity;
import com.live.voice_room.debug.business.DebugBusinessMainActivity;
import com.live.voice_room.debug.util.DebugUtil;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ui.common.H5Activity;
import com.privador.library.util.common.SharedPreUtils;
import com.privador.library.widget.BarView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.bussness.login.LoginTestEnv;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs under Robolectric on a fixed 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {
    /**
     * Created once for the class; its store keeps changes between tests, such as the version
     * edited in the first test.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
        // Each test begins logged out and logs in its own account if it needs one.
        UserUtil.INSTANCE.logoutSuccess();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * Each call builds a new settings screen and follows the intent from its about row. That gives
     * a fresh about screen, which asks the server again for the current version.
     */
    private AboutUsActivity openAbout() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        LoginTestEnv.tap(set, "aboutBar");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AboutUsActivity.class, i).setup().get();
    }

    @Test
    public void aboutShowsANewerReleaseOnly() {
        Store.Version current = server.store.versions.get(1);
        AboutUsActivity same = openAbout();
        // Waits until the update answer has arrived; otherwise the absence checked next could pass
        // before the server had answered.
        AppStart.waitUntil(() -> same.getUpdate() != null);
        assertFalse(AppStart.texts(same).contains("New version " + current.version));

        // A higher version and version number than the app's own make the server's entry newer, so
        // the about screen shows it.
        current.version = "1.0.1";
        current.versionNum = 1000011;
        // The "&brep;" marker in the description appears on screen as a line break, as the wait
        // below expects.
        current.describe = "More rooms&brep;Faster login";
        AboutUsActivity newer = openAbout();
        AppStart.waitUntil(() -> AppStart.texts(newer).contains("More rooms\nFaster login"));
        assertTrue(AppStart.texts(newer).contains("New version 1.0.1"));
    }

    /** The settings hub: each row says what it opens; Feedback opens the customer-service page. */
    @Test
    public void feedbackOpensTheCustomerServicePage() {
        MainActivity main = MeTabEnv.logIn(server, MeTabEnv.listener(server, 13900001610L));
        UserSetActivity hub = MeTabEnv.settings(main);
        // The hub's texts, in this exact order, are all its rows.
        assertEquals(List.of("Dress up", "Anchor center", "Feedback", "Privacy and safety", "Safe center", "Settings", "Youth mode", "Debug"),
                AppStart.texts(hub));
        LoginTestEnv.tap(hub, "bv_2");
        H5Activity page = LoginTestEnv.started(H5Activity.class).get();
        WebView web = page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constant.H5LinkUrl.INSTANCE.getFeedback()));

        // a certificate that fails validation: the page says so, offers no way on, and is not loaded
        boolean[] proceededCancelled = new boolean[2];
        // The page's WebViewClient gets the SSL error directly, with a null error and a handler
        // that only records whether proceed or cancel was called.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { proceededCancelled[0] = true; }
            @Override public void cancel() { proceededCancelled[1] = true; }
        }, null);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(page.getString(R.string.ssl_failure)));
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog holds only the failure message and an OK button, and offers no way to
        // continue.
        assertEquals(List.of(page.getString(R.string.ssl_failure), page.getString(R.string.ok)), AppStart.texts(tip));
        Finger.tap(UserTestEnv.find(tip, page.getString(R.string.ok)));
        assertFalse(proceededCancelled[0]);
        // Tapping OK cancels the load and never proceeds.
        assertTrue(proceededCancelled[1]);
    }

    /** A launch of the app: its splash points the log files at this run's storage, as each process start does. */
    private static void launch() {
        // Closes every open screen so the start below begins as a fresh launch; the cleared
        // intents then show only what this start opens.
        com.privador.library.ActivityManager.getInstance().finishAllActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new AppStart(server).run();
    }

    /** The debug tools: forced IP header, log sharing, device info, deleting a downloaded animation, IM login state, debug switches, the test-business page on the server's rooms, the environment switch. */
    @Test
    public void debugTools() throws Exception {
        // The launch runs first so the log files point at this run's storage before the debug
        // screen shares them.
        launch();
        Store.User me = MeTabEnv.listener(server, 13900001619L);
        LoginTestEnv.tap(MeTabEnv.settings(MeTabEnv.logIn(server, me)), "debugBtn");
        DebugActivity debug = LoginTestEnv.started(DebugActivity.class).get();
        assertTrue(AppStart.texts(debug).containsAll(List.of("Build time", "IM state", "已登录，点击退出", "Request IP", "Test business")));

        EditText ip = ((BarView) debug.findViewById(R.id.switchIP)).getEditText();
        ip.setText("10.9.8.7");
        // The typed IP is saved to the "ip" preference when Enter is pressed.
        ip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("10.9.8.7", SharedPreUtils.getInstance().getString("ip"));
        // The forced IP is cleared again so the rest of this test's requests do not carry it.
        SharedPreUtils.getInstance().putString("ip", "");

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginTestEnv.tap(debug, "shareLogBar");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream ends with this device's id plus ".xlog".
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(UserUtil.INSTANCE.getDeviceId() + ".xlog"));
        File pag = new File(PagPlayView.Companion.getDownLoadPagFileDir(), "gift88.pag");  // an animation as its download leaves it
        pag.getParentFile().mkdirs();
        // One byte is enough for the file to exist.
        Files.write(pag.toPath(), new byte[]{1});
        ((EditText) debug.findViewById(R.id.edit_del)).setText("gift88");
        LoginTestEnv.tap(debug, "tv_del");
        assertFalse(pag.exists());
        // The toast lists each kind of animation file checked; only the PAG file was present and
        // deleted.
        assertEquals("删除信息：MP4=false  MP4Zip=false   PAG=true", LoginTestEnv.toast());

        LoginTestEnv.tap(debug, "imStateBar");
        AppStart.waitUntil(() -> AppStart.texts(debug).contains("未登录，点击登录"));
        // The IM state bar toggles, so two taps log out and then log back in.
        LoginTestEnv.tap(debug, "imStateBar");
        AppStart.waitUntil(() -> AppStart.texts(debug).contains("已登录，点击退出"));

        LoginTestEnv.tap(debug, "debugBar");
        DebugSettingActivity switches = LoginTestEnv.started(DebugSettingActivity.class).get();
        RecyclerView rows = switches.findViewById(R.id.rv);
        // The debug switches list holds exactly one row, the screenshot switch.
        AppStart.waitUntil(() -> rows.getChildCount() == 1);
        assertTrue(AppStart.texts(switches).contains("允许1V1通话截图"));
        LoginTestEnv.tap(rows.getChildAt(0).findViewById(R.id.switchView));
        // Turning the switch on writes true under the screenshot key in shared preferences.
        assertTrue(SharedPreUtils.getInstance().getBoolean(DebugSettingActivity.Debug_Key_Enable_Screenshot, false));

        LoginTestEnv.tap(debug, "testInfoBar");
        DebugBusinessMainActivity business = LoginTestEnv.started(DebugBusinessMainActivity.class).get();
        EditText roomEt = business.findViewById(R.id.roomEt);
        // the first room on air in the server's list replaces the default id
        AppStart.waitUntil(() -> server.store.rooms.containsKey(Long.parseLong(roomEt.getText().toString())));
        Store.Room live = server.store.rooms.get(Long.parseLong(roomEt.getText().toString()));
        // The chosen room is on air, which is status 0 in the store.
        assertEquals(0, live.status);
        RecyclerView items = business.findViewById(R.id.rv);
        AppStart.waitUntil(() -> items.getChildCount() == 7);
        LoginTestEnv.tap(items.getChildAt(0).findViewById(R.id.itemTv));
        // The first of the seven items makes the user join the room's IM group. Both ids go
        // through the same debug account transform the app applies before the server's member list
        // is checked.
        AppStart.waitUntil(() -> server.im.groupMembers(ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(live.id)))
                .contains(ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(me.id))));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginTestEnv.tap(debug, "switchReleaseBtn");
        // Switching environment kills the app's process, and the wait ends once Robolectric
        // records that kill.
        AppStart.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        // Debug type 1 is stored, the session is gone, and the splash screen has been started.
        assertEquals(1, DebugUtil.INSTANCE.getDebugType());
        assertFalse(UserUtil.INSTANCE.isLogin());
        assertNotNull(LoginTestEnv.started(SplashActivity.class));
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // A new debug screen switches back, returning the debug type to 0 for the tests that
        // follow.
        LoginTestEnv.tap(again, "switchDevelopBtn");
        AppStart.waitUntil(() -> DebugUtil.INSTANCE.getDebugType() == 0);
    }

    /** At start the app takes its log token (CLS) from the server, and its records of the start's requests reach the log service, which keeps them. */
    @Test
    public void startSendsItsLogsToTheLogService() {
        launch();
        AppStart.waitUntil(() -> {
            // Scans the log list under the store's monitor, so the read does not overlap writers
            // that hold the same lock.
            synchronized (server.store) {
                // The start's request records must reach the log service with the upload topic, an
                // apiUrl field and this device's id.
                return server.store.logs.stream().anyMatch(l -> l.contains("\"topic_id\":\"upload\"") && l.contains("\"apiUrl\"")
                        && l.contains(UserUtil.INSTANCE.getDeviceId()));
            }
        });
    }

    /** Asked by the server (IM notice 10002), the app uploads its log files to logs/app/ and each returned URL serves the file back. */
    @Test
    public void serverAsksForTheLogFiles() throws Exception {
        launch();
        MeTabEnv.logIn(server, MeTabEnv.listener(server, 13900001615L));
        File dir = new File(com.privador.library.util.common.FileUtil.getSdCardPath(), "vLog/Sys");
        // Waits until the app has written at least one log file, so there is something to upload.
        AppStart.waitUntil(() -> dir.listFiles() != null && dir.listFiles().length > 0);
        String data = "{\"logType\":1,\"logDate\":\"all\"}";
        // The same notice goes to the IM account with the "test" prefix and to the plain user id.
        for (String to : new String[]{"test" + UserUtil.getUserId(), String.valueOf(UserUtil.getUserId())}) {
            // The data is itself JSON text; encoding it as a JSON string nests it in the notice as
            // a quoted, escaped string.
            server.im.pushC2CCustom(to, "topbo", "{\"type\":10002,\"userId\":\"" + UserUtil.getUserId() + "\",\"userType\":1,\"notifyTitle\":\"\","
                    + "\"notifySecTitle\":\"\",\"data\":" + com.alibaba.fastjson.JSON.toJSONString(data) + ",\"notifySameMark\":\"" + to + "\",\"notifyTime\":" + System.currentTimeMillis() + "}");
        }
        String[] key = new String[1];
        // The one-slot array carries out the first stored file key under upload/logs/app/.
        AppStart.waitUntil(() -> (key[0] = server.store.files.keySet().stream().filter(k -> k.startsWith("upload/logs/app/")).findFirst().orElse(null)) != null);
        assertTrue(key[0].endsWith(UserUtil.INSTANCE.getDeviceId() + ".xlog"));
        // The local file has the same name as the last part of the uploaded key.
        File local = new File(dir, key[0].substring(key[0].lastIndexOf('/') + 1));
        try (InputStream in = new URL(server.baseUrl() + key[0]).openStream()) {
            String served = new String(in.readAllBytes());
            assertFalse(served.isEmpty());
            // startsWith rather than equality allows for lines written to the local file after the
            // upload.
            assertTrue(new String(Files.readAllBytes(local.toPath())).startsWith(served));
        }
    }
}
