package com.live.voice_room.main.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.fragment.MainRankFragment;
import com.live.voice_room.main.widget.MainRankNewView;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeSearchRankTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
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
    /** The podium's first name on the full-rank page of this kind (1 charm, 2 pride...) and period (1 day, 2 week, 3 month). */
    private static String top(FragmentManager fm, int kind, int period) {
        for (Fragment f : fm.getFragments()) {
            Bundle args = f.getArguments();
            if (f instanceof MainRankFragment && f.getView() != null && args != null
                    && args.getInt("pageType") == kind && args.getInt("dataType") == period) {
                return ((TextView) f.getView().findViewById(R.id.tv_name1)).getText().toString();
            }
            String inner = f.isAdded() ? top(f.getChildFragmentManager(), kind, period) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Job 24: the strip under the home banner shows the charm and pride ranks; its charm tile opens the full ranks, each kind in its own order. */
    @Test
    public void rankStripOpensFullRanksOfEachKind() {
        Store.User charmTop = server.store.users.values().stream().filter(u -> !u.visitor)
                .max(Comparator.comparingInt((Store.User u) -> u.charmNum)).get();
        Store.User wealthTop = server.store.users.values().stream().filter(u -> !u.visitor)
                .max(Comparator.comparingInt((Store.User u) -> u.wealthNum)).get();
        ActivityManager.getInstance().finishAllActivity();
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        MainActivity main = LoginTestEnv.started(MainActivity.class).get();
        MainRankNewView strip = main.findViewById(R.id.rankView);
        AppStart.waitUntil(() -> strip.getRealCount() == 3);
        HomeTest.tapPage(strip, 0);
        MainRankNewActivity ranks = LoginTestEnv.started(MainRankNewActivity.class).get();
        assertEquals(MainRankNewActivity.pageCharm, ranks.getIntent().getIntExtra("pageType", 0));
        FragmentManager fm = ranks.getSupportFragmentManager();
        AppStart.waitUntil(() -> charmTop.nickname.equals(top(fm, 1, 1)));
        LoginTestEnv.tap(ranks, "weekTv");
        AppStart.waitUntil(() -> charmTop.nickname.equals(top(fm, 1, 2)));
        LoginTestEnv.tap(ranks, "tv_rich_rank");
        AppStart.waitUntil(() -> wealthTop.nickname.equals(top(fm, 2, 1)));
        UserUtil.INSTANCE.logoutSuccess();
    }
}
