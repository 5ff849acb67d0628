package com.live.voice_room.bussness.live;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.privador.library.ActivityManager;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.live.view.dialog.PsdRoomDialog;
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTicketsDialog;
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTimeDialog;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.util.UserUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveViewerTest {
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

    /** A visitor taps a home room card, joins its IM group and RTC channel, then leaves by the close popup. */
    @Test
    public void visitorEntersRoomFromHomeListAndLeaves() {
        AppStart start = new AppStart(server);
        start.run();
        RecyclerView list = start.homeList();
        Finger.tap(list.getChildAt(0).findViewById(R.id.rootView));
        ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(live.get());

        long roomId = LiveRoomManager.Companion.getInstance().getRoomId();
        Store.Room room = server.store.rooms.get(roomId);
        assertEquals(room.roomName, LiveRoomManager.Companion.getInstance().getRoomInfo().getRoomName());
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, roomId));
        AppStart.waitUntil(() -> String.valueOf(roomId).equals(LiveTestEnv.rtcChannel()));
        assertTrue(room.inside.contains(UserUtil.getUserId()));

        Finger.tap(LiveTestEnv.view(live.get(), "closeBtn"));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Finger.tap(popup.findViewById(R.id.exitTv));
        AppStart.waitUntil(() -> !LiveTestEnv.inGroup(server, roomId));
        assertNull(LiveTestEnv.rtcChannel());
        assertTrue(live.get().isFinishing());
        assertFalse(LiveRoomManager.Companion.getInstance().isLiveRoom());
        assertFalse(room.inside.contains(UserUtil.getUserId()));
    }

    /** The anchor locks the room; PsdRoomDialog asks (its one-line box takes no line break), a wrong password shakes and clears it, the right one enters. */
    @Test
    public void lockedRoomAsksForItsPassword() {
        AppStart start = new AppStart(server);
        MainActivity main = start.run();
        Store.Room room = room(server, 1);
        call(server, room.ownerId, "room/save/pwd", "roomId", room.id, "password", "2468");
        try {
            tapRoom(start, room);
            PsdRoomDialog dialog = dialog(main, PsdRoomDialog.class);
            EditText input = dialog.requireView().findViewById(R.id.passwordEt);
            Finger.type(input, "739");
            Finger.pressImeKey(input);   // the box is one line: its key types no line break that would make 4 characters
            assertEquals("739", input.getText().toString());
            assertFalse(dialog.requireView().findViewById(R.id.determineBtn).isEnabled());
            input.setText("1357");
            tap(dialog.requireView().findViewById(R.id.determineBtn));
            AppStart.waitUntil(() -> input.getText().length() == 0);
            assertTrue(dialog.isAdded());
            assertFalse(room.inside.contains(UserUtil.getUserId()));

            input.setText("2468");
            tap(dialog.requireView().findViewById(R.id.determineBtn));
            LiveTestEnv.openLive();
            assertEquals(room.id, LiveRoomManager.Companion.getInstance().getRoomId());
            assertTrue(room.inside.contains(UserUtil.getUserId()));
        } finally {
            room.password = "";
        }
    }

    /** A ticket beyond the balance gives the server's prompt; a per-minute room shows its price, charges on entry
     *  and again each period (room/paidRoom/deduction). */
    @Test
    public void paidRoomsShowTheirPriceAndCharge() {
        AppStart start = new AppStart(server);
        MainActivity main = start.run();
        Store.User me = server.store.users.get(room(server, 0).ownerId);
        me.diamondBalance = 45;
        LoginTestEnv.loginWithPassword("13800000001", "123456");
        Store.Room timed = room(server, 1);
        Store.Room ticket = room(server, 2);
        call(server, timed.ownerId, "room/convert/room", "roomId", timed.id, "paymentMode", 2, "ticketPrice", 20, "deductTime", 1);
        call(server, ticket.ownerId, "room/convert/room", "roomId", ticket.id, "paymentMode", 1, "ticketPrice", 50);
        try {
            tapRoom(start, ticket);
            ChargeTicketsDialog tickets = dialog(main, ChargeTicketsDialog.class);
            assertTrue(((TextView) tickets.requireView().findViewById(R.id.contentTv)).getText().toString().contains("50"));
            int toasts = ShadowToast.shownToastCount();
            tap(tickets.requireView().findViewById(R.id.determineBtn));
            AppStart.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("not enough diamonds", toast());
            assertEquals(45, me.diamondBalance);

            TestScheduler clock = new TestScheduler();
            RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
            tapRoom(start, timed);
            ChargeTimeDialog time = dialog(main, ChargeTimeDialog.class);
            assertTrue(((TextView) time.requireView().findViewById(R.id.contentTv)).getText().toString().contains("20"));
            tap(time.requireView().findViewById(R.id.determineBtn));
            LiveTestEnv.openLive();
            assertEquals(25, me.diamondBalance);
            assertTrue(timed.inside.contains(me.id));
            // a second a poll, so the minute counts from whenever the room's charge timer starts
            AppStart.waitUntil(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return me.diamondBalance == 5;
            });
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
            timed.paymentMode = 0;
            ticket.paymentMode = 0;
        }
    }

    /** A swipe up enters the next room and leaves the first; when the next one has gone off air and no room
     *  is left after it, LiveListIsEmptyDialog shows. */
    @Test
    public void swipingMovesToTheNextRoom() {
        AppStart start = new AppStart(server);
        start.run();
        Store.Room first = room(server, 0);
        tapRoom(start, first);
        ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(live.get());
        ViewPager2 pager = (ViewPager2) LiveTestEnv.view(live.get(), "viewPager2");
        AppStart.waitUntil(() -> pager.getAdapter().getItemCount() == 3);
        long me = UserUtil.getUserId();
        swipeUp(pager);
        AppStart.waitUntil(() -> LiveRoomManager.Companion.getInstance().getRoomId() != first.id
                && server.store.rooms.getOrDefault(LiveRoomManager.Companion.getInstance().getRoomId(), first).inside.contains(me));
        long second = LiveRoomManager.Companion.getInstance().getRoomId();
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, second) && !LiveTestEnv.inGroup(server, first.id));
        assertFalse(first.inside.contains(me));

        AppStart.waitUntil(() -> pager.getCurrentItem() == 1 && pager.getAdapter().getItemCount() == 3);
        Store.Room next = server.store.rooms.get(com.live.voice_room.bussness.live.manager.LiveSwitchManager.Companion.getInstance()
                .getHandoverList().get(2).getRoomId());
        call(server, next.ownerId, "room/end/live", "roomId", next.id);
        try {
            swipeUp(pager);
            // the app drops the room that went off air and goes back into the second one (an exit before
            // that re-entry lands would leave this visitor counted there, in the next test's way)
            AppStart.waitUntil(() -> pager.getAdapter().getItemCount() == 2 && LiveRoomManager.Companion.getInstance().isLiveRoom()
                    && LiveRoomManager.Companion.getInstance().getRoomId() == second && server.store.rooms.get(second).inside.contains(me));
            tap(LiveTestEnv.view(live.get(), "backIndexPageBtn"));
            assertTrue(live.get().isFinishing());
        } finally {
            next.status = 0;
        }
    }

    /** A guild's video room (its card from the home list) loads its auction panel (room/find/panel/info): the
     *  anchor on the auction seat stands as the room's anchor; the video page itself is not in this commit. */
    @Test
    public void guildRoomLoadsItsPanel() {
        Store.Room room = room(server, 2);
        Store.User kai = server.store.users.get(room(server, 1).ownerId);
        room.roomType = 1;
        room.roomAttribution = 2;
        try {
            call(server, kai.id, "room/enter", "roomId", room.id);
            call(server, room.ownerId, "lianmai/voice/apply", "roomId", room.id, "lianmaiUserId", kai.id, "isManager", 1);
            AppStart start = new AppStart(server);
            start.run();
            tapRoom(start, room);
            LiveTestEnv.openLive();
            AppStart.waitUntil(() -> LiveRoomManager.Companion.getInstance().getGuildRoomInfo() != null);
            assertEquals(kai.nickname, LiveRoomManager.Companion.getInstance().getGuildRoomInfo().getPaimaiAnchorUserInfo().getNickname());
            assertEquals(kai.id, LiveRoomManager.Companion.getInstance().getCurrAnchorId());
            assertEquals(kai.nickname, LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getNickname());
            assertTrue(room.inside.contains(UserUtil.getUserId()));
        } finally {
            room.roomType = 2;
            room.roomAttribution = 1;
            room.seats.clear();
            room.inside.remove(kai.id);
        }
    }

    /** A guild's voice room opens from its home card with the guild's tabs; its gifts tab ranks who gave
     *  the guild's anchors most today. */
    @Test
    public void guildVoiceRoomRanksItsGuildsGivers() {
        Store.Room room = room(server, 2);
        Store.User kai = server.store.users.get(room(server, 1).ownerId);
        Store.Gift heart = server.store.gifts.stream().filter(g -> g.giftName.equals("Heart")).findFirst().get();
        room.roomAttribution = 2;
        try {
            call(server, kai.id, "room/enter", "roomId", room.id);
            call(server, kai.id, "gift/handsel", "receiveUserIds", room.ownerId, "giftId", heart.id, "quantity", 1, "roomId", room.id);
            AppStart start = new AppStart(server);
            start.run();
            tapRoom(start, room);
            ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();
            LiveTestEnv.closeGuide(live.get());
            tap(LiveTestEnv.view(live.get(), "consumptionRb"));
            AppStart.waitUntil(() -> AppStart.texts(LiveTestEnv.view(live.get(), "tabViewPager")).contains(kai.nickname));
            // the giver's row reads white on the room's dark purple, and three or more rows fit in the list
            View list = LiveTestEnv.view(live.get(), "refreshRv");
            View row = AnchorTestEnv.row(list, kai.nickname);
            assertEquals(0xFFFFFFFF, ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
            assertTrue(row.getHeight() + " of " + list.getHeight(), row.getHeight() * 3 <= list.getHeight());
        } finally {
            room.roomAttribution = 1;
            room.inside.remove(kai.id);
        }
    }

    /** While a logged-in viewer watches, the server keeps the valid watch time (every 300 s) and a free gift
     *  (after the activity's 180 s of watching). */
    @Test
    public void watchingAccruesValidTimeAndFreeGifts() {
        AppStart start = new AppStart(server);
        start.run();
        Store.User me = server.store.users.get(room(server, 1).ownerId);
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        int gifts = me.freeGifts;
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            tapRoom(start, room(server, 0));
            LiveTestEnv.openLive();
            AppStart.waitUntil(() -> {
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                return room(server, 0).validWatch.getOrDefault(me.id, 0L) >= 300_000L && me.freeGifts > gifts;
            });
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** A user's swipe up on the room pager: drags it by most of its height and lets go. */
    static void swipeUp(ViewPager2 pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getHeight() / 16f);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        pager.endFakeDrag();
    }

    /** The text of the app's latest toast (ToastUtils shows its text in a view of its own). */
    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        while (v instanceof android.view.ViewGroup) v = ((android.view.ViewGroup) v).getChildAt(0);
        return ((TextView) v).getText().toString();
    }

    static Store.Room room(StubServer server, int i) {
        return server.store.rooms.values().toArray(new Store.Room[0])[i];
    }

    /** Taps the home list's card of a room (its card shows "ID:" and the room number). */
    static void tapRoom(AppStart start, Store.Room room) {
        RecyclerView list = start.homeList();
        String id = "ID:" + room.roomNum;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView idTv = list.getChildAt(i).findViewById(R.id.idTv);
            if (idTv != null && id.contentEquals(idTv.getText())) {
                tap(list.getChildAt(i).findViewById(R.id.rootView));
                return;
            }
        }
        throw new AssertionError("no card of room " + room.roomNum + " in the home list");
    }

    /** Taps a view once the app's double-tap guard (700 ms of wall-clock time since any tap) has passed. */
    static void tap(View v) {
        Finger.tap(v);
    }

    /** Waits for a dialog fragment shown on an activity (under its class name, as the app shows them). */
    static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        Object[] found = new Object[1];
        try {
            AppStart.waitUntil(() -> {
                found[0] = a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
                return found[0] != null && ((DialogFragment) found[0]).getView() != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + type.getSimpleName() + " on " + a + " among " + a.getSupportFragmentManager().getFragments()
                    + "; top " + ActivityManager.getInstance().getTopActivity() + ", toast " + (ShadowToast.getLatestToast() == null ? null : toast()), e);
        }
        return type.cast(found[0]);
    }

    /** Another client's request to the server, as the user with the given id (a fresh token of theirs); returns the answer's obj. */
    static Object call(StubServer server, long as, String path, Object... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("token", server.store.issueToken(server.store.users.get(as)) + "|");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (answer.getIntValue("code") != 200 || answer.getIntValue("subCode") != 1) throw new AssertionError(path + ": " + answer);
                return answer.get("obj");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
