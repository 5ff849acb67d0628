package com.live.voice_room.bussness.user;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;

import stubserver.StubServer;
import stubserver.Store;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the settings hub it opens, for a listener account logged in through the login screen. */
public final class MeTabEnv {
    private MeTabEnv() {
    }

    /** A new listener account (phone, password 123456) on the server. */
    public static Store.User listener(StubServer server, long phone) {
        Store.User u = server.store.newUser(false);
        u.phone = phone;
        u.pwd = "123456";
        u.sex = 1;
        return u;
    }

    /** Starts the app, logs the account in through the login screen and brings up the main screen that follows (its youth-mode notice read). */
    public static MainActivity logIn(StubServer server, Store.User u) {
        LoginTestEnv.startApp(server);
        UserUtil.INSTANCE.logoutSuccess();
        // earlier tests' main screens end as the system ends finished activities, so their presenters stop listening
        Activity old;
        while ((old = ActivityManager.getInstance().getActivityForClass(MainActivity.class)) != null) {
            old.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(old);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(old);
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);
            } catch (IllegalArgumentException e) {
                // its network receiver was registered on an earlier test's application
            }
        }
        ActivityManager.getInstance().finishAllActivity();
        LoginTestEnv.loginWithPassword(String.valueOf(u.phone), u.pwd);
        MainActivity main = LoginTestEnv.started(MainActivity.class).get();
        // the account's first main screen of the day brings the youth-mode notice over it (not when youth mode is on): the user taps it away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View know = main.findViewById(R.id.knowTv);
        if (know != null && know.isShown()) LoginTestEnv.tap(know);
        return main;
    }

    /** Taps the Me tab and waits for my diamonds to show. */
    public static void meTab(MainActivity main) {
        RadioButton me = main.findViewById(R.id.myRadioButton);
        LoginTestEnv.tap(me);
        AppStart.waitForView(main, "tv_diamond");
    }

    /** From the Me tab, the settings icon of its title bar opens the settings hub. */
    public static UserSetActivity settings(MainActivity main) {
        meTab(main);
        UserTestEnv.tapText(main, main.getString(R.string.title_icon_my_more));
        return LoginTestEnv.started(UserSetActivity.class).get();
    }
}
