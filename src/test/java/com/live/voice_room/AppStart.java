package com.live.voice_room;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The program's start as a first-time user, against the server stand-in: shared by the start test and StartApp. */
public final class AppStart {
    final StubServer server;
    ActivityController<SplashActivity> splash;
    ActivityController<MainActivity> main;

    public AppStart(StubServer server) {
        this.server = server;
    }

    /** Launches SplashActivity, accepts the privacy dialog (on a first start) and follows the start to MainActivity. */
    public MainActivity run() {
        return run(null);
    }

    /** The same, for a launch that the system delivers with this intent (a tapped push, an app link). */
    public MainActivity run(Intent launch) {
        splash = (launch == null ? Robolectric.buildActivity(SplashActivity.class) : Robolectric.buildActivity(SplashActivity.class, launch)).setup();
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) Finger.tap(waitForView(splash.get(), "enableTv"));
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitUntil(() -> homeList() != null && homeList().getAdapter() != null && homeList().getAdapter().getItemCount() > 0);
        return main.get();
    }

    /** Destroys the screens that this start opened, so that a later start in the same JVM begins anew. */
    public void close() {
        for (ActivityController<?> c : new ActivityController<?>[]{main, splash}) {
            if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    public RecyclerView homeList() {
        int id = main.get().getResources().getIdentifier("recyclerView", "id", main.get().getPackageName());
        View v = main.get().getWindow().getDecorView().findViewById(id);
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    public static List<String> texts(View v) {
        return texts(v, new ArrayList<>());
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Whether v's middle, on the screen, lies strictly between the top of from and the bottom of to (a line, or a row's lines). */
    public static boolean middleWithin(View v, View from, View to) {
        int[] at = new int[2], top = new int[2], bottom = new int[2];
        v.getLocationOnScreen(at);
        from.getLocationOnScreen(top);
        to.getLocationOnScreen(bottom);
        int middle = at[1] + v.getHeight() / 2;
        return middle > top[1] && middle < bottom[1] + to.getHeight();
    }

    /** The shown view with this id on the activity's screen: in its window, else in one of its windows above (a popup's, a dialog's). */
    public static View waitForView(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        android.os.IBinder screen = a.getWindow().getAttributes().token;
        View[] found = new View[1];
        waitUntil(() -> {
            if ((found[0] = a.getWindow().getDecorView().findViewById(id)) != null && found[0].isShown()) return true;
            for (View w : android.view.inspector.WindowInspector.getGlobalWindowViews()) {
                if (w.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).token == screen
                        && (found[0] = w.findViewById(id)) != null && found[0].isShown()) return true;
            }
            return false;
        });
        return found[0];
    }

    /** A stand-in server on a free port, with the app pointed at it (live.server). */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
        return server;
    }

    /** Stops the stand-in server and drops the app's pointer to it. */
    public static void stopServer(StubServer server) {
        System.clearProperty("live.server");
        server.stop();
    }

    /** Runs the main looper's clock forward while the app's network threads answer. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the start did not get there in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
