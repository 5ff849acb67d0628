/*
 * Checks that the ActivityManager singleton follows activities as Robolectric drives their
 * lifecycles. The most recently resumed screen is the top. finishExcludeTagetActivityUp finishes
 * the screens above a target and leaves the target as the top. finishAllActivity then finishes
 * whatever remains.
 */
package com.privador.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    public static class MainScreen extends Activity {
    }

    public static class RoomScreen extends Activity {
    }

    public static class GiftScreen extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts the library on the test application with a loopback base URL, which
        // gives ActivityManager a fresh library setup to register screens against.
        LibraryTestEnv.start("http://127.0.0.1/");
    }

    @Test
    public void stackFollowsLifecycleAndFinishesAboveTarget() {
        ActivityManager manager = ActivityManager.getInstance();
        // setup() runs create, start and resume, so the three screens become resumed in this order
        // and gift, the last one, is expected as the top.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        ActivityController<RoomScreen> room = Robolectric.buildActivity(RoomScreen.class).setup();
        ActivityController<GiftScreen> gift = Robolectric.buildActivity(GiftScreen.class).setup();
        assertSame(gift.get(), manager.getTopActivity());

        // back on a lower screen: it is the top again
        room.pause().resume();
        assertSame(room.get(), manager.getTopActivity());

        // The assertions below expect room and gift, which sit above MainScreen, to be finishing,
        // MainScreen to stay open and become the top, and RoomScreen to be gone from the manager's
        // records.
        manager.finishExcludeTagetActivityUp(MainScreen.class);
        assertTrue(room.get().isFinishing() && gift.get().isFinishing());
        assertFalse(main.get().isFinishing());
        assertSame(main.get(), manager.getTopActivity());
        assertFalse(manager.isExistActivity(RoomScreen.class));

        // Room and gift are destroyed first, so main is the only live screen left for
        // finishAllActivity to finish.
        room.destroy();
        gift.destroy();
        manager.finishAllActivity();
        assertTrue(main.get().isFinishing());
        main.destroy();
    }
}
