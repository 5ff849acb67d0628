package com.live.voice_room.bussness.login;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.bussness.user.setting.SetActivity;
import com.live.voice_room.util.UserUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
    }

    @Before
    public void loggedOut() {
        LoginTestEnv.startApp(server);
        UserUtil.INSTANCE.logoutSuccess();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("live.server");
        server.stop();
    }

    private Store.User anchor(long phone) {
        for (Store.User u : server.store.users.values()) if (u.phone == phone) return u;
        throw new AssertionError("no seeded user " + phone);
    }

    @Test
    public void phoneAndSmsCodeLogTheUserIn() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        LoginTestEnv.tap(a, "modeLoginTv");
        LoginTestEnv.type(a, "et_phone_number", "13800000002");
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitForView(a, "et_input_code");
        String code = server.store.codes.get("+86 13800000002").code;
        LoginTestEnv.type(a, "et_input_code", code);
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        assertEquals(anchor(13800000002L).id, UserUtil.INSTANCE.getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsUserOutThenRightOneLogsIn() {
        LoginMainActivity a = LoginTestEnv.passwordForm("13800000001", "654321");
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(UserUtil.INSTANCE.isLogin());
        assertFalse(a.isFinishing());

        LoginTestEnv.type(a, "et_password", "123456");
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        assertEquals(anchor(13800000001L).id, UserUtil.INSTANCE.getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutFromSettingsDropsTokenAndBecomesVisitor() {
        long id = anchor(13800000003L).id;
        LoginTestEnv.loginWithPassword("13800000003", "123456");
        String token = UserUtil.INSTANCE.getToken();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        LoginTestEnv.tap(set, "outLoginTv");
        AppStart.waitUntil(set::isFinishing);
        assertFalse(UserUtil.INSTANCE.isLogin());
        assertTrue(UserUtil.INSTANCE.getUserId() != id && UserUtil.INSTANCE.getUserId() > 0);
        assertFalse(server.store.tokens.containsKey(token.split("\\|")[0]));
    }
}
