package com.live.voice_room.bussness.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.privador.library.ActivityManager;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.main.view.fragment.SquareNewFragment;
import com.live.voice_room.util.UserUtil;
import com.lzy.imagepicker.bean.ImageItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Square tests' helpers: the square tab from the program's start, its feed rows, screens it opens and their toasts. */
public final class SquareTestEnv {

    private SquareTestEnv() {
    }

    public static Store.User user(StubServer server, long phone) {
        return server.store.users.values().stream().filter(u -> u.phone == phone).findFirst().get();
    }

    /** Starts the app, logs in with the phone (a visitor when null) and opens the Square tab on its latest page. */
    public static MainActivity openSquare(StubServer server, String phone) {
        MainActivity main;
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) {
            main = new AppStart(server).run();
        } else {
            // a later start: the splash goes on to MainActivity without the privacy dialog
            Robolectric.buildActivity(SplashActivity.class).setup();
            main = open(MainActivity.class);
        }
        if (phone != null) LoginTestEnv.loginWithPassword(phone, "123456");
        Finger.tap(AppStart.waitForView(main, "square"));
        AppStart.waitUntil(() -> feed(main) != null && feed(main).getChildCount() > 1);
        return main;
    }

    /** The feed list of the Square tab's current page. */
    public static RecyclerView feed(MainActivity main) {
        Fragment square = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SquareNewFragment).findFirst().orElse(null);
        if (square == null || square.getView() == null) return null;
        int page = ((ViewPager2) square.getView().findViewById(R.id.viewpager)).getCurrentItem();
        Fragment child = square.getChildFragmentManager().findFragmentByTag("f" + page);
        return child == null || child.getView() == null ? null : child.getView().findViewById(R.id.recyclerView);
    }

    /** Waits for the list's row that shows the text. */
    public static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps a view once the app's double-tap guard (up to 1 s) has passed. */
    public static void click(View v) {
        Finger.tap(v);
    }

    public static void tap(Activity a, String idName) {
        click(AppStart.waitForView(a, idName));
    }

    /** The last shown view with this id: a dialog's view over the screen's own one of the same id. */
    public static View top(Activity a, String idName) {
        AppStart.waitForView(a, idName);
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View[] last = new View[1];
        find(a.getWindow().getDecorView(), id, last);
        return last[0];
    }

    private static void find(View v, int id, View[] last) {
        if (!v.isShown()) return;
        if (v.getId() == id) last[0] = v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, last);
        }
    }

    public static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    /** Taps the shown text (an ItemDialog row). */
    public static void tapText(Activity a, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            ArrayList<View> out = new ArrayList<>();
            a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : out) if (v.isShown() && text.contentEquals(((TextView) v).getText())) found[0] = v;
            return found[0] != null;
        });
        click(found[0]);
    }

    /** Waits until the app starts an activity of this class and returns its intent (others started meanwhile are passed over). */
    public static Intent started(Class<?> c) {
        AppStart.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !c.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Brings up the activity that the app starts next. */
    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** The text of the latest toast (ToastUtil shows its text in a custom view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts(t.getView()));
    }

    /** A picture file on the device, as the image picker hands it back. */
    public static ImageItem picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x26, 0xA6, 0x9A));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.name = name;
        item.path = file.getAbsolutePath();
        item.width = 64;
        item.height = 48;
        item.mimeType = "image/png";
        return item;
    }

    /** The picker's answer: result code 1004 with the picked items. */
    public static Intent picked(ImageItem item) {
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra("extra_result_items", items);
    }

    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The server's post with this text, or null. */
    public static Store.Post post(StubServer server, String content) {
        synchronized (server.store) {
            return server.store.posts.values().stream().filter(p -> p.content.equals(content)).findFirst().orElse(null);
        }
    }

    /** The server's comment with this text, or null. */
    public static Store.Comment comment(StubServer server, String content) {
        synchronized (server.store) {
            return server.store.comments.values().stream().filter(c -> c.content.equals(content)).findFirst().orElse(null);
        }
    }

    /** A post that the server already holds. */
    public static Store.Post post(StubServer server, Store.User author, int type, String content, String label, long ageMs) {
        Store.Post p = new Store.Post();
        p.userId = author.id;
        p.type = type;
        p.content = content;
        p.createTime = System.currentTimeMillis() - ageMs;
        synchronized (server.store) {
            p.id = server.store.newId();
            for (Store.Label l : server.store.labels.values()) {
                if (l.labelName.equals(label)) {
                    p.labelId = l.id;
                    p.labelName = l.labelName;
                    l.usedNum++;
                }
            }
            server.store.posts.put(p.id, p);
        }
        return p;
    }

    /** Leaves the app logged out and its screens finished, since its managers outlive a test. */
    public static void reset() {
        if (UserUtil.INSTANCE.isLogin()) UserUtil.INSTANCE.logoutSuccess();
        ActivityManager.getInstance().finishAllActivity();
    }
}
