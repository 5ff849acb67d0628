package com.live.voice_room.bussness.live;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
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
import java.util.Set;

import io.agora.rtc.RtcEngine;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room as its anchor (jobs 37-49), from the anchor centre's start_live. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LiveAnchorTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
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
        System.clearProperty("live.server");
        server.stop();
    }

    private static Store.Room myRoom() {
        return server.store.rooms.get(LiveRoomManager.Companion.getInstance().getRoomId());
    }

    /** Job 37: the prepare screen offers the server's tags; a picked cover is uploaded and reviewed; after the countdown the room is live for everyone. */
    @Test
    public void anchorOpensOwnVoiceRoomWithTagTitleAndCover() throws IOException {
        Store.User me = AnchorTestEnv.newAnchor(server, "Nova", true);
        LiveNewActivity a = AnchorTestEnv.prepare(me);
        AnchorTestEnv.tapText(a, "Sing");
        ((EditText) LiveTestEnv.view(a, "titleEt")).setText("Nova sings");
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

    /** Job 37's real-name gate: an anchor without certification is refused and sent to certification. */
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

    /** Job 38: once in the RTC channel, the anchor pushes the room to the CDN address that the server gives. */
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
        try {
            Field f = RtcEngine.class.getDeclaredField("published");
            f.setAccessible(true);
            return (Set<String>) f.get(LiveEngine.getInstance().getMRtcEngine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Job 39: the anchor closes the room; the finish dialog shows the session's figures that the server kept (a viewer came, followed, gave). */
    @Test
    public void anchorEndsLiveAndSeesSessionFigures() throws IOException {
        LiveNewActivity a = AnchorTestEnv.openMyRoom(server);
        Store.Room room = myRoom();
        AnchorTestEnv.Viewer ann = new AnchorTestEnv.Viewer(server, "Ann");
        ann.enter(room.id);
        ann.post("attention/create", "followUserId", String.valueOf(room.ownerId));
        Store.Gift rose = server.store.gifts.get(1);
        ann.post("gift/handsel", "roomId", String.valueOf(room.id), "giftId", String.valueOf(rose.id), "quantity", "2",
                "receiveUserIds", String.valueOf(room.ownerId));

        LiveTestEnv.view(a, "closeBtn").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.exitTv).performClick();
        AppStart.waitUntil(() -> room.status == 1);
        View stats = AnchorTestEnv.popup(a, LiveAnchorFinishDialog.class);
        AppStart.waitUntil(() -> ((TextView) stats.findViewById(R.id.witchNumTv)).getText().length() > 0);
        assertEquals("2", ((TextView) stats.findViewById(R.id.witchNumTv)).getText().toString());
        assertEquals(Utils.getFormatNumber(String.valueOf(2L * rose.price)), ((TextView) stats.findViewById(R.id.currencyTv)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.attentionTv)).getText().toString());
        assertEquals(room.id, ann.awaitEvent(521).getLongValue("roomId"));
    }
}
