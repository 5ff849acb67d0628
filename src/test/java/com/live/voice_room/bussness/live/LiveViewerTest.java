package com.live.voice_room.bussness.live;

import android.view.View;


import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LiveViewerTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        LiveTestEnv.reset();
        System.clearProperty("live.server");
        server.stop();
    }

    /** Job 27 and 31: a visitor taps a home room card, joins its IM group and RTC channel, then leaves by the close popup. */
    @Test
    public void visitorEntersRoomFromHomeListAndLeaves() {
        AppStart start = new AppStart(server);
        start.run();
        RecyclerView list = start.homeList();
        list.getChildAt(0).findViewById(R.id.rootView).performClick();
        ActivityController<LiveNewActivity> live = LiveTestEnv.openLive();

        long roomId = LiveRoomManager.Companion.getInstance().getRoomId();
        Store.Room room = server.store.rooms.get(roomId);
        assertEquals(room.roomName, LiveRoomManager.Companion.getInstance().getRoomInfo().getRoomName());
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, roomId));
        AppStart.waitUntil(() -> String.valueOf(roomId).equals(LiveTestEnv.rtcChannel()));

        LiveTestEnv.view(live.get(), "closeBtn").performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.exitTv).performClick();
        AppStart.waitUntil(() -> !LiveTestEnv.inGroup(server, roomId));
        assertNull(LiveTestEnv.rtcChannel());
        assertTrue(live.get().isFinishing());
        assertFalse(LiveRoomManager.Companion.getInstance().isLiveRoom());
    }

}
