package com.live.voice_room.bussness.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;

import org.robolectric.Robolectric;

import stubserver.StubServer;


/** Login through the app's own screens against the server stand-in; shared by the account tests. */
public final class LoginTestEnv {
    private LoginTestEnv() {
    }

    /** Starts the app as its launcher does: a first start accepts the privacy dialog on the splash (which inits the SDKs). */
    public static void startApp(StubServer server) {
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) new AppStart(server).run();
    }

    private static long lastTap;

    /** Taps a view once the app's double-tap guard (up to 1 s of wall-clock time) has passed. */
    public static void tap(Activity a, String idName) {
        View v = AppStart.waitForView(a, idName);
        long wait = lastTap + 1050 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        lastTap = System.currentTimeMillis();
    }

    public static void type(Activity a, String idName, String text) {
        ((EditText) AppStart.waitForView(a, idName)).setText(text);
    }

    /** Opens the login screen and fills in phone and password (password mode); the caller taps fl_login. */
    public static LoginMainActivity passwordForm(String phone, String pwd) {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        tap(a, "modeOtherLoginTv");
        type(a, "et_phone_number", phone);
        type(a, "et_password", pwd);
        return a;
    }

    /** Logs a seeded user in with phone and password, as the login screen does. */
    public static LoginMainActivity loginWithPassword(String phone, String pwd) {
        LoginMainActivity a = passwordForm(phone, pwd);
        tap(a, "fl_login");
        AppStart.waitUntil(UserUtil.INSTANCE::isLogin);
        return a;
    }
}
