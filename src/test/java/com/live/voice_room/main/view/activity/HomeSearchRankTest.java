package com.live.voice_room.main.view.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.live.voice_room.AppStart;
import com.live.voice_room.bussness.login.LoginTestEnv;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Comparator;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class HomeSearchRankTest {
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

    private static void search(SearchActivity a, String query) {
        EditText input = (EditText) AppStart.waitForView(a, "inputEt");
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsUserAndKeepsTheQueryInHistory() {
        Store.User anchor = server.store.users.values().stream().filter(u -> u.phone == 13800000001L).findFirst().get();
        Store.User other = server.store.users.values().stream().filter(u -> u.phone == 13800000002L).findFirst().get();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(a, anchor.nickname);
        // the input field holds the query; a second copy is the result row
        AppStart.waitUntil(() -> AppStart.texts(a).stream().filter(anchor.nickname::equals).count() >= 2);
        assertFalse(AppStart.texts(a).contains(other.nickname));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(AppStart.texts(again).toString(), AppStart.texts(again).contains(anchor.nickname));
    }

    @Test
    public void charmRankShowsTheTopUserFirst() {
        Store.User top = server.store.users.values().stream().filter(u -> !u.visitor)
                .max(Comparator.comparingInt((Store.User u) -> u.charmNum)).get();
        MainRankNewActivity a = Robolectric.buildActivity(MainRankNewActivity.class,
                new Intent().putExtra("pageType", MainRankNewActivity.pageCharm)).setup().get();
        AppStart.waitUntil(() -> top.nickname.equals(((TextView) AppStart.waitForView(a, "tv_name1")).getText().toString()));
    }
}
