package com.live.voice_room.main.view.activity;

import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.app.Constant;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.main.view.fragment.MainRankFragment;
import com.live.voice_room.main.view.fragment.SearchTagFragment;
import com.live.voice_room.main.widget.MainRankNewView;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;
import com.privador.library.ui.common.H5Activity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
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
        Finger.type(input, query);
        Finger.pressImeKey(input);
    }

    /** The home tab's search finds a user, whose row opens his page; the search screen, opened again, lists the query in its history. */
    @Test
    public void searchFindsUserAndKeepsTheQueryInHistory() {
        String anchor = nickname(13800000001L);
        ActivityManager.getInstance().finishAllActivity();
        LoginTestEnv.loginWithPassword("13800000003", "123456");
        MainActivity main = LoginTestEnv.started(MainActivity.class).get();
        LoginTestEnv.tap(main, "searchImg");
        SearchActivity a = LoginTestEnv.started(SearchActivity.class).get();
        // Clear is hidden over the empty box; the box keeps its place when a key brings Clear back
        assertFalse(a.findViewById(R.id.delBtn).isShown());
        int[] box = new int[2], boxTyped = new int[2];
        a.findViewById(R.id.inputEt).getLocationOnScreen(box);
        // spaces alone search nothing: the results page stays hidden and no blank chip joins the history
        SearchTagFragment history = (SearchTagFragment) a.getSupportFragmentManager().findFragmentById(R.id.searchTagFragment);
        int chips = history.getList().size();
        search(a, "   ");
        a.getSupportFragmentManager().executePendingTransactions();
        AppStart.waitUntil(() -> a.findViewById(R.id.delBtn).isShown());
        a.findViewById(R.id.inputEt).getLocationOnScreen(boxTyped);
        assertArrayEquals(box, boxTyped);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.searchResultPagerFragment).isHidden());
        assertEquals(chips, history.getList().size());
        search(a, anchor);
        // the input field holds the query; a second copy is the result row
        AppStart.waitUntil(() -> AppStart.texts(a).stream().filter(anchor::equals).count() >= 2);
        assertFalse(AppStart.texts(a).contains(nickname(13800000002L)));
        android.widget.TextView name = (android.widget.TextView) AppStart.waitForView(a, "nameTv");
        assertEquals(anchor, name.getText().toString());
        ChatTestEnv.tap(name);   // the result row takes a touch on the name: the user's page opens
        ChatTestEnv.nextIntent(UserMainActivity.class);

        LoginTestEnv.tap(main, "searchImg");
        SearchActivity again = LoginTestEnv.started(SearchActivity.class).get();
        assertTrue(AppStart.texts(again).toString(), AppStart.texts(again).contains(anchor));
        // the history's heading stands above the queries
        assertTrue(AppStart.texts(again).indexOf("Search history") >= 0
                && AppStart.texts(again).indexOf("Search history") < AppStart.texts(again).indexOf(anchor));
        // the first chip is laid out at its own width, like the others, not one gap wider
        View chip = ((ViewGroup) again.findViewById(R.id.historyTag)).getChildAt(0);
        AppStart.waitUntil(() -> chip.getWidth() > 0);
        assertEquals(chip.getMeasuredWidth(), chip.getWidth());
        UserUtil.INSTANCE.logoutSuccess();
    }

    /** The full-rank page of this kind (1 charm, 2 pride...) and period (1 day, 2 week, 3 month), once it shows. */
    private static View page(FragmentManager fm, int kind, int period) {
        for (Fragment f : fm.getFragments()) {
            Bundle args = f.getArguments();
            if (f instanceof MainRankFragment && f.getView() != null && args != null
                    && args.getInt("pageType") == kind && args.getInt("dataType") == period) {
                return f.getView();
            }
            View inner = f.isAdded() ? page(f.getChildFragmentManager(), kind, period) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The podium's first name on that page. */
    private static String first(FragmentManager fm, int kind, int period) {
        View p = page(fm, kind, period);
        return p == null ? null : ((TextView) p.findViewById(R.id.tv_name1)).getText().toString();
    }

    private static String nickname(long phone) {
        return server.store.users.values().stream().filter(u -> u.phone == phone).findFirst().get().nickname;
    }

    /** The strip under the home banner opens the full ranks; each period lists its own order (the seed: Mia gained
     *  the most charm in the last day, Kai in the week, Luna in the month; Luna the most wealth in the day), and a row under
     *  the podium opens that user. */
    @Test
    public void rankStripOpensFullRanksOfEachKind() {
        Store.User zoe = server.store.newUser(false);
        zoe.nickname = "Zoe";
        zoe.addCharm(50);
        ActivityManager.getInstance().finishAllActivity();
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        MainActivity main = LoginTestEnv.started(MainActivity.class).get();
        MainRankNewView strip = main.findViewById(R.id.rankView);
        AppStart.waitUntil(() -> strip.getRealCount() == 3);
        HomeTest.tapPage(strip, 0);
        MainRankNewActivity ranks = LoginTestEnv.started(MainRankNewActivity.class).get();
        assertEquals(MainRankNewActivity.pageCharm, ranks.getIntent().getIntExtra("pageType", 0));
        FragmentManager fm = ranks.getSupportFragmentManager();
        AppStart.waitUntil(() -> nickname(13800000003L).equals(first(fm, 1, 1)));
        LoginTestEnv.tap(ranks, "weekTv");
        AppStart.waitUntil(() -> nickname(13800000002L).equals(first(fm, 1, 2)));
        LoginTestEnv.tap(ranks, "monthTv");
        AppStart.waitUntil(() -> nickname(13800000001L).equals(first(fm, 1, 3)));
        LoginTestEnv.tap(ranks, "dayTv");
        RecyclerView rest = page(fm, 1, 1).findViewById(R.id.recyclerView);
        AppStart.waitUntil(() -> rest.getChildCount() > 0);
        LoginTestEnv.tap(rest.getChildAt(0));
        assertEquals(zoe.id, LoginTestEnv.started(UserMainActivity.class).get().getIntent().getLongExtra("id", 0));
        LoginTestEnv.tap(ranks, "tv_rich_rank");
        AppStart.waitUntil(() -> nickname(13800000001L).equals(first(fm, 2, 1)));
        // the title bar's rules button opens the rules page of this pair of ranks
        LoginTestEnv.tap(((ViewGroup) ranks.findViewById(R.id.rightLinearLayout)).getChildAt(0));
        assertEquals(Constant.H5LinkUrl.INSTANCE.getRank() + 1, LoginTestEnv.started(H5Activity.class).get().getIntent().getStringExtra("url"));
        UserUtil.INSTANCE.logoutSuccess();
    }
}
