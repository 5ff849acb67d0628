package com.live.voice_room.bussness.live;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.data.LiveApi;
import com.live.voice_room.bussness.live.data.bean.PkMatchBean;
import com.live.voice_room.bussness.live.data.bean.PkResult;
import com.live.voice_room.bussness.live.features.beauty.manager.PhaseVideoManager;
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager;
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.live.view.dialog.AdminListDialog;
import com.live.voice_room.bussness.live.view.dialog.JoinHandsSucDialog;
import com.live.voice_room.bussness.live.view.dialog.BlackShutupDialog;
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementEditDialog;
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAutoLinkerUpdateDialog;
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceTitleEditDialog;
import com.live.voice_room.bussness.live.view.dialog.MvpInfoDialog;
import com.live.voice_room.bussness.live.view.dialog.RoomPasswordDialog;
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog;
import com.live.voice_room.bussness.live.view.dialog.WelcomeEditDialog;
import com.live.voice_room.bussness.live.view.dialog.charge_room.FreeFriendListDialog;
import com.live.voice_room.bussness.live.view.dialog.charge_room.LiveVideoOpenRoomTypeDialog;
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo;
import com.live.voice_room.bussness.live.view.dialog.finish.LiveAnchorFinishDialog;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity;
import com.live.voice_room.util.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;

