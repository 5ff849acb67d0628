package com.live.voice_room.bussness.jpush;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity;
import com.live.voice_room.bussness.live.LiveStartConfigBuilder;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.privador.library.ActivityManager;
import com.privador.library.ui.common.H5Activity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tapped push notifications and app links, as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushLinkTest {
    private static StubServer server;
    private static Store.User kai;
    private static long kaiRoom;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
        kai = null;
        for (Store.User u : server.store.users.values()) if (u.phone == 13800000002L) kai = u;
        kaiRoom = server.store.roomOf(kai).id;
    }

    /** Leaves the room that a test entered (the room manager outlives a test). */
    @After
    public void leaveRoom() {
        if (LiveRoomManager.Companion.getInstance().isLiveRoom()) LiveStartHelperNew.INSTANCE.userDestroyRoom(true, true);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** The notification tap: JPushOpenClickActivity reads the JPush payload and hands it to the splash. */
    private static Intent tapNotification(String extras) {
        String payload = "{\"msg_id\":\"1\",\"rom_type\":0,\"n_title\":\"Voice Room\",\"n_content\":\"New\",\"n_extras\":" + extras + "}";
        assertTrue(Robolectric.buildActivity(JPushOpenClickActivity.class, new Intent().putExtra("JMessageExtra", payload)).setup().get().isFinishing());
        return ChatTestEnv.nextIntent(SplashActivity.class);
    }

    private static long roomOf(Intent live) {
        return ((LiveStartConfigBuilder) live.getSerializableExtra("liveStartConfigBuilder")).getRoomId();
    }

    /** While the app runs, a message push opens the chat with its sender, an H5 push the page, a recharge push the recharge screen, a room push the room. */
    @Test
    public void pushesOpenTheChatThePageAndRecharge() {
        ChatTestEnv.startLoggedIn(server, "13800000001");
        Robolectric.buildActivity(SplashActivity.class, tapNotification(
                "{\"linkUrl\":\"hihi:enteruserimmsg?userId=" + kai.id + "\",\"sendNickname\":\"Kai\"}")).setup();
        Intent chat = ChatTestEnv.nextIntent(ChatNewActivity.class);
        assertEquals(String.valueOf(kai.id), chat.getStringExtra("chatId"));
        assertEquals("Kai", chat.getStringExtra("chatTitle"));

        String page = server.baseUrl() + "h5/weekend";
        Robolectric.buildActivity(SplashActivity.class, tapNotification("{\"linkUrl\":\"" + page + "\"}")).setup();
        assertEquals(page, ChatTestEnv.nextIntent(H5Activity.class).getStringExtra("url"));

        Robolectric.buildActivity(SplashActivity.class, new Intent()
                .putExtra("to_recharge_masonry_new_activity", "RechargeMasonryNewActivity")).setup();
        ChatTestEnv.nextIntent(RechargeMasonryNewActivity.class);

        Robolectric.buildActivity(SplashActivity.class, tapNotification("{\"linkUrl\":\"hihi:enterRoom?roomId=" + kaiRoom + "\"}")).setup();
        assertEquals(kaiRoom, roomOf(ChatTestEnv.nextIntent(LiveNewActivity.class)));
    }

    /** A plain notification without extras still opens the app when tapped. */
    @Test
    public void aPushWithoutExtrasOpensTheApp() {
        String payload = "{\"msg_id\":\"2\",\"rom_type\":0,\"n_title\":\"Voice Room\",\"n_content\":\"New\"}";
        assertTrue(Robolectric.buildActivity(JPushOpenClickActivity.class, new Intent().putExtra("JMessageExtra", payload)).setup().get().isFinishing());
        ChatTestEnv.nextIntent(SplashActivity.class);
    }

    /** On a cold start, a room push goes through the splash and the main screen into the room. */
    @Test
    public void roomPushOnAColdStartEntersTheRoom() {
        ActivityManager.getInstance().finishAllActivity();
        Intent launch = tapNotification("{\"linkUrl\":\"hihi:enterRoom?roomId=" + kaiRoom + "\"}");
        new AppStart(server).run(launch);
        assertEquals(kaiRoom, roomOf(ChatTestEnv.nextIntent(LiveNewActivity.class)));
    }

    /** An app link as the system delivers it: the VIEW intent resolved through the package manager to its activity. */
    private static Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), to == null ? null : to.activityInfo.name);
        return view.setClassName(to.activityInfo.packageName, to.activityInfo.name);
    }

    /** An app link starts the app into a room with its activity (ac=jinli: the koi draw); a user link opens the profile. */
    @Test
    public void appLinksOpenARoomWithItsActionAndAProfile() {
        ActivityManager.getInstance().finishAllActivity();
        new AppStart(server).run(link("hihi://app?linkUrl=hihi:enterRoom?roomid=" + kaiRoom + "&ac=jinli"));
        Intent live = ChatTestEnv.nextIntent(LiveNewActivity.class);
        assertEquals(kaiRoom, roomOf(live));
        assertEquals(2, ((LiveStartConfigBuilder) live.getSerializableExtra("liveStartConfigBuilder")).getAction());

        ChatTestEnv.startLoggedIn(server, "13800000001");
        Robolectric.buildActivity(SplashActivity.class, link("hihi://app?linkUrl=hihi:enterUser?userId=" + kai.id)).setup();
        assertEquals(kai.id, ChatTestEnv.nextIntent(UserMainActivity.class).getLongExtra("id", 0));
    }
}
