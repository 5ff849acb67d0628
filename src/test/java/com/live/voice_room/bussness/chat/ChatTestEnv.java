package com.live.voice_room.bussness.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** The chat tests' start (logged in from the main screen) and the other side: a second client of the backend and IM. */
public final class ChatTestEnv {
    private ChatTestEnv() {
    }

    static Store.User user(StubServer server, long phone) {
        for (Store.User u : server.store.users.values()) if (u.phone == phone) return u;
        throw new AssertionError("no seeded user " + phone);
    }

    /** A new registered user of the backend (the other side of a test), with a name. */
    public static Store.User newUser(StubServer server, String nickname) {
        Store.User u = server.store.newUser(false);
        u.nickname = nickname;
        return u;
    }

    /** u asks to be friends with the app's user me and me accepts, through the backend. */
    public static void befriend(StubServer server, Store.User me, Store.User u) {
        api(server, u, "buddy/add", "buddyUserId", "" + me.id, "addWording", "");
        api(server, me, "buddy/accept", "buddyUserId", "" + u.id);
    }

    /** Starts the app, logs the seeded user in through the login screen and comes back to the main screen. */
    public static MainActivity startLoggedIn(StubServer server, String phone) {
        ActivityManager.getInstance().finishAllActivity();  // the screens of an earlier test in this process
        MainActivity main = new AppStart(server).run();
        if (UserUtil.INSTANCE.isLogin() && UserUtil.INSTANCE.getUserId() == user(server, Long.parseLong(phone)).id) {
            View know = main.findViewById(com.live.voice_room.R.id.knowTv);
            if (know != null && know.isShown()) tap(know);  // the day's youth-mode tip, which a user answers first
            return main;
        }
        UserUtil.INSTANCE.logoutSuccess();
        LoginTestEnv.loginWithPassword(phone, "123456");
        return main;
    }

    /** The next activity of that type that the app started, created and shown. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    /** The next intent that the app started for an activity of that type. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        AppStart.waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown view with this text (the first in layout order). */
    public static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    public static TextView text(View root, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> (found[0] = find(root, text)) != null);
        return (TextView) found[0];
    }

    /** The view idName in the list row that shows text (the first such row on the screen), or the row itself. */
    public static View row(Activity a, String text, String idName) {
        View v = text(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return idName == null ? v : v.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        View v = t == null ? null : t.getView();
        return v == null ? null : String.join(" ", AppStart.texts(v));
    }

    /** The texts of the latest dialog window (TipsDialog and other dialog fragments), "" when none. */
    public static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join(" ", AppStart.texts(d.getWindow().getDecorView()));
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a view by a finger once the app's double-tap guard has passed. */
    public static void tap(View v) {
        Finger.tap(v);
    }

    public static void tap(Activity a, String idName) {
        tap(AppStart.waitForView(a, idName));
    }

    /** Taps the view idName in the row that shows text, found after the guard's wait (lists rebind meanwhile). */
    public static void tapRow(Activity a, String text, String idName) {
        row(a, text, idName);
        Finger.guard();
        tap(row(a, text, idName));
    }

    /** The other side: a backend call as user u (form fields in pairs), answering the envelope's obj. */
    public static Object api(StubServer server, Store.User u, String path, String... kv) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        JSONObject res = post(server.baseUrl() + path, "application/x-www-form-urlencoded", server.store.issueToken(u) + "|x", form.toString());
        if (res.getIntValue("code") != 200) throw new AssertionError(path + ": " + res);
        return res.get("obj");
    }

    /** The other side's IM client: logs user u in to the IM stand-in (debug accounts are "test" + id) and sets its profile, as the app does. */
    public static String imLogin(StubServer server, Store.User u) {
        String session = imLogin(server, "test" + u.id, u.imPassword);
        JSONObject self = new JSONObject();
        self.put("session", session);
        self.put("nick", u.nickname);
        self.put("face", u.headimgUrl);
        post(server.baseUrl() + "im/setSelf", "application/json", null, self.toJSONString());
        return session;
    }

    /** Logs an IM account (a system account such as "vshow", or "test" + a user's id) in to the IM stand-in. */
    public static String imLogin(StubServer server, String account, String sig) {
        JSONObject b = new JSONObject();
        b.put("user", account);
        b.put("sig", sig);
        return post(server.baseUrl() + "im/login", "application/json", null, b.toJSONString()).getString("session");
    }

    /** A text message from the other side's IM client to user id. */
    public static void imText(StubServer server, String session, long to, String text) {
        JSONObject msg = new JSONObject();
        msg.put("type", 1);
        msg.put("text", text);
        JSONObject b = new JSONObject();
        b.put("session", session);
        b.put("to", "test" + to);
        b.put("msg", msg);
        post(server.baseUrl() + "im/send", "application/json", null, b.toJSONString());
    }

    /** A custom message (the app's CustomMessage JSON) from the other side's IM client to user id. */
    public static void imCustom(StubServer server, String session, long to, String json) {
        JSONObject msg = new JSONObject();
        msg.put("type", 2);
        msg.put("data", json.getBytes(StandardCharsets.UTF_8));
        JSONObject b = new JSONObject();
        b.put("session", session);
        b.put("to", "test" + to);
        b.put("msg", msg);
        post(server.baseUrl() + "im/send", "application/json", null, b.toJSONString());
    }

    /** A room card (custom message 1001) from the session's user (from) to the app's user: its tap leads into the room. */
    public static void imRoomCard(StubServer server, String session, long to, long from, long roomId, String title) {
        JSONObject card = new JSONObject();
        card.put("roomId", roomId);
        card.put("roomTitle", title);
        card.put("shareInstruct", "hihi:enterRoom=" + roomId);
        card.put("resUserId", from);
        JSONObject custom = new JSONObject();
        custom.put("c_type", 1001);
        custom.put("c_data", card);
        imCustom(server, session, to, custom.toJSONString());
    }

    /** The texts of the one-to-one history between the other side and user id, newest first. */
    public static String imHistory(StubServer server, String session, long peer) {
        JSONObject b = new JSONObject();
        b.put("session", session);
        b.put("peer", "test" + peer);
        b.put("count", 50);
        return post(server.baseUrl() + "im/history", "application/json", null, b.toJSONString()).getString("msgs");
    }

    private static JSONObject post(String url, String type, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                return JSON.parseObject(all.toString(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
