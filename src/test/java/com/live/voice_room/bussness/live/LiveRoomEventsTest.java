package com.live.voice_room.bussness.live;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.live.view.fragment.LiveBlackEmptyFragment;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;
import com.privador.library.ui.dialog.tips.TipsDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer;
import stubserver.Store;

import static com.live.voice_room.bussness.live.LiveViewerTest.call;
import static com.live.voice_room.bussness.live.LiveViewerTest.dialog;
import static com.live.voice_room.bussness.live.LiveViewerTest.room;
import static com.live.voice_room.bussness.live.LiveViewerTest.tap;
import static com.live.voice_room.bussness.live.LiveViewerTest.tapRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What other clients and the server do reaches a viewer in a room: notices, room events, broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveRoomEventsTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void leave() {
        LiveTestEnv.reset();
        ActivityManager.getInstance().finishAllActivity();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** In one room the owner ends the live (521: LiveAudienceFinishDialog); a viewer whom another owner has
     *  blacklisted sees LiveBlackEmptyFragment at that room's door; taken off the list, she enters, and the owner
     *  blacklists her again while the home screen lies stopped behind the room (212: out of the room, and the notice
     *  shows when home returns). */
    @Test
    public void kickBlacklistAndRoomClosedNotices() {
        AppStart start = new AppStart(server);
        MainActivity main = start.run();
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        long me = UserUtil.getUserId();
        Store.Room room = room(server, 0);
        Store.Room other = room(server, 2);
        try {
            tapRoom(start, other);
            ActivityController<LiveNewActivity> closing = LiveTestEnv.openLive();
            AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, other.id));
            pastClickGuard();
            call(server, other.ownerId, "room/end/live", "roomId", other.id);
            tap(LiveTestEnv.view(closing.get(), "backTv"));
            assertTrue(closing.get().isFinishing());
            assertFalse(LiveRoomManager.Companion.getInstance().isLiveRoom());
            assertNull(LiveTestEnv.rtcChannel());

            call(server, room.ownerId, "room/join/blacklist", "roomId", room.id, "userId", me);
            tapRoom(start, room);
            ActivityController<LiveNewActivity> black = LiveTestEnv.openLive();
            AppStart.waitUntil(() -> black.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LiveBlackEmptyFragment));
            black.get().finish();

            call(server, room.ownerId, "room/remove/blacklist", "roomId", room.id, "userId", me);
            tapRoom(start, room);
            ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
            ActivityController<?> home = mainController(start).pause().stop();   // behind the room, as the system leaves it
            AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, room.id));
            call(server, room.ownerId, "room/join/blacklist", "roomId", room.id, "userId", me);
            AppStart.waitUntil(() -> live.get().isFinishing());
            home.restart().resume().visible();
            TipsDialog notice = dialog(main, TipsDialog.class);
            assertTrue(AppStart.texts(notice.requireView()).contains(main.getString(R.string.tick_room_info)));
            tap(withText(notice.requireView(), main.getString(R.string.timepicker_finish)));
            assertFalse(room.inside.contains(me));
        } finally {
            room.blacklist.clear();
            other.status = 0;
        }
    }

    /** Another client's seat, gift and level-up, a noble's entry and opening, the server's CDN switch and rule warning
     *  reach a visitor in the room and show (the warning under its title, with no down-mic button). A level-up of a
     *  kind the app has no words for leaves the public screen going on, and a noble's opening shows its banner also
     *  when the noble's config has no icon for it. */
    @Test
    public void roomEventsReachTheViewer() {
        AppStart start = new AppStart(server);
        start.run();
        Store.Room room = room(server, 0);
        Store.User kai = server.store.users.get(room(server, 1).ownerId);
        Store.User mia = server.store.users.get(room(server, 2).ownerId);
        tapRoom(start, room);
        ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(live.get());
        AppStart.waitUntil(() -> String.valueOf(room.id).equals(LiveTestEnv.rtcChannel()));

        call(server, kai.id, "room/enter", "roomId", room.id);
        call(server, room.ownerId, "lianmai/voice/apply", "roomId", room.id, "lianmaiUserId", kai.id, "isManager", 1);
        AppStart.waitUntil(() -> AppStart.texts(live.get()).contains(kai.nickname));

        kai.wealthNum = 1800;
        List<View> shown = banners(live.get());
        // a level-up of neither charm (1) nor wealth (2): the wealth level-up after it still shows on the public screen
        JSONObject other = new JSONObject(true);
        other.put("type", 3);
        other.put("broadcastType", 1);
        other.put("userId", kai.id);
        other.put("nickname", kai.nickname);
        other.put("levelName", "Lv.1");
        push(room.id, 563, other);
        call(server, kai.id, "gift/handsel", "roomId", room.id, "giftId", server.store.gifts.get(2).id, "quantity", 1,
                "receiveUserIds", room.ownerId);
        AppStart.waitUntil(() -> AppStart.texts(live.get()).stream().anyMatch(t -> t.contains("Crown")));
        banner(shown, R.id.fl_main);   // its words leave fl_main when its slide ends (GiftNotifyView), which this wait runs through
        assertEquals("Lv.2", ((TextView) banner(shown, R.id.tv_info2)).getText().toString());
        AppStart.waitUntil(() -> AppStart.texts(live.get()).contains(kai.nickname + " reached wealth level Ω Lv.2"));

        mia.nobleType = 3;
        mia.nobleExpire = System.currentTimeMillis() + 86_400_000L;
        call(server, mia.id, "room/enter", "roomId", room.id);
        LiveTestEnv.view(live.get(), "nobleTv");
        ViewGroup notify = live.get().findViewById(R.id.notifyAnimLayout);
        AppStart.waitUntil(() -> notify.getChildCount() == 0);   // the banners before it have gone
        List<View> nobles = banners(live.get());
        // a noble's opening whose config asks for the banner and has no icon for it
        JSONObject user = new JSONObject(true);
        user.put("userId", mia.id);
        user.put("nickname", mia.nickname);
        user.put("headimgUrl", mia.headimgUrl);
        JSONObject config = new JSONObject(true);
        config.put("promotionNoticeStatus", 1);
        JSONObject opened = new JSONObject(true);
        opened.put("roomId", room.id);
        opened.put("userId", mia.id);
        opened.put("expireTime", mia.nobleExpire);
        opened.put("nobleOpenType", 1);
        opened.put("nobleType", 3);
        opened.put("nobleConfig", config);
        opened.put("userInfo", user);
        push(room.id, 560, opened);
        assertEquals(live.get().getString(R.string.noble_3) + "-" + mia.nickname + " " + live.get().getString(R.string.open_success),
                ((TextView) banner(nobles, R.id.tv_name)).getText().toString());

        server.switchCdn(room.id, 1);
        try {
            AppStart.waitUntil(() -> LiveTestEnv.rtcChannel() == null);
            assertEquals("rtmp://127.0.0.1/live/" + room.id, LiveRoomManager.Companion.getInstance().getRoomInfo().getRtmpPullStreamUrl());
        } finally {
            room.pullCdn = 0;
            room.seats.clear();
            mia.nobleType = 0;
        }

        server.warn(room.id, UserUtil.getUserId(), "spam");
        View warning = (View) LiveTestEnv.view(live.get(), "tv_content").getParent();
        assertEquals("You broke the rules: spam", ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        // the offender's warning has the dialog's title on top and no down-mic button (that is the host's)
        TextView title = warning.findViewById(R.id.tv_title);
        assertEquals(live.get().getString(R.string.str_violate_rule_notification), title.getText().toString());
        assertTrue(title.isShown() && title.getBottom() <= warning.findViewById(R.id.tv_content).getTop());
        assertFalse(warning.findViewById(R.id.tv_down_mic).isShown());
    }

    /** A big gift in another room shows as a broadcast banner; a tap on its words (and on "Enter") moves the viewer there. */
    @Test
    public void bigGiftBroadcastLeadsIntoItsRoom() {
        AppStart start = new AppStart(server);
        start.run();
        Store.Room here = room(server, 1);
        Store.Room there = room(server, 0);
        long me = UserUtil.getUserId();
        tapRoom(start, here);
        ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(live.get());
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, here.id));

        List<View> shown = banners(live.get());
        Finger.guard();
        call(server, room(server, 2).ownerId, "gift/handsel", "roomId", there.id, "giftId", server.store.gifts.get(2).id,
                "quantity", 1, "receiveUserIds", there.ownerId);
        // the banner slides by in 8 s of the app's clock, which Robolectric's frames run through at once unless they
        // wait for the clock: the tap comes within the banner's first 100 ms
        ShadowChoreographer.setPaused(true);
        try {
            View words = banner(shown, R.id.tv_broadcast1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            tap(words);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
        TipsDialog ask = dialog(live.get(), TipsDialog.class);
        tap(withText(ask.requireView(), live.get().getString(R.string.enter)));
        AppStart.waitUntil(() -> there.inside.contains(me) && !here.inside.contains(me));
        live.newIntent(nextLiveIntent());
        AppStart.waitUntil(() -> AppStart.texts(live.get()).contains(there.roomName));
        assertEquals(there.id, LiveRoomManager.Companion.getInstance().getRoomId());
    }

    /** A room event that the stand-in has no call for, sent to the room as the server sends its events (stubserver.Events;
     *  the app orders only 548 and 549 by notifyTime). */
    static void push(long roomId, int type, JSONObject data) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("userId", String.valueOf(roomId));
        m.put("userType", 2);
        m.put("notifyTitle", "");
        m.put("notifySecTitle", "");
        m.put("data", data.toJSONString());
        m.put("notifySameMark", UUID.randomUUID().toString());
        m.put("notifyTime", System.currentTimeMillis());
        for (String group : new String[]{String.valueOf(roomId), "test" + roomId}) server.im.pushGroupText(group, "topbo", m.toJSONString());
    }

    /** The controller of the MainActivity that the start opened (AppStart keeps it). */
    static ActivityController<?> mainController(AppStart start) {
        try {
            java.lang.reflect.Field f = AppStart.class.getDeclaredField("main");
            f.setAccessible(true);
            return (ActivityController<?>) f.get(start);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** LiveAudienceFinishDialog shares the taps' double-click guard (680 ms since the last accepted tap): the room
     *  closes later than that after the tap that entered it, as a user's would. */
    static void pastClickGuard() {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next LiveNewActivity start the app asks for (singleTask: the running one gets it as a new intent). */
    static Intent nextLiveIntent() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppStart.waitUntil(() -> {
            Intent next = app.peekNextStartedActivity();
            if (next != null && !LiveNewActivity.class.getName().equals(next.getComponent().getClassName())) app.getNextStartedActivity();
            return next != null && LiveNewActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return app.getNextStartedActivity();
    }

    /** The banners that the room's notify layout (NotifyAnimView) shows from now on, caught as they are added. */
    static List<View> banners(android.app.Activity a) {
        List<View> shown = new ArrayList<>();
        ViewGroup layout = a.getWindow().getDecorView().findViewById(R.id.notifyAnimLayout);
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    /** Waits for a banner with the given view in it and returns that view. The app's clock stands still meanwhile:
     *  a banner slides by in 8 s of it, which a wait that runs the clock on (100 ms a step) lets run out unseen. */
    static View banner(List<View> shown, int id) {
        View[] found = new View[1];
        long end = System.currentTimeMillis() + 120_000;
        while (shown.stream().noneMatch(b -> (found[0] = b.findViewById(id)) != null)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no banner with " + id);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return found[0];
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
