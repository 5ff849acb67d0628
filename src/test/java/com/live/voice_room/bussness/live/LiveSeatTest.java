package com.live.voice_room.bussness.live;

import android.Manifest;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.LiveSettingManager;
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager;
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mic-seat jobs in a voice room, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveSeatTest {
    private static StubServer server;
    private RoomJobEnv env;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        server = AppStart.startServer();
    }

    @Before
    public void newEnv() {
        env = new RoomJobEnv(server);
    }

    @After
    public void leave() {
        env.close();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * An unverified viewer asking for the mic gets the server's refusal; once verified, the bottom-bar mic
     * button queues her and the queue list cancels it; with auto-seating on she taps an empty seat and sits there
     * (every client hears it), then steps down with the same button; a finger on the boss seat's middle takes it too.
     */
    @Test
    public void viewerQueuesCancelsTakesEmptySeatAndStepsDown() {
        Store.User me = env.user("13900000001", "Rita");
        me.verifyStatus = -1;
        env.enter("13900000001");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);

        env.tap("liveVoiceLianMaiView");
        AppStart.waitUntil(() -> "real-name verification is needed to go on the mic".equals(RoomJobEnv.lastToast()));
        assertTrue(env.room.queue.isEmpty());

        me.verifyStatus = 2;
        env.tap("liveVoiceLianMaiView");
        AppStart.waitUntil(() -> env.room.queue.contains(me.id));
        anchor.await(541);
        AppStart.waitUntil(() -> linkerState() == 1);
        env.tap("liveVoiceLianMaiView");
        env.tap("liveMicroStateButton");
        AppStart.waitUntil(() -> env.room.queue.isEmpty() && linkerState() == 0);
        anchor.await(542);

        env.room.autoUser = 1;
        RoomJobEnv.tap(env.view("seat3ItemView").findViewById(R.id.noneImg));
        AppStart.waitUntil(() -> env.room.seats.containsKey(3) && linkerState() == 3);
        assertEquals(me.id, env.room.seats.get(3).userId);
        assertEquals(me.id, anchor.await(543).getJSONObject("voiceLianmaiSimple").getLongValue("userId"));
        AppStart.waitUntil(() -> AppStart.texts(env.view("seat3ItemView"), new java.util.ArrayList<>()).contains("Rita"));

        env.tap("liveVoiceLianMaiView");
        AppStart.waitUntil(() -> !env.room.seats.containsKey(3) && linkerState() == 0);
        anchor.await(544);

        // the boss seat (8) takes a finger on its middle, where its picture stands in the empty seat's place
        RoomJobEnv.tap((View) env.view("seat8ItemView").findViewById(R.id.noneImg).getParent());
        AppStart.waitUntil(() -> env.room.seats.containsKey(8) && linkerState() == 3);
        assertEquals(me.id, env.room.seats.get(8).userId);
        env.tap("liveVoiceLianMaiView");
        AppStart.waitUntil(() -> !env.room.seats.containsKey(8) && linkerState() == 0);
    }

    /** A room admin opens the mic queue from the bottom bar, seats one queued user, removes another and clears the rest. */
    @Test
    public void adminAcceptsRemovesAndClearsTheQueue() {
        Store.User me = env.user("13900000002", "Max");
        env.homeFirst().managers.add(me.id);
        env.enter("13900000002");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);
        Store.User tom = env.inside("Tom");
        Store.User ann = env.inside("Ann");
        Store.User ben = env.inside("Ben");
        env.room.queue.addAll(java.util.List.of(tom.id, ann.id, ben.id));

        env.tap("liveVoiceLianMaiView");
        RoomJobEnv.tap(env.inRow("Tom", "leftBtn"));
        AppStart.waitUntil(() -> env.room.seats.values().stream().anyMatch(seat -> seat.userId == tom.id));
        assertEquals(tom.id, anchor.await(543).getJSONObject("voiceLianmaiSimple").getLongValue("userId"));

        RoomJobEnv.tap(env.inRow("Ann", "rightBtn"));
        AppStart.waitUntil(() -> !env.room.queue.contains(ann.id));
        anchor.await(542);

        env.inRow("Ben", "rightBtn");
        env.tap("liveMicroStateButton");
        env.tapDialogButton(env.live.get().getString(R.string.timepicker_finish));
        AppStart.waitUntil(() -> env.room.queue.isEmpty());
        anchor.await(545);
    }

    /** The admin taps a seated user: mutes his mic, opens his card and the gift panel for him, then takes him off the seat. */
    @Test
    public void adminActsOnSeatedUser() {
        Store.User me = env.user("13900000003", "Zoe");
        env.homeFirst().managers.add(me.id);
        Store.User tom = env.user("13900000004", "Tim");
        Store.Room first = env.homeFirst();
        first.inside.add(tom.id);
        Store.Seat seat = new Store.Seat();
        seat.userId = tom.id;
        first.seats.put(2, seat);
        env.enter("13900000003");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);
        View head = env.view("seat2ItemView").findViewById(R.id.userHeaderImg);

        RoomJobEnv.tap(head);
        env.tapText(R.string.mute_micro);
        AppStart.waitUntil(() -> seat.mike == 0);
        assertEquals(0, anchor.await(526).getIntValue("mikeStatus"));

        RoomJobEnv.tap(head);
        env.tapText(R.string.see_person_data);
        env.view("iv_gift");
        AppStart.waitUntil(() -> AppStart.texts(env.live.get()).contains("Tim"));
        env.back();
        RoomJobEnv.tap(head);
        env.tapText(R.string.give_gift);
        env.view("tv_send");
        assertEquals(String.valueOf(tom.id), ((GiftNewDialog) env.popup()).getReceiveUserIdsAllStr());
        env.back();

        RoomJobEnv.tap(head);
        env.tapText(R.string.down_linker);
        AppStart.waitUntil(() -> !env.room.seats.containsKey(2));
        anchor.await(544);
    }

    /** An admin pulls a user who came in onto the mic from the public screen. */
    @Test
    public void adminPullsUserWhoCameInOntoMic() {
        Store.User me = env.user("13900000005", "Lou");
        env.homeFirst().managers.add(me.id);
        env.enter("13900000005");
        Store.User ivy = env.user("13900000006", "Ivy");
        RoomJobEnv.Peer other = new RoomJobEnv.Peer(server, ivy.id, env.room.id);

        other.api("room/enter", "roomId", String.valueOf(env.room.id));
        env.tapSpan("Ivy");
        env.tapText(R.string.hold_connect_linker);
        AppStart.waitUntil(() -> env.room.seats.values().stream().anyMatch(seat -> seat.userId == ivy.id));
        assertEquals(ivy.id, other.await(543).getJSONObject("voiceLianmaiSimple").getLongValue("userId"));
        AppStart.waitUntil(() -> env.live.get().getString(R.string.linker_success).equals(RoomJobEnv.lastToast()));
    }

    /** A seated user turns her mic off (the seat shows it to everyone) and on, her speaker off from the more menu (a tap outside closes it), and off the seat, on again from the bottom bar. */
    @Test
    public void seatedUserTogglesMicAndSpeaker() {
        Store.User me = env.user("13900000007", "Una");
        env.enter("13900000007");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);
        env.room.autoUser = 1;
        RoomJobEnv.tap(env.view("seat4ItemView").findViewById(R.id.noneImg));
        AppStart.waitUntil(() -> linkerState() == 3 && LiveSettingManager.Companion.getInstance().isMicroOpen());
        Store.Seat seat = env.room.seats.get(4);
        env.room.autoUser = 0;

        env.tap("audienceMicroBtn");
        AppStart.waitUntil(() -> seat.mike == 0 && !LiveSettingManager.Companion.getInstance().isMicroOpen());
        assertEquals(0, anchor.await(526).getIntValue("mikeStatus"));
        env.tap("audienceMicroBtn");
        AppStart.waitUntil(() -> seat.mike == 1 && LiveSettingManager.Companion.getInstance().isMicroOpen());

        env.tap("moreBtn");
        env.tapText(R.string.voice);
        assertTrue(LiveSettingManager.Companion.getInstance().getVideoAudienceLocalMute());
        assertEquals(env.live.get().getString(R.string.str_has_close_sound), RoomJobEnv.lastToast());
        env.tap("onTouchView");
        assertEquals(View.GONE, env.live.get().findViewById(R.id.liveVoiceMoreMenuView).getVisibility());
        env.tap("liveVoiceLianMaiView");
        AppStart.waitUntil(() -> !env.room.seats.containsKey(4) && linkerState() == 0);
        env.tap("userMuteBtn");
        assertFalse(LiveSettingManager.Companion.getInstance().getVideoAudienceLocalMute());
    }

    /** A seated user taps her own seat and sends an emoji: it shows on her seat, and the other clients get it. */
    @Test
    public void seatedUserSendsEmojiToHerSeat() {
        Store.User me = env.user("13900000008", "Eve");
        env.enter("13900000008");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);
        env.room.autoUser = 1;
        View seat5 = env.view("seat5ItemView");
        RoomJobEnv.tap(seat5.findViewById(R.id.noneImg));
        AppStart.waitUntil(() -> linkerState() == 3);
        env.room.autoUser = 0;

        RoomJobEnv.tap(seat5.findViewById(R.id.userHeaderImg));
        env.tapText("Wow");
        JSONObject emoji = anchor.awaitUserType(4);
        assertEquals(me.id, emoji.getLongValue("sendUserId"));
        assertEquals(5, emoji.getJSONObject("seat").getIntValue("endIndex"));
        assertEquals("Wow", emoji.getJSONObject("emoji").getString("name"));
        AppStart.waitUntil(() -> seat5.findViewById(R.id.animPlayView).isShown());
    }

    /** Wilhelmina, wearing the silver frame from dress up, takes seat 2 by a touch, and her seat draws the frame around her head. */
    @Test
    public void seatShowsTheFrameItsGuestWears() {
        Store.User me = env.user("13900000009", "Wilhelmina");
        me.wearing.put(1, 1L);   // the silver frame, as dress up's wear/save keeps it
        env.enter("13900000009");
        env.room.autoUser = 1;
        View seat2 = env.view("seat2ItemView");
        RoomJobEnv.tap(seat2.findViewById(R.id.noneImg));
        AppStart.waitUntil(() -> linkerState() == 3);
        env.room.autoUser = 0;
        View frame = seat2.findViewById(R.id.userHeaderImg).findViewById(R.id.iv_user_img);
        RoomJobEnv.waitUntil(frame::isShown, () -> "iv_user_img " + (frame.getVisibility() == View.VISIBLE ? "VISIBLE" : "HIDDEN"));
    }

    /**
     * A heartbeat-dating round in a guest's app: she comes in while the host's dating round is at stage 1 (the room's info gives the stage
     * and Cid as the MVP), closes the room's rules and takes seat 1 by a touch; her room follows each stage as the
     * server pushes it (549), she picks Bob on seat 5 by a touch and he picks her; when the host reveals the pair
     * (578) the pair's card shows both names and closes by a touch, and the round's end takes her off her seat and
     * Cid off the MVP card (544).
     */
    @Test
    public void seatedGuestFollowsTheDatingRoundAndPicksByTouch() {
        Store.Room first = env.homeFirst();
        int tag = first.roomTag, auto = first.autoUser;
        first.roomTag = 8;   // Dating
        first.autoUser = 1;
        Store.User bob = env.user("13900000047", "Bob");
        bob.sex = 1;
        first.inside.add(bob.id);
        Store.User cid = env.user("13900000048", "Cid");
        first.inside.add(cid.id);
        Store.Seat seat = new Store.Seat();
        seat.userId = bob.id;
        first.seats.clear();   // the guests of earlier tests leave
        first.seats.put(5, seat);
        Store.User me = env.user("13900000046", "Gia");
        String id = String.valueOf(first.id);
        RoomJobEnv.Peer host = new RoomJobEnv.Peer(server, first.ownerId, first.id);
        try {
            host.api("lianmai/heartbeat/process/update", "roomId", id, "processMark", "1");
            first.hawkers.merge(cid.id, 520L, Long::sum);   // Cid's gifts since the round began make him the MVP
            env.enter("13900000046");
            com.lxj.xpopup.core.BasePopupView rules = env.popup();   // a dating room's rules, on a first visit
            AnchorTestEnv.click(env.inPopup("iv_close"));
            AppStart.waitUntil(() -> !rules.isAttachedToWindow());
            android.widget.TextView stage = env.view("marryControlView").findViewById(R.id.titleTv);
            android.widget.TextView mvpName = env.view("marryMvpView").findViewById(R.id.userNameTv);
            assertEquals(env.live.get().getString(R.string.activity_process_1), stage.getText().toString());
            assertTrue("Cid on the MVP card", mvpName.isShown() && "Cid".contentEquals(mvpName.getText()));
            assertFalse("no result before stage 4", env.live.get().findViewById(R.id.voiceMarryResult).isShown());
            AnchorTestEnv.click(env.view("seat1ItemView").findViewById(R.id.noneImg));
            AppStart.waitUntil(() -> env.room.seats.containsKey(1) && linkerState() == 3);
            android.widget.TextView bobsBadge = env.view("seat5ItemView").findViewById(R.id.seatTv);
            host.api("lianmai/heartbeat/process/update", "roomId", id, "processMark", "2");
            String title = env.live.get().getString(R.string.activity_process_2);
            RoomJobEnv.waitUntil(() -> title.contentEquals(stage.getText()), () -> "the guest's room reads " + stage.getText());
            AppStart.waitUntil(() -> env.live.get().getString(R.string.select_ta).contentEquals(bobsBadge.getText()));

            AnchorTestEnv.click(env.view("seat5ItemView").findViewById(R.id.clickView));
            JSONObject pick = host.await(576);
            assertEquals(me.id, pick.getLongValue("userId"));
            assertEquals(5, pick.getIntValue("optSeatNum"));
            AppStart.waitUntil(() -> env.live.get().getString(R.string.selected3).contentEquals(bobsBadge.getText()));

            new RoomJobEnv.Peer(server, bob.id, first.id).api("lianmai/heartbeat/opt/user", "roomId", id, "optUserId", String.valueOf(me.id));
            host.api("lianmai/heartbeat/process/update", "roomId", id, "processMark", "3");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            host.api("lianmai/heartbeat/result/publish", "roomId", id, "puUserId", String.valueOf(me.id), "pairUserId", String.valueOf(bob.id));
            android.widget.TextView names = (android.widget.TextView) env.inPopup("tv_user_info");
            AppStart.waitUntil(() -> names.getText().toString().contains("Gia") && names.getText().toString().contains("Bob"));
            com.lxj.xpopup.core.BasePopupView card = env.popup();
            AnchorTestEnv.click(env.inPopup("tv_close"));
            AppStart.waitUntil(() -> !card.isAttachedToWindow());

            for (int mark = 4; mark <= 5; mark++) host.api("lianmai/heartbeat/process/update", "roomId", id, "processMark", String.valueOf(mark));
            AppStart.waitUntil(() -> linkerState() == 0 && env.live.get().getString(R.string.activity_not_started).contentEquals(stage.getText()));
            RoomJobEnv.waitUntil(() -> !mvpName.isShown(), () -> "the MVP card keeps " + mvpName.getText());
        } finally {
            first.roomTag = tag;
            first.autoUser = auto;
            first.seats.clear();
            first.hawkers.remove(cid.id);
            server.store.marryRounds.remove(first.id);
        }
    }

    private static int linkerState() {
        return LiveVoiceLinkerManager.Companion.getInstance().getLinkerState();
    }
}
