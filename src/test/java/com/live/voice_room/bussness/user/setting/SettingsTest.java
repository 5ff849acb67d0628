package com.live.voice_room.bussness.user.setting;

import android.content.Intent;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.LoginTestEnv;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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

    @AfterClass
    public static void stopServer() {
        System.clearProperty("live.server");
        server.stop();
    }

    private AboutUsActivity openAbout() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        LoginTestEnv.tap(set, "aboutBar");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(AboutUsActivity.class, i).setup().get();
    }

    @Test
    public void aboutShowsANewerReleaseOnly() {
        Store.Version current = server.store.versions.get(1);
        AboutUsActivity same = openAbout();
        AppStart.waitUntil(() -> same.getUpdate() != null);
        assertFalse(AppStart.texts(same).contains("New version " + current.version));

        current.version = "1.0.1";
        current.versionNum = 1000011;
        current.describe = "More rooms&brep;Faster login";
        AboutUsActivity newer = openAbout();
        AppStart.waitUntil(() -> AppStart.texts(newer).contains("More rooms\nFaster login"));
        assertTrue(AppStart.texts(newer).contains("New version 1.0.1"));
    }
}
