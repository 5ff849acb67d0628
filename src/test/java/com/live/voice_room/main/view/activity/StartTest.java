/*
 * Drives the app's start path end to end against one stub server shared by the whole class. Each
 * test edits the server's store (ad banners, release records, users, maintenance, banned devices,
 * clock skew), launches the splash or main screen through Robolectric, and polls with
 * AppStart.waitUntil until the screen shows the change. Before each test the app is started again,
 * logged out and stripped of every activity, so each test begins as a visitor with nothing open.
 * Store edits are undone in finally blocks, because later tests read the same store.
 */
package com.live.voice_room.main.view.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.main.DownloadAssetManager;
import com.live.voice_room.main.MediaAssetManager;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;
import com.privador.library.ui.common.H5Activity;
import com.privador.library.util.common.SharedPreUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path's jobs: the splash ad, updates, the main screen's start-up tasks and the server-wide HTTP states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {
    /**
     * Created once in startServer and stopped in stopServer, so an edit one test makes to its
     * store is seen by every later test unless undone.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    /**
     * Runs before each test: starts the app against the server, logs out and finishes all
     * activities, so no test inherits a login or an open screen.
     */
    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
        UserUtil.INSTANCE.logoutSuccess();
        ActivityManager.getInstance().finishAllActivity();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the splash as the launcher does (accepting the privacy dialog on a first use). */
    private static SplashActivity splash() {
        // Read before the splash is built, because whether the privacy dialog must be accepted
        // below depends on it.
        boolean firstUse = UserPrivatePermissionDialog.Companion.isFirstUseApp();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy dialog's accept view is tapped only on a first use; on later launches that
        // view is not awaited.
        if (firstUse) Finger.tap(AppStart.waitForView(s, "enableTv"));
        return s;
    }

    private static Store.User user(long phone) {
        // Finds the stored user by phone; get() throws NoSuchElementException when no user has
        // that number, failing the test there.
        return server.store.users.values().stream().filter(u -> u.phone == phone).findFirst().get();
    }

    /** The splash shows the server's type-10 ad with its countdown; a tap opens its link over the main screen. */
    @Test
    public void splashAdCountsDownAndOpensItsLink() {
        // A type-10 banner added for this test only; the finally block removes it so later
        // splashes show no ad.
        Store.Banner ad = new Store.Banner();
        ad.id = server.store.newId();
        ad.type = 10;
        // Reuses the cover URL of the first stored banner for the ad's picture.
        ad.coverUrl = server.store.banners.get(0).coverUrl;
        ad.linkUrl = server.baseUrl() + "upload/seed/ad.html";
        server.store.banners.add(ad);
        try {
            SplashActivity s = splash();
            TextView time = (TextView) AppStart.waitForView(s, "timeTv");
            // Waiting for the "4" step of the countdown shows it is running before the ad is
            // tapped.
            AppStart.waitUntil(() -> s.getString(R.string.splash_count_down, "4").equals(time.getText().toString()));
            Finger.tap(AppStart.waitForView(s, "clickView"));
            // The tap ends the splash at once; the main screen is expected to start first, then
            // the H5 screen whose url extra is the ad's link.
            assertTrue(s.isFinishing());
            LoginTestEnv.started(MainActivity.class);
            assertEquals(ad.linkUrl, LoginTestEnv.started(H5Activity.class).get().getIntent().getStringExtra("url"));
        } finally {
            server.store.banners.remove(ad);
        }
    }

    /** A newer release on the server opens UpdateDialog; its file comes from the server through DownloadManager. */
    @Test
    public void newerReleaseIsOfferedAndDownloaded() throws Exception {
        // The second stored version record is turned into a newer release; the finally block sets
        // it back to 1.0.0 with no download URL and no hot patch.
        Store.Version v = server.store.versions.get(1);
        byte[] apk = "release 1.0.1".getBytes();
        // These bytes are served at the download URL, so the saved file can be compared with them
        // at the end.
        server.store.putFile("upload/app/release-1.0.1.apk", apk, null);
        v.version = "1.0.1";
        v.versionNum = 1000011;
        v.downloadUrl = server.baseUrl() + "upload/app/release-1.0.1.apk";
        v.hotVersionNum = 1;   // a hot patch too: the hot-patch stand-in finds none
        v.hotUserId = "-1";
        try {
            // The update is saved to public storage, which needs this permission granted first.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // as on a device, the public Download folder lies in external storage (FileProvider's external-path)
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            splash();
            // The update dialog is taken to be the latest dialog shown.
            AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppStart.texts(dialog.getWindow().getDecorView(), new java.util.ArrayList<>()).toString().contains("1.0.1"));
            Finger.tap(dialog.findViewById(R.id.tv_update));

            // the device's download service: fetch what the app asked for, where it asked, and report it done
            DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager sdm = shadowOf(dm);
            AppStart.waitUntil(() -> sdm.getRequestCount() > 0);
            // The app's download id is read back from SharedPreferences under "taskId" to find its
            // request; the default 0 is used if the key is missing.
            long id = SharedPreUtils.getInstance().getLong("taskId", 0);
            ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
            File target = new File(request.getDestination().getPath());
            // The destination folder may not exist yet in the test's file system, so it is created
            // before writing.
            target.getParentFile().mkdirs();
            // The bytes come from the request's own URI on the stub server, so the saved file is
            // exactly what the app asked for.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.write(target.toPath(), in.readAllBytes());
            }
            // Sizes and status are set before the broadcast, so the app's completion handling
            // finds a finished, successful download when it checks.
            request.setTotalSize(target.length());
            request.setBytesSoFar(target.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            TextView button = dialog.findViewById(R.id.tv_update);
            // The button turning to the install text shows the app took the download as finished.
            AppStart.waitUntil(() -> app().getString(R.string.install).equals(button.getText().toString()));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        } finally {
            // Restores the version record even if a wait above failed.
            v.version = "1.0.0";
            v.versionNum = 1000010;
            v.downloadUrl = "";
            v.hotVersionNum = 0;
        }
    }

    /** The main screen's start-up tasks: medals, youth-mode config, the daily start record (once a day), assets, network toasts. */
    @Test
    public void mainScreenStartUpTasksRun() {
        Store.User me = user(13800000001L);
        me.youthPwd = "1234";
        // Clearing the server's start records and the app's firstReqTime makes today's start
        // record due again, so exactly one record is expected.
        server.store.startRecords.clear();
        SharedPreUtils.getInstance().putString("firstReqTime", "");
        LoginTestEnv.loginWithPassword("13800000001", "123456");
        LoginTestEnv.started(MainActivity.class);
        AppStart.waitUntil(() -> server.store.startRecords.size() == 1);
        // The record reads today's date, the word user and the user's id: a user with id 7 gives
        // "<today> user 7".
        assertEquals(Store.today() + " user " + me.id, server.store.startRecords.get(0));
        AppStart.waitUntil(() -> MediaAssetManager.Companion.getInstance().getMediaBitmap(server.store.medals.get(0)) != null);
        // Passes once the youth-mode password set on the server above has reached the app.
        AppStart.waitUntil(UserUtil.INSTANCE::isExistJuvenileModePassword);
        AppStart.waitUntil(() -> DownloadAssetManager.getInstance().getCurrState() == DownloadAssetManager.STATE_SUCCESS);

        // the network drops: the receiver (past the system's first, sticky report) toasts it
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sent once while the network is still up, then again after the active network is cleared;
        // only the second is expected to raise the toast.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.waitUntil(() -> app().getString(R.string.network_disconnection).equals(LoginTestEnv.toast()));
        // Clears the youth-mode password again for the class's later tests.
        me.youthPwd = "";
    }

    /** A dropped token sends the user to login; maintenance shows its dialog, which leads to login; a banned device is told so. */
    @Test
    public void serverWideStatesReachTheScreen() {
        Store.User me = user(13800000003L);
        LoginTestEnv.loginWithPassword("13800000003", "123456");
        ActivityController<MainActivity> main = LoginTestEnv.started(MainActivity.class);
        LoginTestEnv.tap(main.get(), "starImg");
        // Waits until the star tap has queued the next activity, so the tokens are dropped after
        // the tap but before that screen asks the server.
        AppStart.waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        server.store.dropTokens(me);   // the server forgets the session before the followed-rooms screen asks it
        LoginTestEnv.started(AttentionLiveActivity.class);
        // The refused request sends the app to login and ends the session.
        LoginTestEnv.started(LoginMainActivity.class);
        assertFalse(UserUtil.INSTANCE.isLogin());
        // Only the main screen is kept for the maintenance and ban steps.
        ActivityManager.getInstance().finishAllExclude(MainActivity.class);

        server.store.maintenance = true;
        try {
            // Pausing and resuming makes the main screen ask the server again, now in maintenance.
            main.pause().resume();
            View ok = AppStart.waitForView(main.get(), "toLoginBtn");
            // Cleared before the tap so the login screen it leads to meets a normal server; the
            // finally block clears it again if a step fails.
            server.store.maintenance = false;
            LoginTestEnv.tap(ok);
            LoginTestEnv.started(LoginMainActivity.class);
            assertTrue(main.get().isFinishing());
        } finally {
            server.store.maintenance = false;
        }

        // A fresh main screen, since the earlier one finished when its maintenance button led to
        // login.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // The app's own device id is banned, so the next request from this screen is refused.
        server.store.bannedDevices.add(UserUtil.INSTANCE.getDeviceId());
        try {
            again.pause().resume();
            AppStart.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new java.util.ArrayList<>())
                    .contains(app().getString(R.string.str_device_banned)));
            assertNotNull(again.get());
        } finally {
            // Unbans every device so later tests are not refused.
            server.store.bannedDevices.clear();
        }
    }
    /** With the server's clock more than 30 s off, the room's public screen shows the time notice. */
    @Test
    public void serverClockSkewIsNoticedInTheRoom() {
        // logged in: a visitor's watched time, kept by the app across the class's tests, may already demand a login
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        MainActivity main = LoginTestEnv.started(MainActivity.class).get();
        // 120 000 ms is two minutes, well past the 30 s limit.
        server.store.clockSkew = 120_000;
        try {
            // Taps the first room in the home list to enter it.
            LoginTestEnv.tap(HomeTest.list(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.rootView));
            LiveNewActivity live = LoginTestEnv.started(LiveNewActivity.class).get();
            String notice = live.getString(R.string.time_error_info);
            AppStart.waitUntil(() -> AppStart.texts(live).stream().anyMatch(t -> t.contains(notice)));
        } finally {
            server.store.clockSkew = 0;
            // Leaves the room and resets the skew even if the wait failed.
            LiveStartHelperNew.INSTANCE.userDestroyRoom(true, true);
        }
    }
}
