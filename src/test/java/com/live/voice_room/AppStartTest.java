/*
 * Runs the app's first start once against a stub server shared by the class, then checks that the
 * home list has one row per stored room, shows every room's name, and that no toast appeared.
 */
package com.live.voice_room;


import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.main.view.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fixed screen size decides how many home rows get laid out, and every room name must appear
 * among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    @Test
    public void firstStartAcceptsPrivacyAndShowsTheServersRooms() {
        AppStart start = new AppStart(server);
        MainActivity main = start.run();
        RecyclerView list = start.homeList();
        List<String> shown = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read, so a room beyond the
        // screen would fail the check below.
        for (int i = 0; i < list.getChildCount(); i++) AppStart.texts(list.getChildAt(i), shown);
        assertEquals(server.store.rooms.size(), list.getAdapter().getItemCount());
        for (stubserver.Store.Room r : server.store.rooms.values()) assertTrue(shown + " lacks " + r.roomName, shown.contains(r.roomName));
        // nothing along the start toasts the user (an SDK's warning about a stand-in beside it included)
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
