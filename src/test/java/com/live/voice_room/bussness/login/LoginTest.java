/*
 * Drives the app's login, registration, logout and password-reset screens under Robolectric
 * against a stub server that the class starts once and stops at the end. Before each test the app
 * is started if needed and the local user is logged out. Each test works views by id name through
 * LoginTestEnv, which waits about a second before each tap and picks up the activities the app
 * starts. Each test then checks both the screen and the server's store of users, codes and tokens,
 * which keeps its state from one test to the next.
 */
package com.live.voice_room.bussness.login;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity;
import com.live.voice_room.bussness.login.activity.VerifyLoadingActivity;
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity;
import com.live.voice_room.bussness.user.setting.SetActivity;
import com.live.voice_room.util.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LoginTest {
    /**
     * Shared by every test; users registered or passwords changed in one test are still in its
     * store for the tests after it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void loggedOut() {
        // Runs the launcher flow only while the privacy dialog has not been accepted, so later
        // tests reuse the already started app.
        LoginTestEnv.startApp(server);
        // Clears the local login so each test begins logged out, whatever the last test left
        // behind.
        UserUtil.INSTANCE.logoutSuccess();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * Linear search by phone over all users the store holds, including ones a test has just
     * registered; failing with AssertionError gives a readable test failure.
     */
    private Store.User anchor(long phone) {
        for (Store.User u : server.store.users.values()) if (u.phone == phone) return u;
        throw new AssertionError("no seeded user " + phone);
    }

    @Test
    public void phoneAndSmsCodeLogTheUserIn() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        LoginTestEnv.tap(a, "modeLoginTv");
        LoginTestEnv.type(a, "et_phone_number", "13800000002");
        // the code-login page: its title, the phone row and Log in, with the way to the password page; no password field
        assertEquals(Arrays.asList("Phone", "+86", "13800000002", "Log in", "Log in with a password"),
                AppStart.texts(AppStart.waitForView(a, "layout_login_password")));
        // On the code page this asks the server for an SMS code, which the store keeps under the
        // key "+86 " followed by the phone, read back below.
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitForView(a, "et_input_code");
        // the code's four boxes stand in a row, each wide enough for a digit, and only they show the typed digits
        View[] boxes = new View[4];
        // Holds each box's on-screen x and y; a row means equal y and a strictly larger x than the
        // box before.
        int[][] at = new int[4][2];
        for (int i = 0; i < 4; i++) {
            (boxes[i] = AppStart.waitForView(a, "tv_code" + (i + 1))).getLocationOnScreen(at[i]);
            if (i > 0) assertTrue("tv_code" + (i + 1) + " at " + Arrays.toString(at[i]) + " stands in a row after " + Arrays.toString(at[i - 1]),
                    at[i][1] == at[i - 1][1] && at[i][0] > at[i - 1][0]);
        }
        // The minimum is 40 dp turned into pixels, so at a density of 2 each box must be at least
        // 80 px wide.
        for (View box : boxes) assertTrue(box.getWidth() + " px wide", box.getWidth() >= 40 * a.getResources().getDisplayMetrics().density);
        String code = server.store.codes.get("+86 13800000002").code;
        LoginTestEnv.type(a, "et_input_code", code);
        // Zero alpha makes the real input's own text invisible, leaving the four boxes as the only
        // place the digits show.
        assertEquals(0, Color.alpha(((EditText) a.findViewById(R.id.et_input_code)).getCurrentTextColor()));
        assertEquals(code, ((TextView) a.findViewById(R.id.tv_code1)).getText().toString() + ((TextView) a.findViewById(R.id.tv_code2)).getText()
                + ((TextView) a.findViewById(R.id.tv_code3)).getText() + ((TextView) a.findViewById(R.id.tv_code4)).getText());
        // Nothing is tapped after typing: entering the full code starts the login by itself.
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        assertEquals(anchor(13800000002L).id, UserUtil.INSTANCE.getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsUserOutThenRightOneLogsIn() {
        LoginMainActivity a = LoginTestEnv.passwordForm("13800000001", "654321");
        // The count taken before the tap lets the wait below detect the one new toast carrying the
        // server's refusal.
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(UserUtil.INSTANCE.isLogin());
        assertFalse(a.isFinishing());

        // The same screen is reused and only the password is retyped, so the phone typed earlier
        // is still in place.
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
        // Read before logging out, because logging out replaces it.
        String token = UserUtil.INSTANCE.getToken();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        LoginTestEnv.tap(set, "outLoginTv");
        AppStart.waitUntil(set::isFinishing);
        assertFalse(UserUtil.INSTANCE.isLogin());
        // After logout the app holds a new positive user id that is not the account's, not zero.
        assertTrue(UserUtil.INSTANCE.getUserId() != id && UserUtil.INSTANCE.getUserId() > 0);
        // The server keys tokens by the part before the first "|", so "abc|xyz" is looked up as
        // "abc"; the key must be gone from the store.
        assertFalse(server.store.tokens.containsKey(token.split("\\|")[0]));
    }
    /**
     * Walks the tree depth first, each child after its parent, and overwrites found on every shown
     * match, so it returns the last shown view with that id, or the passed-in found when none
     * matches.
     */
    private static View last(View v, int id, View found) {
        if (v.getId() == id && v.isShown()) found = v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = last(((ViewGroup) v).getChildAt(i), id, found);
        }
        return found;
    }

    /** One-key login finds no carrier, so its button opens the SMS form; QQ and WeChat are not installed. */
    @Test
    public void signInServicesAnswerUnavailable() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        for (String button : new String[]{"iv_login_mode_weixin", "iv_login_mode_qq"}) {
            int toasts = ShadowToast.shownToastCount();
            LoginTestEnv.tap(a, button);
            // Each button must show exactly one toast, and it must say the app is not installed.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.share_not_install_app), LoginTestEnv.toast());
        }
        LoginTestEnv.tap(a, "modeLoginTv");
        LoginTestEnv.type(a, "et_phone_number", "13800000001");
        // Switching to the SMS form and typing a phone alone must not log anyone in.
        assertFalse(UserUtil.INSTANCE.isLogin());
    }

    /** A WeChat account (no phone) binds one with an SMS code, chooses a gender, and is logged in. */
    @Test
    public void thirdPartyAccountBindsPhoneThenLogsIn() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // what WeChat's auth hands back when the user allows it (the share stand-in answers cancelled)
        a.onComplete(SHARE_MEDIA.WEIXIN, 0, Collections.singletonMap("unionid", "wx-union-13"));
        VerifyPhoneCodeActivity bind = LoginTestEnv.started(VerifyPhoneCodeActivity.class).get();
        LoginTestEnv.type(bind, "et_phone_number", "13900000013");
        LoginTestEnv.tap(bind, "fl_modify");
        AppStart.waitForView(bind, "et_input_code");
        LoginTestEnv.type(bind, "et_input_code", server.store.codes.get("+86 13900000013").code);
        // The binding screen's result goes back to the login screen, which then asks for a gender;
        // tv_man is stored as sex 1.
        LoginTestEnv.returnResult(bind, a);
        LoginTestEnv.tap(a, "tv_man");
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        Store.User u = anchor(13900000013L);
        assertEquals(u.id, UserUtil.INSTANCE.getUserId());
        // The store records the third-party id exactly as "6:wx-union-13".
        assertEquals("6:wx-union-13", u.otherId);
        assertEquals(1, u.sex);
    }

    /** A new phone registers by SMS code, carrying the stored invite code; it chooses a gender, then the login completes. */
    @Test
    public void newPhoneRegistersWithInviteCodeAndChoosesGender() {
        // Set before the login screen opens, so registration can send it; it is cleared once the
        // login completes.
        UserUtil.INSTANCE.setInviteCode("INV42");
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        LoginTestEnv.tap(a, "modeLoginTv");
        LoginTestEnv.type(a, "et_phone_number", "13900000014");
        LoginTestEnv.tap(a, "fl_login");
        AppStart.waitForView(a, "et_input_code");
        LoginTestEnv.type(a, "et_input_code", server.store.codes.get("+86 13900000014").code);
        AppStart.waitForView(a, "tv_lady");
        // The gender choice appears before the login is done; only choosing tv_lady, stored as sex
        // 2, completes it.
        assertFalse(UserUtil.INSTANCE.isLogin());
        LoginTestEnv.tap(a, "tv_lady");
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        UserUtil.INSTANCE.setInviteCode("");
        Store.User u = anchor(13900000014L);
        assertEquals(2, u.sex);
        assertEquals("INV42", u.inviteCode);
    }

    /** The email code flow, which no screen starts, runs from the login screen's own call to registration. */
    @Test
    public void emailCodeRegistersAndLogsIn() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The code is requested by calling the method directly; the store keys this code by the
        // address itself, with no "+86 " prefix.
        a.loginEmailGetCode("amy@example.com", null);
        AppStart.waitForView(a, "et_input_code");
        LoginTestEnv.type(a, "et_input_code", server.store.codes.get("amy@example.com").code);
        LoginTestEnv.tap(a, "tv_man");
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        assertEquals("amy@example.com", server.store.users.get(UserUtil.INSTANCE.getUserId()).email);
    }

    /** A forgotten password is reset by SMS code (one-key checking is unavailable); the new one logs in, the old one not. */
    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginMainActivity a = LoginTestEnv.passwordForm("13800000002", "");
        LoginTestEnv.tap(a, "tv_forget");
        VerifyPhoneCodeActivity verify = LoginTestEnv.started(VerifyPhoneCodeActivity.class).get();
        // Verifying first starts a loading screen, and its result must be handed back before the
        // code input appears.
        LoginTestEnv.tap(verify, "fl_modify");
        LoginTestEnv.returnResult(LoginTestEnv.started(VerifyLoadingActivity.class).get(), verify);
        AppStart.waitForView(verify, "et_input_code");
        LoginTestEnv.type(verify, "et_input_code", server.store.codes.get("+86 13800000002").code);
        // A correct code moves straight on to the reset screen.
        ResetPasswordActivity reset = LoginTestEnv.started(ResetPasswordActivity.class).get();
        LoginTestEnv.type(reset, "et_input_pwd", "abc4567");
        LoginTestEnv.type(reset, "et_input_pwd_confirm", "abc4567");
        LoginTestEnv.tap(reset, "confirmTv");
        // Waits until the last shown confirmTv differs from the one waitForView finds, which means
        // a second view with that id, the success prompt, is now showing.
        AppStart.waitUntil(() -> last(reset.getWindow().getDecorView(), R.id.confirmTv, null) != AppStart.waitForView(reset, "confirmTv"));
        assertEquals(Arrays.asList("Your password has been reset.", "Confirm"),
                AppStart.texts((View) last(reset.getWindow().getDecorView(), R.id.confirmTv, null).getParent()));
        // Taps the prompt's Confirm directly, without the one-second wait that tap adds.
        Finger.tap(last(reset.getWindow().getDecorView(), R.id.confirmTv, null));
        // The reset screen finishes, and handing its result to the verify screen makes that screen
        // finish as well.
        LoginTestEnv.returnResult(reset, verify);
        assertTrue(verify.isFinishing());

        LoginMainActivity old = LoginTestEnv.passwordForm("13800000002", "123456");
        int toasts = ShadowToast.shownToastCount();
        LoginTestEnv.tap(old, "fl_login");
        // The old password must now bring a refusal toast and no login.
        AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(UserUtil.INSTANCE.isLogin());
        LoginTestEnv.loginWithPassword("13800000002", "abc4567");
        assertEquals(anchor(13800000002L).id, UserUtil.INSTANCE.getUserId());
    }
}
