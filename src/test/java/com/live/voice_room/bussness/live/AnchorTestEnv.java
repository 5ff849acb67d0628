package com.live.voice_room.bussness.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.util.ChatUtil;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.live.view.dialog.UserHeaderClickDialog;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Store;

import static org.robolectric.Shadows.shadowOf;

/** Anchor tests' helpers: the way from the anchor centre into my own live room, dialogs, and a second client (a viewer). */
final class AnchorTestEnv {
    private AnchorTestEnv() {
    }

    /** A new account with a password and a profile, real-name certified when asked (the check finished); it has no room yet. */
    static Store.User newAnchor(StubServer server, String name, boolean certified) {
        Store.User u = server.store.newUser(false);
        u.nickname = name;
        u.sex = 2;
        u.age = 24;
        u.phone = 13900000000L + u.id;
        u.pwd = "123456";
        u.verifyStatus = certified ? 2 : -1;
        return u;
    }

    /** Logs the anchor in through the login screen and opens the prepare screen from the anchor centre's start_live. */
    static LiveNewActivity prepare(Store.User anchor) {
        LoginTestEnv.loginWithPassword(String.valueOf(anchor.phone), anchor.pwd);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AnchorCenterActivity center = Robolectric.buildActivity(AnchorCenterActivity.class).setup().get();
        LoginTestEnv.tap(center, "start_live");
        LiveNewActivity a = LiveTestEnv.openLive().get();
        LiveTestEnv.view(a, "liveStartTv");
        return a;
    }

    /** On the prepare screen: picks a square cover in the image picker (the server passes its review), agrees to the protocol. */
    static void pickCover(LiveNewActivity a) throws IOException {
        pickCover(a, 240, 240);
    }

