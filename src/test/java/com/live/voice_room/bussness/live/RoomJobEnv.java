package com.live.voice_room.bussness.live;

import android.Manifest;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** The seat and in-room social tests' helpers: a user of the test's own, logged in through the app, in a seeded room. */
final class RoomJobEnv {
    final StubServer server;
    final AppStart start;
    ActivityController<LiveNewActivity> live;
    Store.Room room;

    RoomJobEnv(StubServer server) {
        this.server = server;
        this.start = new AppStart(server);
    }

    /** Leaves the room and logs out, then closes every screen (the app's activity list outlives a test). */
    void close() {
        LiveTestEnv.reset();
        if (live != null && !live.get().isDestroyed()) live.pause().stop().destroy();
        start.close();
        com.privador.library.ActivityManager.getInstance().finishAllActivity();
    }

    /** A user that the server knows (phone, password 123456), as if registered before. */
    Store.User user(String phone, String nickname) {
        Store.User u = server.store.newUser(false);
        u.phone = Long.parseLong(phone);
        u.pwd = "123456";
        u.nickname = nickname;
        u.sex = 2;
        u.diamondBalance = 1000;
        u.verifyStatus = 2;
        return u;
    }

    /** The room that the home list shows first (live, most popular): the one that enter() taps. */
    Store.Room homeFirst() {
        return server.store.rooms.values().stream().filter(m -> m.status == 0)
                .max(java.util.Comparator.comparingLong(Store.Room::popularity)).get();
    }

    /** Another user of the test's own, inside the room (as if entered from their own client). */
    Store.User inside(String nickname) {
        Store.User u = user("139" + (10000000 + server.store.users.size()), nickname);
        room.inside.add(u.id);
        return u;
    }

