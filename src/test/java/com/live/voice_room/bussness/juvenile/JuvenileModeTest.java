/*
 * Robolectric tests of youth mode against the stub server: switching it on with a password and off
 * only with the right one, resetting a forgotten password by SMS code, the daily time limit
 * locking the app and then leaving a room, and night hours locking the app at login. Each test
 * starts the app logged out and logs in its own user. The server's Store user records hold the
 * youth settings, so tests seed them before login and read them afterwards to check what the app
 * sent. Tests that leave the mode on close it in finally, because the youth-mode manager instance
 * outlives a test.
 */
package com.live.voice_room.bussness.juvenile;

import android.content.Intent;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity;
import com.live.voice_room.bussness.juvenile.activity.JuvenileModePassActivity;
import com.live.voice_room.bussness.juvenile.activity.VerifyCodeActivity;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.user.MeTabEnv;
import com.live.voice_room.main.view.activity.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.util.UserUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class JuvenileModeTest {
    /**
     * Started once for the class and shared by every test, so users seeded in one test stay in the
     * store for the others.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
        // Logs out whoever the started app restored, so each test begins at the login screen.
        UserUtil.INSTANCE.logoutSuccess();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * Reads the next started intent and fails unless it targets the password screen; callers clear
     * earlier intents first so a stale one is not read.
     */
    private static JuvenileModePassActivity passScreen() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JuvenileModePassActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(JuvenileModePassActivity.class, i).setup().get();
    }

    @Test
    public void setPasswordTurnsModeOnAndOnlyTheRightPasswordTurnsItOff() {
        LoginTestEnv.loginWithPassword("13800000001", "123456");
        Store.User me = server.store.users.get(UserUtil.INSTANCE.getUserId());
        // Drops the intents that login started, so passScreen sees the one from the tap below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        JuvenileModeActivity mode = Robolectric.buildActivity(JuvenileModeActivity.class).setup().get();
        LoginTestEnv.tap(mode, "openCloseTv");
        JuvenileModePassActivity set = passScreen();
        LoginTestEnv.type(set, "inputPwdEdit", "1234");
        // The same four digits entered a second time; only after this does the wait below expect
        // the mode to be on.
        LoginTestEnv.type(set, "inputPwdEdit", "1234");
        AppStart.waitUntil(UserUtil::isOpenJuvenileMode);
        // On the server record, youthStatus 1 means on and 2 means off, as the end of this test
        // shows.
        assertEquals(1, me.youthStatus);
        assertEquals("1234", me.youthPwd);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginTestEnv.tap(mode, "openCloseTv");
        JuvenileModePassActivity close = passScreen();
        // The count is taken before the wrong entry so the wait detects a new toast, not an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.type(close, "inputPwdEdit", "9999");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // A wrong password changes nothing, locally or on the server.
        assertTrue(UserUtil.isOpenJuvenileMode());
        assertEquals(1, me.youthStatus);

        LoginTestEnv.type(close, "inputPwdEdit", "1234");
        AppStart.waitUntil(() -> !UserUtil.isOpenJuvenileMode());
        assertEquals(2, me.youthStatus);
    }

    /**
     * Turns the mode on in the store before login, with password "1234" and empty night hours, so
     * the app finds it on as it loads the user.
     */
    private static Store.User youthOn(long phone) {
        Store.User me = MeTabEnv.listener(server, phone);
        me.youthStatus = 1;
        me.youthPwd = "1234";
        me.youthNight = "";
        return me;
    }

    /** A forgotten youth-mode password is reset with an SMS code sent to my phone. */
    @Test
    public void forgottenPasswordIsResetBySms() {
        Store.User me = youthOn(13900001612L);
        LoginTestEnv.tap(MeTabEnv.settings(MeTabEnv.logIn(server, me)), "bv_6");
        JuvenileModeActivity mode = LoginTestEnv.started(JuvenileModeActivity.class).get();
        LoginTestEnv.tap(mode, "openCloseTv");
        JuvenileModePassActivity pass = LoginTestEnv.started(JuvenileModePassActivity.class).get();
        LoginTestEnv.tap(pass, "forgetPwdTv");
        VerifyCodeActivity verify = LoginTestEnv.started(VerifyCodeActivity.class).get();
        // The masked phone keeps the first three and last four digits: 13900001612 shows as
        // 139****1612.
        assertTrue(AppStart.texts(verify).contains("139****1612"));
        LoginTestEnv.tap(verify, "tv_get_code");
        // The store keys codes by "+86 " plus the phone; the code must exist before the test can
        // read it below.
        AppStart.waitUntil(() -> server.store.codes.containsKey("+86 13900001612"));
        LoginTestEnv.type(verify, "et_input_code", "000000");
        LoginTestEnv.tap(verify, "nextTv");
        AppStart.waitUntil(() -> LoginTestEnv.toast().equals("wrong verification code"));
        LoginTestEnv.type(verify, "et_input_code", server.store.codes.get("+86 13900001612").code);
        LoginTestEnv.tap(verify, "nextTv");
        // Hands the verify screen's result back to the password screen, where one entry of the new
        // password is enough and the mode stays on.
        LoginTestEnv.returnResult(verify, pass);
        LoginTestEnv.type(pass, "inputPwdEdit", "5678");
        AppStart.waitUntil(pass::isFinishing);
        assertEquals("Password reset", LoginTestEnv.toast());
        assertEquals("5678", me.youthPwd);
        assertEquals(1, me.youthStatus);
    }

    /** In youth mode, a day's allowed time used up locks the app behind the youth screen and, a minute on, takes me out of the room. */
    @Test
    public void dailyTimeLocksTheAppAndLeavesTheRoom() {
        TestScheduler clock = new TestScheduler();
        // Replaces the Rx computation scheduler so the youth timer moves only on advanceTimeBy;
        // finally restores it for other tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            Store.User me = youthOn(13900001613L);
            // A 60_000 ms allowance, used up exactly by the first 60-second advance below.
            me.youthDaily = 60_000;
            MainActivity main = MeTabEnv.logIn(server, me);
            RecyclerView rooms = main.findViewById(R.id.recyclerView);
            AppStart.waitUntil(() -> rooms.getChildCount() > 0);
            LoginTestEnv.tap(rooms.getChildAt(0).findViewById(R.id.rootView));
            LoginTestEnv.started(LiveNewActivity.class);
            Store.Room room = server.store.rooms.get(LiveRoomManager.Companion.getInstance().getRoomId());
            // The clock must not run before the server counts me inside the room, or the leave
            // check below proves nothing.
            AppStart.waitUntil(() -> room.inside.contains(me.id));

            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            JuvenileModeActivity lock = LoginTestEnv.started(JuvenileModeActivity.class).get();
            // The default is true, so a missing extra fails this check too.
            assertFalse(lock.getIntent().getBooleanExtra("isAllowedClose", true));
            assertTrue(AppStart.texts(lock).contains("Youth mode is on"));
            // The lock alone does not take me out of the room.
            assertTrue(room.inside.contains(me.id));
            // A second minute on, the app leaves the room and the server drops me from it.
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            AppStart.waitUntil(() -> !room.inside.contains(me.id));
            assertFalse(LiveRoomManager.Companion.getInstance().isLiveRoom());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            // Turns youth mode off locally, since the manager would carry it into later tests.
            JuvenileModeManage.Companion.getInstance().closeJuvenileMode();
        }
    }

    /** Inside the server's night hours the youth screen locks the app from the start. */
    @Test
    public void nightHoursLockTheApp() {
        Store.User me = youthOn(13900001614L);
        // Night hours of "0-24" cover the whole day, so the lock applies whatever the time of the
        // run.
        me.youthNight = "0-24";
        try {
            MeTabEnv.logIn(server, me);
            JuvenileModeActivity lock = LoginTestEnv.started(JuvenileModeActivity.class).get();
            assertFalse(lock.getIntent().getBooleanExtra("isAllowedClose", true));
        } finally {
            JuvenileModeManage.Companion.getInstance().closeJuvenileMode();
        }
    }
}