import kotlin.Unit;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room as its anchor, from the anchor centre's start_live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveAnchorTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
    }

    @After
    public void leave() {
        LiveTestEnv.reset();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static Store.Room myRoom() {
        return server.store.rooms.get(LiveRoomManager.Companion.getInstance().getRoomId());
    }

    /** A new anchor's own room, gone live tagged Dating, with auto-seating on. */
    private static LiveNewActivity openDatingRoom() throws IOException {
        LiveNewActivity a = AnchorTestEnv.prepare(AnchorTestEnv.newAnchor(server, "Host", true));
        AnchorTestEnv.tapText(a, "Dating");
        AnchorTestEnv.pickCover(a);
        AnchorTestEnv.start(a);
        myRoom().autoUser = 1;
        return a;
    }

    /** Another client of this name, inside the room. */
    private static AnchorTestEnv.Viewer viewerIn(Store.Room room, String name) {
        AnchorTestEnv.Viewer viewer = new AnchorTestEnv.Viewer(server, name);
        viewer.enter(room.id);
        return viewer;
    }

    /** The prepare screen offers the server's tags; a picked cover is uploaded and reviewed; after the countdown the room is live for everyone. */
    @Test
    public void anchorOpensOwnVoiceRoomWithTagTitleAndCover() throws IOException {
        Store.User me = AnchorTestEnv.newAnchor(server, "Nova", true);
        LiveNewActivity a = AnchorTestEnv.prepare(me);
        AnchorTestEnv.tapText(a, "Sing");
        EditText title = (EditText) LiveTestEnv.view(a, "titleEt");
        Finger.type(title, "Nova sings");
        Finger.pressImeKey(title);  // one line: the keyboard's key adds no line break
        assertEquals("Nova sings", title.getText().toString());
        AnchorTestEnv.pickCover(a);
        AnchorTestEnv.start(a);

        Store.Room room = server.store.roomOf(me);
        assertEquals("Nova sings", room.roomName);
        assertEquals(1, room.roomTag);
        assertEquals(0, room.status);
        assertTrue(room.coverImg.contains("himg/img/live/"));
        assertNotNull(server.store.file(room.coverImg.substring(server.baseUrl().length())));
        assertTrue(AppStart.texts(a).toString(), AppStart.texts(a).contains("Nova sings"));
        AppStart.waitUntil(() -> String.valueOf(room.id).equals(LiveTestEnv.rtcChannel()));
        JSONObject list = new AnchorTestEnv.Viewer(server, "Ann").post("room/live/list", "page", "1", "size", "20");
        assertTrue(list.getJSONObject("obj").getJSONArray("result").toJSONString().contains("\"roomName\":\"Nova sings\""));
    }

    /** For a guild's room, the prepare screen shows one title box and a wide cover box; the room goes live under the title typed. */
    @Test
    public void guildRoomsHostGoesLiveUnderTheTitleTyped() throws IOException {
        Store.User me = AnchorTestEnv.newAnchor(server, "Rhea", true);
        Store.Guild guild = new Store.Guild();
        guild.id = server.store.newId();
        guild.guildName = "Ropewalk Players";
        guild.chairmanId = me.id;
        guild.members.add(me.id);
        server.store.guilds.put(guild.id, guild);
        Store.Room room = new Store.Room();
        room.id = server.store.newId();
        room.ownerId = me.id;
        room.status = 1;
        room.roomAttribution = 2;
        room.roomName = "Saltmarsh Lantern Hour";
        server.store.rooms.put(room.id, room);
        LiveNewActivity a = AnchorTestEnv.prepare(me);
        EditText title = a.findViewById(R.id.titleEt), guildTitle = a.findViewById(R.id.consortiaTitleEt);
        AppStart.waitUntil(() -> "Saltmarsh Lantern Hour".equals(guildTitle.getText().toString()));
        assertTrue("one title box shows", title.isShown() != guildTitle.isShown());
        View cover = a.findViewById(R.id.coverImg);
        assertTrue("a wide cover box", cover.getWidth() > cover.getHeight());
        Finger.type(title.isShown() ? title : guildTitle, "Ropewalk Guild Auction");
        AnchorTestEnv.pickCover(a, 418, 200);
        AnchorTestEnv.start(a);
        assertEquals("Ropewalk Guild Auction", room.roomName);
        assertEquals(0, room.status);
    }

    /** The prepare screen's real-name gate: an anchor without certification is refused and sent to certification. */
    @Test
    public void uncertifiedAnchorIsSentToCertification() throws IOException {
        Store.User me = AnchorTestEnv.newAnchor(server, "Uma", false);
        LiveNewActivity a = AnchorTestEnv.prepare(me);
        AnchorTestEnv.pickCover(a);
        LoginTestEnv.tap(a, "liveStartTv");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AnchorTestEnv.tapText(a, a.getString(R.string.go_authentication));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CertificationEditorActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.store.roomOf(me));
    }

    /** Once in the RTC channel, the anchor pushes the room to the CDN address that the server gives. */
    @Test
    public void anchorPushesRoomToCdn() throws Exception {
        AnchorTestEnv.openMyRoom(server);
        String url = "rtmp://127.0.0.1/live/" + myRoom().id;
        AppStart.waitUntil(() -> published().contains(url));
        assertEquals(url, CdnTranscodingManager.Companion.getInstance().getRtmpPublishUrl());
    }

    /** The stream URLs that the RTC engine stand-in publishes. */
    @SuppressWarnings("unchecked")
    private static Set<String> published() {
        return (Set<String>) rtcField(LiveEngine.getInstance().getMRtcEngine(), "published");
    }

    /** What the RTC engine stand-in keeps (it sends and plays nothing). */
    private static Object rtcField(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The anchor closes the room; the finish dialog shows the session's figures that the server kept (a viewer came, followed, gave). */
    @Test
    public void anchorEndsLiveAndSeesSessionFigures() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");
        ann.post("attention/create", "followUserId", String.valueOf(room.ownerId));
        Store.Gift rose = server.store.gifts.get(1);
        ann.post("gift/handsel", "roomId", String.valueOf(room.id), "giftId", String.valueOf(rose.id), "quantity", "2",
                "receiveUserIds", String.valueOf(room.ownerId));

        Finger.tap(LiveTestEnv.view(a, "closeBtn"));
        View close = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(a.getString(R.string.mini_size), ((TextView) close.findViewById(R.id.minSizeTv)).getText().toString());
        Finger.tap(close.findViewById(R.id.exitTv));
        AppStart.waitUntil(() -> room.status == 1);
        View stats = AnchorTestEnv.popup(a, LiveAnchorFinishDialog.class);
        AppStart.waitUntil(() -> ((TextView) stats.findViewById(R.id.witchNumTv)).getText().length() > 0);
        assertEquals("2", ((TextView) stats.findViewById(R.id.witchNumTv)).getText().toString());
        assertEquals(Utils.getFormatNumber(String.valueOf(2L * rose.price)), ((TextView) stats.findViewById(R.id.currencyTv)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.attentionTv)).getText().toString());
        assertEquals(room.id, ann.awaitEvent(521).getLongValue("roomId"));
    }

    /** The anchor edits title, announcement and welcome words; a viewer hears the texts and gets the welcome on entering. */
    @Test
    public void anchorEditsTitleAnnouncementAndWelcome() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");

        AnchorTestEnv.menu(a, R.string.title);
        View title = AnchorTestEnv.popup(a, LiveVoiceTitleEditDialog.class);
        ((EditText) title.findViewById(R.id.titleEt)).setText("Late talk");
        Finger.tap(title.findViewById(R.id.saveView));
        assertEquals("Late talk", ann.awaitEvent(547).getString("roomName"));

        LoginTestEnv.tap(a, "announcementTv");
        View notice = AnchorTestEnv.popup(a, LiveVoiceAnnouncementEditDialog.class);
        ((EditText) notice.findViewById(R.id.titleEt)).setText("Be kind");
        Finger.tap(notice.findViewById(R.id.saveView));
        assertEquals("Be kind", ann.awaitEvent(546).getString("announcement"));

        AnchorTestEnv.menu(a, R.string.str_welcome);
        View welcome = AnchorTestEnv.dialog(a, WelcomeEditDialog.class);
        AnchorTestEnv.click(welcome.findViewById(R.id.welcomeSwitch));
        AppStart.waitUntil(() -> room.welcomeStatus == 1);
        ((EditText) welcome.findViewById(R.id.edit_welcome)).setText("Hello, friend");
        AnchorTestEnv.click(welcome.findViewById(R.id.tv_save));
        AppStart.waitUntil(() -> "Hello, friend".equals(room.welcomeWords));
        JSONObject bob = new AnchorTestEnv.Viewer(server, "Bob").enter(room.id).getJSONObject("obj");
        assertEquals("Late talk", bob.getString("roomName"));
        assertEquals("Be kind", bob.getString("announcement"));
        assertEquals("Hello, friend", bob.getString("welcomeWords"));
    }

    /** The anchor locks the room with a password (a viewer then needs it) and unlocks it again. */
    @Test
    public void anchorLocksAndUnlocksRoom() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");

        AnchorTestEnv.menu(a, R.string.room_set_password);
        View pwd = AnchorTestEnv.popup(a, RoomPasswordDialog.class);
        ((EditText) pwd.findViewById(R.id.passwordEt)).setText("2468");
        Finger.tap(pwd.findViewById(R.id.determineBtn));
        assertEquals(2, ann.awaitEvent(600).getIntValue("supportScreen"));
        AnchorTestEnv.Viewer bob = new AnchorTestEnv.Viewer(server, "Bob");
        assertEquals(3, bob.post("room/enter", "roomId", String.valueOf(room.id)).getIntValue("subCode"));
        assertEquals(1, bob.post("room/enter", "roomId", String.valueOf(room.id), "password", "2468").getIntValue("subCode"));

        AnchorTestEnv.menu(a, R.string.room_unlock_password);
        AnchorTestEnv.tapText(a, a.getString(R.string.determine));
        AppStart.waitUntil(() -> room.password.isEmpty());
        assertEquals(1, new AnchorTestEnv.Viewer(server, "Cid").post("room/enter", "roomId", String.valueOf(room.id)).getIntValue("subCode"));
    }

    /** The anchor turns auto-seating off and on again in the more menu's co-host setting; the server keeps each change. */
    @Test
    public void anchorTurnsAutoSeatingOffAndOn() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        room.autoUser = 1;
        AnchorTestEnv.menu(a, R.string.room_linker_setting);
        View auto = AnchorTestEnv.popup(a, LiveVoiceAutoLinkerUpdateDialog.class).findViewById(R.id.userAutoSwitch);
        AppStart.waitUntil(((android.widget.Switch) auto)::isChecked);
        auto.setPressed(true);
        AnchorTestEnv.click(auto);
        AppStart.waitUntil(() -> room.autoUser == 0);
        AnchorTestEnv.click(auto);
        AppStart.waitUntil(() -> room.autoUser == 1);
    }

    /** The anchor resets the heart counters after a gift; the server clears them and viewers hear 559. */
    @Test
    public void anchorResetsHeartCounters() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");
        ann.post("gift/handsel", "roomId", String.valueOf(room.id), "giftId", String.valueOf(server.store.gifts.get(1).id),
                "quantity", "1", "receiveUserIds", String.valueOf(room.ownerId));
        assertFalse(room.heart.isEmpty());

        AnchorTestEnv.menu(a, R.string.count_zero);
        AnchorTestEnv.tapText(a, a.getString(R.string.ok));
        assertEquals(room.id, ann.awaitEvent(559).getLongValue("roomId"));
        assertTrue(room.heart.isEmpty());
        AppStart.waitUntil(() -> a.getString(R.string.count_zero_success).equals(AnchorTestEnv.toast()));
    }

    /** The anchor makes a viewer an admin from the public screen, and removes them in the admin list. */
    @Test
    public void anchorAppointsAndRemovesAdmin() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");
        ann.say(room.id, "hi all");

        AnchorTestEnv.clickItem(AnchorTestEnv.userMenu(a, "Ann"), a.getString(R.string.set_control));
        assertEquals(ann.user.id, ann.awaitEvent(245).getLongValue("userId"));
        assertTrue(room.managers.contains(ann.user.id));

        AnchorTestEnv.menu(a, R.string.admin);
        View list = AnchorTestEnv.popup(a, AdminListDialog.class);
        AnchorTestEnv.click(AnchorTestEnv.row(list, "Ann").findViewById(R.id.removeBtn));
        assertEquals(ann.user.id, ann.awaitEvent(246).getLongValue("userId"));
        assertTrue(room.managers.isEmpty());
    }

    /** The anchor mutes one viewer and sends another out to the blacklist; the two lists show them and lift both. */
    @Test
    public void anchorMutesAndBlacklistsThenLiftsBoth() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer bob = viewerIn(room, "Bob");
        AnchorTestEnv.Viewer cid = viewerIn(room, "Cid");
        bob.say(room.id, "hello");
        cid.say(room.id, "hey");

        AnchorTestEnv.clickItem(AnchorTestEnv.userMenu(a, "Bob"), a.getString(R.string.str_shut_up));
        assertEquals(bob.user.id, bob.awaitEvent(201).getLongValue("userId"));
        AnchorTestEnv.clickItem(AnchorTestEnv.userMenu(a, "Cid"), a.getString(R.string.please_leave));
        AnchorTestEnv.tapText(a, a.getString(R.string.ok));
        assertEquals(cid.user.id, cid.awaitEvent(212).getLongValue("userId"));
        assertEquals(9, cid.post("room/enter", "roomId", String.valueOf(room.id)).getIntValue("subCode"));

        AnchorTestEnv.menu(a, R.string.str_shut_up_or_black);
        View lists = AnchorTestEnv.dialog(a, BlackShutupDialog.class);
        removeBesideName(AnchorTestEnv.row(lists, "Bob"));
        AnchorTestEnv.click(AnchorTestEnv.row(lists, "Bob").findViewById(R.id.removeBtn));
        assertEquals(bob.user.id, bob.awaitEvent(202).getLongValue("userId"));
        AnchorTestEnv.clickText(lists, a.getString(R.string.black_list) + "(1)");
        removeBesideName(AnchorTestEnv.row(lists, "Cid"));
        AnchorTestEnv.click(AnchorTestEnv.row(lists, "Cid").findViewById(R.id.removeBtn));
        AppStart.waitUntil(() -> room.blacklist.isEmpty() && room.muted.isEmpty());
        assertEquals(1, cid.post("room/enter", "roomId", String.valueOf(room.id)).getIntValue("subCode"));
    }

    /** A row holds its user and its Remove on one line: Remove's middle lies within the name's height. */
    private static void removeBesideName(View row) {
        View remove = row.findViewById(R.id.removeBtn), name = row.findViewById(R.id.userNameTv);
        assertTrue("Remove stands beside its user's name", AppStart.middleWithin(remove, name, name));
    }

    /** The anchor plays sound effects from the sound panel; the RTC engine plays the chosen one only; a tap outside closes the panel. */
    @Test
    public void anchorPlaysSoundEffects() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        LoginTestEnv.tap(a, "musicBtn");
        View panel = LiveTestEnv.view(a, "music");
        SoundEffectDialog.SoundEffectItem dj = LiveConstance.INSTANCE.getEffectList().get(0);
        SoundEffectDialog.SoundEffectItem applause = LiveConstance.INSTANCE.getEffectList().get(2);

        AnchorTestEnv.click(AnchorTestEnv.row(panel, a.getString(dj.getSoundName())).findViewById(R.id.soundEffectPlayIv));
        assertEquals(Collections.singletonMap(dj.getSoundRawId(), dj.getSoundPath()), rtcField(rtcField(LiveEngine.getInstance().getMRtcEngine(), "effectManager"), "playing"));
        AnchorTestEnv.click(AnchorTestEnv.row(panel, a.getString(applause.getSoundName())).findViewById(R.id.soundEffectPlayIv));
        assertEquals(Collections.singletonMap(applause.getSoundRawId(), applause.getSoundPath()), rtcField(rtcField(LiveEngine.getInstance().getMRtcEngine(), "effectManager"), "playing"));
        assertTrue(applause.isSelect());
        LoginTestEnv.tap(a, "onTouchView");
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** A heartbeat-dating round in a Dating room: stages advance, the seated pick each other, the host reveals the pair by
     *  each guest's Publish word (also while a red packet waits) and sees the pair's card, the top giver is MVP, the result names the pair, the end empties the seats. */
    @Test
    public void anchorRunsHeartbeatDatingRound() throws IOException {
        LiveNewActivity a = openDatingRoom();
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = new AnchorTestEnv.Viewer(server, "Ann");
        AnchorTestEnv.Viewer bob = new AnchorTestEnv.Viewer(server, "Bob");
        AnchorTestEnv.Viewer cid = new AnchorTestEnv.Viewer(server, "Cid");
        AnchorTestEnv.Viewer dan = new AnchorTestEnv.Viewer(server, "Dan");
        ann.user.sex = 2;
        ann.user.verifyStatus = bob.user.verifyStatus = dan.user.verifyStatus = 2;   // the mic asks for the real-name check
        String id = String.valueOf(room.id);
        for (AnchorTestEnv.Viewer v : new AnchorTestEnv.Viewer[]{ann, bob, cid, dan}) v.enter(room.id);
        ann.post("lianmai/voice/apply", "roomId", id, "lianmaiUserId", String.valueOf(ann.user.id));
        for (AnchorTestEnv.Viewer v : new AnchorTestEnv.Viewer[]{bob, dan}) {
            v.post("lianmai/voice/apply", "roomId", id, "lianmaiUserId", String.valueOf(v.user.id));
            v.post("lianmai/heartbeat/seat/replace", "roomId", id, "upSeatNum", v == bob ? "5" : "8");
            assertEquals(v.user.id, cid.awaitEvent(577).getLongValue("userId"));
        }
        View control = LiveTestEnv.view(a, "controlBtn");

        AnchorTestEnv.click(control);
        assertEquals(1, cid.awaitEvent(575).getJSONObject("heartbeatProcessInfo").getIntValue("processMark"));
        cid.post("gift/handsel", "roomId", id, "giftId", String.valueOf(server.store.gifts.get(1).id), "quantity", "3",
                "receiveUserIds", String.valueOf(ann.user.id));
        AnchorTestEnv.click(control);
        AppStart.waitUntil(() -> AnchorTestEnv.find(LiveTestEnv.view(a, "marryMvpView"), "Cid") != null);
        assertEquals("1", ann.post("lianmai/heartbeat/opt/user", "roomId", id, "optUserId", String.valueOf(bob.user.id)).getString("subCode"));
        bob.post("lianmai/heartbeat/opt/user", "roomId", id, "optUserId", String.valueOf(ann.user.id));
        String picked = a.getString(R.string.selected1);
        AppStart.waitUntil(() -> ((TextView) LiveTestEnv.view(a, "seat5ItemView").findViewById(R.id.seatTv)).getText().toString().contains(picked));

        AnchorTestEnv.click(control);
        // each guest is published by a touch on his seat's Publish word: Dan first, while the rows are tall (his word
        // lowest), and as he picked no one his seat is published as it is; Ann and Bob while a red packet waits
        View seat8 = LiveTestEnv.view(a, "seat8ItemView");
        publish(seat8);
        cid.post("redPacket/handsel", "roomId", id, "receiveUserId", String.valueOf(room.ownerId), "type", "2", "diamondTotal", "200");
        AppStart.waitUntil(() -> LiveTestEnv.view(a, "packetWheelView").isShown());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        publish(LiveTestEnv.view(a, "seat1ItemView"));
        publish(LiveTestEnv.view(a, "seat5ItemView"));
        JSONObject pair = cid.awaitEvent(578);
        assertEquals(bob.user.id, pair.getLongValue("puUserId"));
        assertEquals(ann.user.id, pair.getLongValue("pairUserId"));
        View card = AnchorTestEnv.popup(a, JoinHandsSucDialog.class);   // the pair's card, closed by its Close
        TextView names = card.findViewById(R.id.tv_user_info);
        RoomJobEnv.waitUntil(() -> names.getText().toString().matches(".*Bob.*Ann.*"), () -> "the card reads " + names.getText());
        AnchorTestEnv.click(card.findViewById(R.id.tv_close));
        AppStart.waitUntil(() -> !card.isAttachedToWindow());
        View face8 = seat8.findViewById(R.id.userHeaderImg);
        boolean[] reached = {false};
        face8.setOnTouchListener((v, e) -> {
            reached[0] = true;   // the finger came down on Dan's face, not on the packet's wheel over it (his card stays shut)
            return true;
        });
        AnchorTestEnv.click(face8);
        assertTrue("nothing lies over seat 8's face", reached[0]);

        AnchorTestEnv.click(LiveTestEnv.view(a, "marryMvpView"));
        View mvp = AnchorTestEnv.popup(a, MvpInfoDialog.class);
        assertEquals("Cid", ((TextView) mvp.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(String.valueOf(3 * server.store.gifts.get(1).price), ((TextView) mvp.findViewById(R.id.tv_contribute_number)).getText().toString());
        mvp.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));   // back closes the card
        AppStart.waitUntil(() -> !mvp.isAttachedToWindow());

        AnchorTestEnv.click(LiveTestEnv.view(a, "marryMvpView").findViewById(R.id.clickView));
        AnchorTestEnv.click(control);
        View result = LiveTestEnv.view(a, "voiceMarryResult");   // the pair's names, cut to their first two letters
        RoomJobEnv.waitUntil(() -> AppStart.texts(result).containsAll(List.of("An…", "Bo…")), () -> "names " + AppStart.texts(result));
        View singles = result.findViewById(R.id.unsuccessfulRv);
        int[] at = new int[2];
        singles.getLocationInWindow(at);
        assertTrue("the singles are in sight", singles.getHeight() > 0 && at[1] + singles.getHeight() <= a.getWindow().getDecorView().getHeight());
        AnchorTestEnv.click(LiveTestEnv.view(a, "stopBtn"));   // the result's stop ends the round (the stage control hides)
        for (int stage = 2; stage <= 5; stage++) {
            assertEquals(stage, cid.awaitEvent(575).getJSONObject("heartbeatProcessInfo").getIntValue("processMark"));
        }
        // the round's end empties the seats on the server as on the host's screen, and the viewers hear each guest leave
        assertEquals(Collections.emptySet(), room.seats.keySet());
        for (AnchorTestEnv.Viewer v : new AnchorTestEnv.Viewer[]{ann, bob, dan}) {
            assertEquals(v.user.id, cid.awaitEvent(544).getJSONObject("userInfo").getLongValue("userId"));
        }
        for (int seat : new int[]{1, 5, 8}) {
            TextView name = LiveTestEnv.view(a, "seat" + seat + "ItemView").findViewById(R.id.userNameTv);
            AppStart.waitUntil(() -> a.getString(R.string.num_seat_format, seat).equals(name.getText().toString()));
            assertFalse("an emptied seat shows no badge", LiveTestEnv.view(a, "seat" + seat + "ItemView").findViewById(R.id.seatTv).isShown());
        }
    }

    /** Taps the seat's Publish word (the host's stage 3): the seat is published, the word goes. */
    private static void publish(View seat) {
        View word = seat.findViewById(R.id.publishTv);
        AnchorTestEnv.click(word);
        RoomJobEnv.waitUntil(() -> !word.isShown(), () -> "the touch on " + seat.getResources().getResourceEntryName(seat.getId()) + "'s Publish published nothing");
    }

    /** A heartbeat-dating round with three pairs (seats 1-5, 2-6, 3-8) and a single (the MVP, who picked seat 3): the stage-4 result shows them all in sight. */
    @Test
    public void anchorSeesThreePairsAndSingleInResult() throws IOException {
        LiveNewActivity a = openDatingRoom();
        Store.Room room = myRoom();
        String id = String.valueOf(room.id);
        int[] seats = {1, 5, 2, 6, 3, 8};   // each two pick each other
        String[] names = {"Anna", "Bert", "Cora", "Dirk", "Emma", "Finn"};
        AnchorTestEnv.Viewer[] guests = new AnchorTestEnv.Viewer[6];
        for (int i = 0; i < 6; i++) {
            guests[i] = viewerIn(room, names[i]);
            guests[i].user.verifyStatus = 2;
            guests[i].post("lianmai/voice/apply", "roomId", id, "lianmaiUserId", String.valueOf(guests[i].user.id), "seatNum", String.valueOf(seats[i]));
        }
        AnchorTestEnv.Viewer mvp = viewerIn(room, "V Green");
        View control = LiveTestEnv.view(a, "controlBtn");
        AnchorTestEnv.click(control);
        mvp.post("gift/handsel", "roomId", id, "giftId", String.valueOf(server.store.gifts.get(1).id), "quantity", "1", "receiveUserIds", String.valueOf(guests[0].user.id));
        AnchorTestEnv.click(control);
        AppStart.waitUntil(() -> AnchorTestEnv.find(LiveTestEnv.view(a, "marryMvpView"), "V Green") != null);
        for (int i = 0; i < 6; i++) guests[i].post("lianmai/heartbeat/opt/user", "roomId", id, "optUserId", String.valueOf(guests[i ^ 1].user.id));
        mvp.post("lianmai/heartbeat/opt/user", "roomId", id, "optUserId", String.valueOf(guests[4].user.id));
        String picked = a.getString(R.string.selected1);
        for (int seat : seats) {
            TextView badge = LiveTestEnv.view(a, "seat" + seat + "ItemView").findViewById(R.id.seatTv);
            AppStart.waitUntil(() -> badge.getText().toString().contains(picked));
        }
        AnchorTestEnv.click(control);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 6; i++) {
            publish(LiveTestEnv.view(a, "seat" + seats[i] + "ItemView"));
            if (i % 2 == 0) continue;
            View card = AnchorTestEnv.popup(a, JoinHandsSucDialog.class);   // the pair is revealed: its card, shut by Close
            AnchorTestEnv.click(card.findViewById(R.id.tv_close));
            AppStart.waitUntil(() -> !card.isAttachedToWindow());
        }
        AnchorTestEnv.click(LiveTestEnv.view(a, "marryMvpView").findViewById(R.id.clickView));
        AnchorTestEnv.click(control);
        View result = LiveTestEnv.view(a, "voiceMarryResult");   // the pairs' names cut to two letters, the single's to three
        List<String> shown = List.of("An…", "Be…", "Co…", "Di…", "Em…", "Fi…", "V G…");
        RoomJobEnv.waitUntil(() -> AppStart.texts(result).containsAll(shown), () -> "names " + AppStart.texts(result));
        for (String name : shown) {
            View v = AnchorTestEnv.find(result, name);
            assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
        }
        // each row (a pair, or the single's row beside the last pair) is one line of faces, as tall as the first pair's, so
        // the result fits under the seats (the legacy graphics' tall text lines put it lower than a phone does)
        androidx.recyclerview.widget.RecyclerView rows = result.findViewById(R.id.successRv);
        assertEquals(4, rows.getChildCount());
        for (int i = 1; i < 4; i++) assertEquals("row " + i + "'s height", rows.getChildAt(0).getHeight(), rows.getChildAt(i).getHeight());
    }

    /**
     * A live room made a ticket room with a free friend. Nothing in this code opens the paid-room dialog (its
     * opener, the video room's start, is not wired), so it is shown as that opener would: before going live, where it
     * offers the free-friend picker (the server keeps the friend), and live, where it converts the room; a stranger
     * is asked to pay and the friend enters free.
     */
    @Test
    public void anchorConvertsRoomToPaidWithFreeFriend() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        Store.User me = server.store.users.get(room.ownerId);
        AnchorTestEnv.Viewer ann = new AnchorTestEnv.Viewer(server, "Ann");
        me.friends.add(ann.user.id);
        ann.user.friends.add(me.id);

        OpenRoomTypeVo[] chosen = {null};
        LiveVideoOpenRoomTypeDialog.Companion.showDialog(a, new OpenRoomTypeVo(), false, vo -> {
            chosen[0] = vo;
            return Unit.INSTANCE;
        });
        View before = AnchorTestEnv.popup(a, LiveVideoOpenRoomTypeDialog.class);
        AnchorTestEnv.click(before.findViewById(R.id.tv_tickets_mode));
        AnchorTestEnv.click(before.findViewById(R.id.tv_free_person_num));
        View friends = AnchorTestEnv.dialog(a, FreeFriendListDialog.class);
        AnchorTestEnv.click(AnchorTestEnv.row(friends, "Ann"));
        AnchorTestEnv.click(friends.findViewById(R.id.tv_sure));
        AppStart.waitUntil(() -> room.freeUsers.contains(ann.user.id));
        AnchorTestEnv.click(before.findViewById(R.id.tv_sure));
        AppStart.waitUntil(() -> chosen[0] != null && !before.isAttachedToWindow());
        assertEquals(room.id, chosen[0].getFreeUserKey());

        LiveVideoOpenRoomTypeDialog.Companion.showDialog(a, new OpenRoomTypeVo(), true, vo -> Unit.INSTANCE);
        View d = AnchorTestEnv.popup(a, LiveVideoOpenRoomTypeDialog.class);
        AnchorTestEnv.click(d.findViewById(R.id.tv_tickets_mode));
        AnchorTestEnv.click(d.findViewById(R.id.iv_add_diamond));
        AnchorTestEnv.click(d.findViewById(R.id.tv_sure));

        AppStart.waitUntil(() -> room.paymentMode == 1 && room.ticketPrice != 0);   // the server sets the mode, then the price
        assertEquals(20, room.ticketPrice);
        String id = String.valueOf(room.id);
        assertEquals(7, new AnchorTestEnv.Viewer(server, "Bob").post("room/enter", "roomId", id).getIntValue("subCode"));
        assertEquals(1, ann.post("room/enter", "roomId", id).getIntValue("subCode"));
    }

    /** Beauty stays off (ConfigConstant): the anchor goes live on the plain RTC path, with no beauty capture or video source. */
    @Test
    public void anchorGoesLiveWithBeautyOff() throws IOException {
        AnchorTestEnv.openMyRoom(server);
        assertEquals(0, myRoom().status);
        assertNull(rtcField(LiveEngine.getInstance().getMRtcEngine(), "videoSource"));
        assertNull(PhaseVideoManager.Companion.getInstance().getMVideoManager());
        assertFalse(PhaseVideoManager.Companion.getInstance().isStartCapture());
    }

    /**
     * API only (no screen of this code opens a PK): my live room asks LiveApi's random match and is paired with
     * another live anchor who waits; a viewer's PK gift counts for my side, time-up gives me the win, the end frees both.
     */
    @Test
    public void anchorPkThroughLiveApi() throws IOException {
        AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        String id = String.valueOf(room.id);
        assertTrue(LiveAnchorPkManager.getInstance().isPkNone());
        AnchorTestEnv.Viewer bea = new AnchorTestEnv.Viewer(server, "Bea");
        bea.user.verifyStatus = 2;
        long other = bea.post("room/start/live", "roomName", "Bea sings").getJSONObject("obj").getLongValue("roomId");
        assertEquals("", bea.post("pk/random/match", "roomId", String.valueOf(other)).getJSONObject("obj").getString("targetRoomId"));

        PkMatchBean match = await(LiveApi.getInstance().pkRandomMatch(id));
        assertEquals(String.valueOf(other), match.getTargetRoomId());
        assertEquals(1, room.pkStatus);
        assertEquals(1, server.store.rooms.get(other).pkStatus);
        AnchorTestEnv.Viewer ann = viewerIn(room, "Ann");
        ann.post("gift/handsel", "roomId", id, "giftId", String.valueOf(server.store.gifts.get(1).id), "quantity", "1",
                "receiveUserIds", String.valueOf(room.ownerId), "pkMark", "1");
        PkResult result = await(LiveApi.getInstance().pkResult(id));
        assertEquals(1, result.getPkResult());
        assertEquals(server.store.gifts.get(1).price, result.getDiamondTotal());
        await(LiveApi.getInstance().pkFinish(id, String.valueOf(other)));
        assertEquals(0, room.pkStatus);
        assertEquals(0, server.store.rooms.get(other).pkStatus);
    }

    /** Subscribes as the app's screens do and waits for the answer. */
    private static <T> T await(Observable<T> call) {
        Object[] got = new Object[1];
        call.subscribe(t -> got[0] = t, e -> got[0] = e);
        AppStart.waitUntil(() -> got[0] != null);
        if (got[0] instanceof Throwable) throw new AssertionError((Throwable) got[0]);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }
}
