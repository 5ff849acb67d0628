package com.live.voice_room.bussness.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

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

    /** Starts the app, logs the seeded user in through the login screen and opens the Me tab (once it shows the profile). */
    public static MainActivity meTab(StubServer server, String phone) {
        // The class's first test runs the whole start; later ones (the stand-ins' statics keep its state) reopen the main screen,
        // with the earlier test's user logged out first (a user's first return of the day gets the youth-mode notice over it).
        MainActivity main;
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) {
            main = new AppStart(server).run();
        } else {
            if (UserUtil.INSTANCE.isLogin()) UserUtil.INSTANCE.logoutSuccess();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        login(phone);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Finger.tap(main.findViewById(R.id.myRadioButton));
        waitForTexts(main, "ID:" + user(server, Long.parseLong(phone)).numId);   // the tab shows my profile as the server answers it
        return main;
    }

    /** Logs the seeded user in through the login screen (logging out whoever an earlier test left in). */
    public static void login(String phone) {
        if (UserUtil.INSTANCE.isLogin()) UserUtil.INSTANCE.logoutSuccess();
        LoginTestEnv.loginWithPassword(phone, "123456");
    }

    /** Waits until the app starts an activity of the given class (skipping others), then brings it up. */
    public static <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, started(type)).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** Brings a screen that open() started back to the front, as when the screen above it closes. */
    public static void resume(Activity a) {
        CONTROLLERS.get(a).pause().resume();
    }

    /** Recreates a screen that open() started, as the system does when the device turns, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T a) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(a);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits until the app starts an activity of the given class, skipping others, and returns its intent. */
    public static Intent started(Class<? extends Activity> type) {
        try {
            AppStart.waitUntil(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return false;
                }
                return next != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + type.getSimpleName() + " started; last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view as LoginTestEnv does, after letting the app's clock run on (delayed work such as a picker opening settles first). */
    public static void tap(Activity a, String idName) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            LoginTestEnv.tap(a, idName);
        } catch (AssertionError e) {
            throw new AssertionError("no " + idName + " among " + AppStart.texts(a) + "; last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Taps a view that has no id of its own (an icon that code adds), after the double-tap guards have passed. */
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LoginTestEnv.tap(v);
    }

    /** Back out of a screen: on a device back ends in the activity's own finish(), which Robolectric's back skips. */
    public static void back(Activity a) {
        a.finish();
    }

    /** Answers the image picker that the screen opened with a small PNG of the given name, as the picker hands back a tapped image. */
    public static void pick(Activity a, String name) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        File png = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = png.getPath();
        item.mimeType = "image/png";
        shadowOf(a).receiveResult(request.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));
    }

    /** Waits until the screen shows all these texts (naming what it shows if it never does). */
    public static void waitForTexts(Activity a, String... texts) {
        try {
            AppStart.waitUntil(() -> AppStart.texts(a).containsAll(Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError("no " + Arrays.toString(texts) + " among " + AppStart.texts(a), e);
        }
    }

    /** The texts that a part of the screen shows, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Waits for a visible view showing or described by exactly these words and taps it (popup menus build their rows in code). */
    public static void tapText(Activity a, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        Finger.tap(found[0]);
    }

    /** The first shown view showing or described by exactly these words, or null. */
    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