    /** Starts the app, logs the user in through the login screen and taps the first room of the home list. */
    LiveNewActivity enter(String phone) {
        start.run();
        LoginTestEnv.loginWithPassword(phone, "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(start.homeList().getChildAt(0).findViewById(R.id.rootView));
        live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(live.get());
        room = server.store.rooms.get(LiveRoomManager.Companion.getInstance().getRoomId());
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, room.id));
        return live.get();
    }

    View view(String idName) {
        return LiveTestEnv.view(live.get(), idName);
    }

    /** Taps a view once the app's double-tap guards (up to 1 s of wall-clock time, and of the app's clock) have passed. */
    static void tap(View v) {
        Finger.tap(v);
    }

    void tap(String idName) {
        tap(view(idName));
    }

    /** The topmost popup that the screen shows. */
    com.lxj.xpopup.core.BasePopupView popup() {
        List<View> popups = new ArrayList<>();
        AppStart.waitUntil(() -> {
            popups.clear();
            for (View w : android.view.inspector.WindowInspector.getGlobalWindowViews()) popups(w, popups);   // the decor's, and those in windows above dialogs
            return !popups.isEmpty();
        });
        return (com.lxj.xpopup.core.BasePopupView) popups.get(popups.size() - 1);
    }

    /** The shown view with this id in the topmost popup (ids that the room's own views share). */
    View inPopup(String idName) {
        int id = live.get().getResources().getIdentifier(idName, "id", live.get().getPackageName());
        View[] found = new View[1];
        AppStart.waitUntil(() -> (found[0] = popup().findViewById(id)) != null && found[0].isShown());
        return found[0];
    }

    /** Closes the topmost popup (as back does) and lets it go. */
    void back() {
        com.lxj.xpopup.core.BasePopupView top = popup();
        top.dismiss();
        AppStart.waitUntil(() -> !top.isAttachedToWindow());
    }

    /** Closes the room's dialog fragments (as back does). */
    void backDialog() {
        androidx.fragment.app.FragmentManager fm = live.get().getSupportFragmentManager();
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) ((androidx.fragment.app.DialogFragment) f).dismissAllowingStateLoss();
        }
        AppStart.waitUntil(() -> fm.getFragments().stream().noneMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
    }

    private static void popups(View v, List<View> out) {
        if (v instanceof com.lxj.xpopup.core.BasePopupView && v.isShown()) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) popups(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the shown text (a menu item of the room's popups), or the list row that holds it. */
    void tapText(String text) {
        View root = live.get().getWindow().getDecorView();
        for (View w : android.view.inspector.WindowInspector.getGlobalWindowViews()) {
            if (w instanceof com.lxj.xpopup.core.BasePopupView && w.isShown()) root = w;   // a popup in a window of its own, above a dialog
        }
        tapText(root, text);
    }

    /** Taps the shown text under root (one page of a pager), or the list row that holds it. */
    static void tapText(View root, String text) {
        Finger.guard();   // the screen settles first: a row found before a list's pending layout may be gone at the tap
        View[] found = new View[1];
        try {
            AppStart.waitUntil(() -> (found[0] = withText(root, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " among " + AppStart.texts(root, new ArrayList<>()), e);
        }
        View v = found[0];
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    void tapText(int stringId) {
        tapText(live.get().getString(stringId));
    }

    /** The views with this id under the room's window (list rows), in layout order. */
    List<View> all(String idName) {
        int id = live.get().getResources().getIdentifier(idName, "id", live.get().getPackageName());
        List<View> out = new ArrayList<>();
        collect(live.get().getWindow().getDecorView(), id, out);
        return out;
    }

    /** The view with this id in the list row that shows the text (a user's name). */
    View inRow(String text, String idName) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            for (View v : all(idName)) {
                View row = v;
                while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
                if (withText(row, text) != null) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Taps the button with this text in the dialog fragment (a TipsDialog) that the room shows. */
    void tapDialogButton(String text) {
        tap(inDialog(text));
    }

    /** The text shown in a dialog fragment of the room (waits for it). */
    View inDialog(String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : live.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                    View v = withText(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                    if (v != null) found[0] = v;
                }
            }
            return found[0] != null;
        }, () -> "no " + text + " among " + dialogTexts());
        return found[0];
    }

    /** The texts that the room's dialog fragments show. */
    List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : live.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                AppStart.texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    /** Waits as AppStart.waitUntil does, failing with the given description. */
    static void waitUntil(java.util.function.BooleanSupplier done, java.util.function.Supplier<String> what) {
        try {
            AppStart.waitUntil(done);
        } catch (AssertionError e) {
            throw new AssertionError(what.get(), e);
        }
    }

    /** The shown view with this id in a dialog fragment of the room (waits for it). */
    View dialogView(String idName) {
        int id = live.get().getResources().getIdentifier(idName, "id", live.get().getPackageName());
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : live.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                    View v = ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(id);
                    if (v != null && v.isShown()) found[0] = v;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown text view with this text under v. */
    static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the clickable part (a user's name) of a shown text on the screen. */
    void tapSpan(String part) {
        Finger.guard();   // the screen settles first, as for tapText
        android.widget.TextView[] found = new android.widget.TextView[1];
        try {
            AppStart.waitUntil(() -> (found[0] = containing(live.get().getWindow().getDecorView(), part)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + part + " among " + AppStart.texts(live.get()), e);
        }
        android.text.Spanned text = (android.text.Spanned) found[0].getText();
        int at = text.toString().indexOf(part);
        android.text.style.ClickableSpan[] spans = text.getSpans(at, at + part.length(), android.text.style.ClickableSpan.class);
        Finger.tapSpan(found[0], spans[0]);
    }

    private static android.widget.TextView containing(View v, String part) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText() instanceof android.text.Spanned
                && ((android.widget.TextView) v).getText().toString().contains(part)) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView f = containing(((android.view.ViewGroup) v).getChildAt(i), part);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry their own text view). */
    static String lastToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        List<String> texts = AppStart.texts(t.getView(), new ArrayList<>());
        return texts.isEmpty() ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : texts.get(0);
    }

    /**
     * Another client in the room: a plain IM hub session in the room's group, reading what the group hears, and
     * the user's own calls to the backend.
     */
    static final class Peer {
        final StubServer server;
        final String base;
        final String session;
        final String token;
        long since;

        Peer(StubServer server, long userId, long roomId) {
            this.server = server;
            token = server.store.issueToken(server.store.users.get(userId));
            base = server.baseUrl() + "im/";
            JSONObject login = new JSONObject();
            login.put("user", "test" + userId);
            login.put("sig", "peer");
            session = post("login", login).getString("session");
            JSONObject join = new JSONObject();
            join.put("session", session);
            join.put("group", "test" + roomId);
            post("join", join);
        }

        /** The messages (their JSON: room events come as text, users' messages as custom data) that reached this client since the last call. */
        List<JSONObject> received() {
            JSONObject poll = new JSONObject();
            poll.put("session", session);
            poll.put("since", since);
            JSONObject res = post("poll", poll);
            since = res.getLongValue("last");
            List<JSONObject> out = new ArrayList<>();
            JSONArray events = res.getJSONArray("events");
            for (int i = 0; i < events.size(); i++) {
                JSONObject m = events.getJSONObject(i).getJSONObject("m");
                if (m == null) continue;
                if (m.getString("text") != null && m.getString("text").startsWith("{")) out.add(JSON.parseObject(m.getString("text")));
                if (m.getString("data") != null) out.add(JSON.parseObject(new String(Base64.getDecoder().decode(m.getString("data")), StandardCharsets.UTF_8)));
                if (m.getString("text") != null && !m.getString("text").startsWith("{")) out.add(new JSONObject(java.util.Map.of("text", m.getString("text"))));
            }
            return out;
        }

        /** Waits until this client gets a user's message (public chat 2, emoji 4, @ 5/6) of this userType, and returns it. */
        JSONObject awaitUserType(int userType) {
            JSONObject[] found = new JSONObject[1];
            AppStart.waitUntil(() -> {
                for (JSONObject m : received()) if (!m.containsKey("type") && m.getIntValue("userType") == userType) found[0] = m;
                return found[0] != null;
            });
            return found[0];
        }

        /** Waits until this client hears a custom message of the type, and returns its data (the event bean). */
        JSONObject await(int type) {
            JSONObject[] found = new JSONObject[1];
            List<Integer> seen = new ArrayList<>();
            try {
                AppStart.waitUntil(() -> {
                    for (JSONObject m : received()) {
                        seen.add(m.getIntValue("type"));
                        if (m.getIntValue("type") == type) found[0] = m;
                    }
                    return found[0] != null;
                });
            } catch (AssertionError e) {
                throw new AssertionError("no " + type + " among " + seen, e);
            }
            return JSON.parseObject(found[0].getString("data"));
        }

        /** Waits until this client gets a message that matches, and returns it. */
        JSONObject awaitMessage(java.util.function.Predicate<JSONObject> match) {
            JSONObject[] found = new JSONObject[1];
            AppStart.waitUntil(() -> {
                for (JSONObject m : received()) if (match.test(m)) found[0] = m;
                return found[0] != null;
            });
            return found[0];
        }

        /** A one-to-one text message from this client to the user. */
        void sendText(long toUserId, String text) {
            ChatTestEnv.imText(server, session, toUserId, text);
        }

        /** A backend call of this user's client (form fields as name, value pairs); answers the envelope. */
        JSONObject api(String path, String... form) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            return send(server.baseUrl() + path, "application/x-www-form-urlencoded", b.toString());
        }

        private JSONObject post(String op, JSONObject body) {
            return send(base + op, "application/json", body.toJSONString());
        }

        private JSONObject send(String url, String type, String body) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", type);
                c.setRequestProperty("token", token + "|peer");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(buf);
                }
                return JSON.parseObject(buf.toString(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
