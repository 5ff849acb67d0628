/*
 * Robolectric tests of the account safety screens against a stub server shared by the class:
 * changing the password, binding a phone by SMS code, deleting the account, and the privacy pages
 * and permission rows. Before each test the app is started against the server and then logged out,
 * so each test logs in its own account. Tests set state in the server's store, drive the screens
 * with taps, and check both what is shown and what the store holds afterwards.
 */
package com.live.voice_room.bussness.user.safeCenter;

import android.content.Intent;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity;
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity;
import com.live.voice_room.bussness.user.MeTabEnv;
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSafeMainActivity;
import com.live.voice_room.bussness.user.safeCenter.activity.PrivateSetting;
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity;
import com.live.voice_room.bussness.user.safeCenter.activity.UnsubscribeActivity;
import com.live.voice_room.app.Constant;
import com.live.voice_room.R;
import com.live.voice_room.main.view.activity.MainActivity;
import com.privador.library.ui.common.H5Activity;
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

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs under Robolectric on a fixed 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SafeCenterTest {
    /**
     * Created once for the class and stopped after the last test, so the store's changes carry
     * over between tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
        // Logging out right after start means no test inherits the previous test's session.
        UserUtil.INSTANCE.logoutSuccess();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    @Test
    public void modifyPasswordNeedsTheOldOne() {
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        // The store's record for the logged-in user; its pwd field is the server's copy of the
        // password.
        Store.User me = server.store.users.get(UserUtil.INSTANCE.getUserId());
        // Clearing the started activities makes the next read return the screen opened by the
        // modify row.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SafeCenterNewActivity safe = Robolectric.buildActivity(SafeCenterNewActivity.class).setup().get();
        LoginTestEnv.tap(safe, "br_modify_password");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The test builds the reset screen from this same intent, so it runs in the mode that the
        // row's resetType extra selects.
        assertEquals(130, i.getIntExtra("resetType", 0));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, i).setup().get();

        LoginTestEnv.type(reset, "et_input_pwd_old", "000000");
        LoginTestEnv.type(reset, "et_input_pwd", "abc12345");
        LoginTestEnv.type(reset, "et_input_pwd_confirm", "abc12345");
        // The toast count is taken before the tap, so the wait below sees only the toast caused by
        // the wrong old password.
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.tap(reset, "confirmTv");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // A wrong old password leaves the server's password unchanged.
        assertEquals("123456", me.pwd);

        // Only the old password field is retyped; the new and confirm fields still hold abc12345.
        LoginTestEnv.type(reset, "et_input_pwd_old", "123456");
        LoginTestEnv.tap(reset, "confirmTv");
        AppStart.waitUntil(() -> "abc12345".equals(me.pwd));
    }

    /** The newest view with this id in the window (a popup's views follow the screen's). */
    private static View last(View v, int id, View found) {
        if (v.getId() == id && v.isShown()) found = v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = last(((ViewGroup) v).getChildAt(i), id, found);
        }
        return found;
    }

    /**
     * bv_4 is the settings row that opens the safe center; the screen returned is the one the tap
     * started.
     */
    private static SafeCenterNewActivity safeCenter(MainActivity main) {
        LoginTestEnv.tap(MeTabEnv.settings(main), "bv_4");
        return LoginTestEnv.started(SafeCenterNewActivity.class).get();
    }

    /** An account whose phone the server no longer holds binds a new one by SMS code in the safe center. */
    @Test
    public void bindPhoneBySmsCode() {
        Store.User me = MeTabEnv.listener(server, 13900001606L);
        MainActivity main = MeTabEnv.logIn(server, me);
        // The server drops the phone after login, and reopening the Me tab makes the app fetch the
        // profile again.
        me.phone = 0;
        MeTabEnv.meTab(main);
        // The app's stored phone becomes "-1" once it has taken in the server's phone of 0.
        AppStart.waitUntil(() -> "-1".equals(UserUtil.INSTANCE.getPhoneNumber()));
        SafeCenterNewActivity safe = safeCenter(main);
        assertTrue(AppStart.texts(safe).containsAll(List.of("Bind phone", "Not bound", "Change password")));

        LoginTestEnv.tap(safe, "br_bind_phone");
        VerifyPhoneCodeActivity bind = LoginTestEnv.started(VerifyPhoneCodeActivity.class).get();
        LoginTestEnv.type(bind, "et_phone_number", "13900001699");
        // Asks the server to send a code to the typed number, after which the code field appears.
        LoginTestEnv.tap(bind, "fl_modify");
        AppStart.waitForView(bind, "et_input_code");
        // Reads the code the server stored under the number with its "+86 " prefix.
        LoginTestEnv.type(bind, "et_input_code", server.store.codes.get("+86 13900001699").code);
        // Entering the code alone completes the binding; no further tap is needed before the
        // screen finishes.
        AppStart.waitUntil(bind::isFinishing);
        assertEquals("Phone number bound", LoginTestEnv.toast());
        assertEquals(13900001699L, me.phone);
        assertEquals("13900001699", UserUtil.INSTANCE.getPhoneNumber());
    }

    /** Deleting the account ends its session on the server; the app is a visitor on the home tab again. */
    @Test
    public void deleteAccountReturnsToVisitor() {
        Store.User me = MeTabEnv.listener(server, 13900001608L);
        MainActivity main = MeTabEnv.logIn(server, me);
        // The token is kept so that, after deletion, the server can be checked for having dropped
        // it.
        String token = UserUtil.INSTANCE.getToken();
        LoginTestEnv.tap(safeCenter(main), "br_unsubscribe");
        UnsubscribeActivity unsubscribe = LoginTestEnv.started(UnsubscribeActivity.class).get();
        assertTrue(AppStart.texts(unsubscribe).containsAll(List.of("online customer service", "Delete account")));
        LoginTestEnv.tap(unsubscribe, "unsubscribeTv");
        View[] confirm = new View[1];
        // The one-slot array lets the lambda hand back the button it found. The wait ends when the
        // last shown unsubscribeTv in the window is no longer the page's own button, that is, once
        // the confirmation popup's button has appeared.
        AppStart.waitUntil(() -> (confirm[0] = last(unsubscribe.getWindow().getDecorView(), R.id.unsubscribeTv, null)) != AppStart.waitForView(unsubscribe, "unsubscribeTv"));
        LoginTestEnv.tap(confirm[0]);
        LoginTestEnv.started(MainActivity.class);
        assertFalse(UserUtil.INSTANCE.isLogin());
        // The server no longer maps the old token to any user.
        assertNull(server.store.userForToken(token));
        assertNotEquals(me.id, UserUtil.INSTANCE.getUserId());
        // The app then holds a new user id, which the store marks as a visitor.
        assertTrue(server.store.users.get(UserUtil.INSTANCE.getUserId()).visitor);
    }

    /** The agreements open as web pages; a permission row shows its state and opens the system's app settings. */
    @Test
    public void privacyPagesAndPermissions() {
        MainActivity main = MeTabEnv.logIn(server, MeTabEnv.listener(server, 13900001609L));
        LoginTestEnv.tap(MeTabEnv.settings(main), "bv_3");
        PrivateSafeMainActivity privacy = LoginTestEnv.started(PrivateSafeMainActivity.class).get();
        assertTrue(AppStart.texts(privacy).containsAll(List.of("User Agreement", "Privacy Policy", "Permission settings")));
        LoginTestEnv.tap(privacy, "bv_software_protocol");
        H5Activity page = LoginTestEnv.started(H5Activity.class).get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(Constant.H5LinkUrl.INSTANCE.getSoftwareProtocol()));

        // Camera is granted before the permissions screen opens, so the camera row reads "Opened"
        // while the microphone row still offers "Go to settings".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginTestEnv.tap(privacy, "bv_private_settings");
        PrivateSetting permissions = LoginTestEnv.started(PrivateSetting.class).get();
        assertTrue(AppStart.texts(permissions).containsAll(List.of("Microphone", "Go to settings", "Camera", "Opened")));
        LoginTestEnv.tap(permissions, "tv_is_opened1");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row opens the system's app-details screen, pointed at this package through a
        // "package:" URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + permissions.getPackageName(), settings.getDataString());
    }
}
