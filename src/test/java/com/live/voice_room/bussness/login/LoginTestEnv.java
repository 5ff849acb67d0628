package com.live.voice_room.bussness.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;


/** Login through the app's own screens against the server stand-in; shared by the account tests. */
public final class LoginTestEnv {
    private LoginTestEnv() {
    }

    /** Starts the app as its launcher does: a first start accepts the privacy dialog on the splash (which inits the SDKs). */
    public static void startApp(StubServer server) {
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) new AppStart(server).run();
    }

    /** Taps a view once the app's double-tap guard (up to 1 s of wall-clock time) has passed. */
    public static void tap(Activity a, String idName) {
        tap(AppStart.waitForView(a, idName));
    }

    /** Taps a view by a finger, after the main looper's clock has run a second on (delayed work settles first). */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Finger.tap(v);
    }

    /** Waits until the app starts an activity of this class (skipping others it started), then brings it up. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        AppStart.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        if (c.get() instanceof MainActivity) closeYouthTip(c.get());
        return c;
    }

    /** The main screen shows a logged-in user the youth-mode tip once a day, over the screen: the user taps Know. */
    public static void closeYouthTip(Activity main) {
        View know = main.getWindow().getDecorView().findViewById(R.id.knowTv);
        if (know == null || !know.isShown()) return;
        Finger.tap(know);
        AppStart.waitUntil(() -> !know.isShown());
    }

    /** Hands an activity's result back to the one that started it for a result, as the system does. */
    public static void returnResult(Activity from, Activity to) {
        AppStart.waitUntil(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The text of the latest toast (ToastUtil shows it in its own layout); empty before any. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) return "";
        if (ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
        return String.join(" ", AppStart.texts(ShadowToast.getLatestToast().getView(), new ArrayList<>()));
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