    /** As above, a cover of this size (a guild's room takes a wide one). */
    static void pickCover(LiveNewActivity a, int width, int height) throws IOException {
        File f = new File(a.getCacheDir(), "cover" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        ImageItem item = new ImageItem();
        item.path = f.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        LoginTestEnv.tap(a, "coverImg");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        String passed = a.getString(R.string.str_voice_live_cover_success);
        AppStart.waitUntil(() -> passed.equals(toast()));
        settle(1000);
        AppStart.waitUntil(() -> ((ImageView) a.findViewById(R.id.coverImg)).getDrawable() != null);
        if (!LiveTestEnv.view(a, "protocolBox").isSelected()) LoginTestEnv.tap(a, "protocolBox");
    }

    /** Starts the live from the prepare screen and waits through the countdown into the live voice room. */
    static void start(LiveNewActivity a) {
        LoginTestEnv.tap(a, "liveStartTv");
        View count = LiveTestEnv.view(a, "countTimeView");
        AppStart.waitUntil(() -> count.getVisibility() == View.GONE && LiveTestEnv.rtcChannel() != null);
    }

    /** The popup of this class that the activity shows (XPopup puts them on the decor view). */
    static View popup(Activity a, Class<?> type) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            for (int i = 0; i < decor.getChildCount(); i++) if (type.isInstance(decor.getChildAt(i))) found[0] = decor.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** A new certified anchor's own room, live, reached by the way above. */
    static LiveNewActivity openMyRoom(StubServer server) throws IOException {
        LiveNewActivity a = prepare(newAnchor(server, "Host", true));
        pickCover(a);
        start(a);
        return a;
    }

    /** The view of the shown dialog fragment of this class. */
    static View dialog(FragmentActivity a, Class<? extends DialogFragment> type) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f.getView();
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    /** Clicks the menu item that shows the text, after the app's guard against double taps has passed. */
    static void clickItem(View menu, String text) {
        settle(1100);
        clickText(menu, text);
    }

    /** The list row (item view) that shows the text. */
    static View row(View list, String text) {
        View[] found = new View[1];
        AppStart.waitUntil(() -> (found[0] = find(list, text)) != null);
        View v = found[0];
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Clicks after the app's guard against double taps has passed. */
    static void click(View v) {
        settle(1100);
        Finger.tap(v);
    }

    /** Opens the room's more menu (bottom bar) and taps its item. */
    static void menu(FragmentActivity a, int title) {
        LoginTestEnv.tap(a, "moreBtn");
        View menu = LiveTestEnv.view(a, "liveVoiceMoreMenuView");
        settle(300);
        AppStart.waitUntil(() -> find(menu, a.getString(title)) != null);
        clickText(menu, a.getString(title));
    }

    /** Taps the avatar of the user's chat line on the room's public screen (the anchor gets the user menu); looks back through the lines. */
    static View userMenu(FragmentActivity a, String nickname) {
        androidx.recyclerview.widget.RecyclerView screen = (androidx.recyclerview.widget.RecyclerView) LiveTestEnv.view(a, "screenViewRv");
        View[] line = new View[1];
        int[] back = {0};
        settle(1100);   // the app's guard against double taps; the line is tapped as soon as it is found, before later lines move it
        AppStart.waitUntil(() -> {
            if ((line[0] = chatLine(screen, nickname)) != null) return true;
            int n = screen.getAdapter().getItemCount();
            screen.scrollToPosition(Math.max(0, n - 1 - back[0]++ % Math.max(1, n)));
            return false;
        });
        Finger.tap(line[0].findViewById(R.id.userImg));
        return popup(a, UserHeaderClickDialog.class);
    }

    static View chatLine(View v, String nickname) {
        if (v.getId() == R.id.commentTv && ((TextView) v).getText().toString().startsWith(nickname)
                && ((View) v.getParent()).findViewById(R.id.userImg).getVisibility() == View.VISIBLE) return (View) v.getParent();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = chatLine(((ViewGroup) v).getChildAt(i), nickname);
            if (f != null) return f;
        }
        return null;
    }

    /** Runs the main looper for a while, so answers and IM pushes that need no visible change arrive. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppStart.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Clicks the view that shows the text (or its clickable parent, as list items are). */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no '" + text + "' on screen");
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        Finger.tap(v);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits for the text on the screen or in one of the activity's dialogs, then clicks it. */
    static void tapText(FragmentActivity a, String text) {
        View[] root = new View[1];
        AppStart.waitUntil(() -> (root[0] = rootWith(a, text)) != null);
        clickText(root[0], text);
    }

    static View rootWith(FragmentActivity a, String text) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View d = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                if (find(d, text) != null) return d;
            }
        }
        View decor = a.getWindow().getDecorView();
        return find(decor, text) != null ? decor : null;
    }

    /** The text of the last toast (the app's toasts show their own text view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null || !(t.getView() instanceof TextView) ? null : ((TextView) t.getView()).getText().toString();
    }

    /** A second client: a user with a token who posts to the server and listens to IM like the app does. */
    static final class Viewer {
        final StubServer server;
        final Store.User user;
        final String token;
        private String session;
        private long since;
        final List<JSONObject> events = new ArrayList<>();

        Viewer(StubServer server, String name) {
            this.server = server;
            user = server.store.newUser(false);
            user.nickname = name;
            user.diamondBalance = 1000;
            token = server.store.issueToken(user);
        }

        /** Posts a form to the API as the app does; answers the envelope. */
        JSONObject post(String path, String... keyValues) {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            }
            return JSON.parseObject(http(path, "application/x-www-form-urlencoded", form.toString()));
        }

        /** Enters the room (the API and its IM group). */
        JSONObject enter(long roomId) {
            JSONObject r = post("room/enter", "roomId", String.valueOf(roomId));
            if (session == null) {
                JSONObject login = new JSONObject();
                login.put("user", ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(user.id)));
                login.put("sig", user.imPassword);
                session = im("login", login).getString("session");
            }
            JSONObject join = new JSONObject();
            join.put("session", session);
            join.put("group", ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(roomId)));
            im("join", join);
            return r;
        }

        /** Says something on the room's public screen (a group message, as the app's chat sends it). */
        void say(long roomId, String text) {
            JSONObject chat = new JSONObject();
            chat.put("userId", String.valueOf(roomId));
            chat.put("userType", 2);
            chat.put("sendUserId", user.id);
            chat.put("nickname", user.nickname);
            chat.put("headimgUrl", user.headimgUrl);
            chat.put("mess", text);
            JSONObject msg = new JSONObject();
            msg.put("type", 2);
            msg.put("data", Base64.getEncoder().encodeToString(chat.toJSONString().getBytes(StandardCharsets.UTF_8)));
            JSONObject send = new JSONObject();
            send.put("session", session);
            send.put("group", ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(roomId)));
            send.put("msg", msg);
            im("send", send);
        }

        /** Waits for the next room event of the type in my IM; answers its data. */
        JSONObject awaitEvent(int type) {
            JSONObject[] found = new JSONObject[1];
            AppStart.waitUntil(() -> (found[0] = event(type)) != null);
            return found[0];
        }

        JSONObject event(int type) {
            JSONObject p = new JSONObject();
            p.put("session", session);
            p.put("since", since);
            JSONObject r = im("poll", p);
            since = r.getLongValue("last");
            JSONArray list = r.getJSONArray("events");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject m = list.getJSONObject(i).getJSONObject("m");
                String text = m == null ? null : m.getString("text");   // room events come as JSON text, others as custom data
                if (text == null && m != null && m.getString("data") != null) text = new String(Base64.getDecoder().decode(m.getString("data")), StandardCharsets.UTF_8);
                if (text != null && text.startsWith("{")) events.add(JSON.parseObject(text));
            }
            for (JSONObject e : events) {
                if (e.getIntValue("type") != type) continue;
                events.remove(e);
                return JSON.parseObject(e.getString("data"));
            }
            return null;
        }

        private JSONObject im(String op, JSONObject body) {
            return JSON.parseObject(http("im/" + op, "application/json", body.toJSONString()));
        }

        private String http(String path, String type, String body) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                c.setRequestProperty("token", token + "|sign");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
