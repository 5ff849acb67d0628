package com.live.voice_room.bussness.user.safeCenter;

import android.content.Intent;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity;
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeCenterTest {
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

    @Test
    public void modifyPasswordNeedsTheOldOne() {
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        Store.User me = server.store.users.get(UserUtil.INSTANCE.getUserId());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SafeCenterNewActivity safe = Robolectric.buildActivity(SafeCenterNewActivity.class).setup().get();
        LoginTestEnv.tap(safe, "br_modify_password");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(130, i.getIntExtra("resetType", 0));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();

        LoginTestEnv.type(reset, "et_input_pwd_old", "000000");
        LoginTestEnv.type(reset, "et_input_pwd", "abc12345");
        LoginTestEnv.type(reset, "et_input_pwd_confirm", "abc12345");
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.tap(reset, "confirmTv");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("123456", me.pwd);

        LoginTestEnv.type(reset, "et_input_pwd_old", "123456");
        LoginTestEnv.tap(reset, "confirmTv");
        AppStart.waitUntil(() -> "abc12345".equals(me.pwd));
    }
}
