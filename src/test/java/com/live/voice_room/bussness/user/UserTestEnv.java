package com.live.voice_room.bussness.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** The "Me" area's test helpers: a seeded user logged in from the start, and the screens that the taps start. */
public final class UserTestEnv {
    private UserTestEnv() {
    }

    public static Store.User user(StubServer server, long phone) {
        for (Store.User u : server.store.users.values()) if (u.phone == phone) return u;
        throw new AssertionError("no seeded user " + phone);
    }

    /** Starts the app, logs the seeded user in through the login screen and opens the Me tab. */
    public static MainActivity meTab(StubServer server, String phone) {
        // The class's first test runs the whole start; later ones (the stand-ins' statics keep its state) reopen the main screen.
        MainActivity main = UserPrivatePermissionDialog.Companion.isFirstUseApp() ? new AppStart(server).run()
                : Robolectric.buildActivity(MainActivity.class).setup().get();
        login(phone);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.myRadioButton).performClick();
        // The test's clock can answer user/get before the tab's pager lays out its about page: come back to the tab once it stands.
        AppStart.waitUntil(() -> main.findViewById(R.id.tv_my_sign) != null);
        main.findViewById(R.id.voiceRadio).performClick();
        main.findViewById(R.id.myRadioButton).performClick();
        return main;
    }

    /** Logs the seeded user in through the login screen (logging out whoever an earlier test left in). */
    public static void login(String phone) {
        if (UserUtil.INSTANCE.isLogin()) UserUtil.INSTANCE.logoutSuccess();
        LoginTestEnv.loginWithPassword(phone, "123456");
    }

    /** Waits until the app starts an activity of the given class (skipping others), then brings it up. */
    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits until the app starts an activity of the given class, skipping others, and returns its intent. */
    public static Intent started(Class<? extends Activity> type) {
        AppStart.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Back out of a screen: on a device back ends in the activity's own finish(), which Robolectric's back skips. */
    public static void back(Activity a) {
        a.finish();
    }

    /** Waits for a visible text view showing exactly this text and taps it (popup menus build their rows in code). */
    public static void tapText(Activity a, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        found[0].performClick();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
