package com.live.voice_room.bussness.juvenile;

import android.content.Intent;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity;
import com.live.voice_room.bussness.juvenile.activity.JuvenileModePassActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.util.UserUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JuvenileModeTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("live.server");
        server.stop();
    }

    private static JuvenileModePassActivity passScreen() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JuvenileModePassActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(JuvenileModePassActivity.class, i).setup().get();
    }

    @Test
    public void setPasswordTurnsModeOnAndOnlyTheRightPasswordTurnsItOff() {
        LoginTestEnv.loginWithPassword("13800000001", "123456");
        Store.User me = server.store.users.get(UserUtil.INSTANCE.getUserId());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        JuvenileModeActivity mode = Robolectric.buildActivity(JuvenileModeActivity.class).setup().get();
        LoginTestEnv.tap(mode, "openCloseTv");
        JuvenileModePassActivity set = passScreen();
        LoginTestEnv.type(set, "inputPwdEdit", "1234");
        LoginTestEnv.type(set, "inputPwdEdit", "1234");
        AppStart.waitUntil(UserUtil::isOpenJuvenileMode);
        assertEquals(1, me.youthStatus);
        assertEquals("1234", me.youthPwd);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginTestEnv.tap(mode, "openCloseTv");
        JuvenileModePassActivity close = passScreen();
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.type(close, "inputPwdEdit", "9999");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(UserUtil.isOpenJuvenileMode());
        assertEquals(1, me.youthStatus);

        LoginTestEnv.type(close, "inputPwdEdit", "1234");
        AppStart.waitUntil(() -> !UserUtil.isOpenJuvenileMode());
        assertEquals(2, me.youthStatus);
    }
}
