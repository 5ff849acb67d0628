package com.live.voice_room.bussness.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

    /** Starts the app, logs the account in through the login screen and brings up the main screen that follows. */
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
        return LoginTestEnv.started(MainActivity.class).get();
    }

    /** Taps the Me tab and waits for my diamonds to show. */
    public static void meTab(MainActivity main) {
        RadioButton me = main.findViewById(R.id.myRadioButton);
        LoginTestEnv.tap(me);
        AppStart.waitForView(main, "tv_diamond");
    }

    /** From the Me tab, the last icon of its title bar opens the settings hub. */
    public static UserSetActivity settings(MainActivity main) {
        meTab(main);
        View[] icons = new View[1];
        AppStart.waitUntil(() -> (icons[0] = lastIcon(main.getWindow().getDecorView())) != null);
        LoginTestEnv.tap(icons[0]);
        return LoginTestEnv.started(UserSetActivity.class).get();
    }

    private static View lastIcon(View v) {
        if (v.getId() == R.id.rightLinearLayout && v.isShown() && ((ViewGroup) v).getChildCount() > 0) {
            return ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = lastIcon(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
