package com.live.voice_room.main.view.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.util.UserUtil;
import com.privador.library.ActivityManager;
import com.privador.library.ui.common.H5Activity;
import com.privador.library.ui.common.web.JsInterface;
import com.privador.library.widget.refresh.HRefreshRecyclerLayout;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs: login prompts, banners, the daily sign-in, followed rooms, the floating room button and web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @Before
    public void startApp() {
        LoginTestEnv.startApp(server);
        UserUtil.INSTANCE.logoutSuccess();
        UserUtil.INSTANCE.setLookLiveTimeOneMinute(0);
        ActivityManager.getInstance().finishAllActivity();
    }

    @After
    public void leaveRoom() {
        if (LiveRoomManager.Companion.getInstance().isLiveRoom()) LiveStartHelperNew.INSTANCE.userDestroyRoom(true, true);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static Store.User user(long phone) {
        return server.store.users.values().stream().filter(u -> u.phone == phone).findFirst().get();
    }

    /** A listener account (not an anchor) with phone and password 123456, logged in through the login screen; the main screen follows. */
    private static Store.User listener(long phone, ActivityController<?>[] main) {
        Store.User u = server.store.newUser(false);
        u.phone = phone;
        u.pwd = "123456";
        u.sex = 1;
        LoginTestEnv.loginWithPassword(String.valueOf(phone), "123456");
        main[0] = LoginTestEnv.started(MainActivity.class);
        return u;
    }

    static RecyclerView list(View root) {
        AppStart.waitUntil(() -> {
            RecyclerView r = root.findViewById(R.id.recyclerView);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0 && r.getChildCount() > 0;
        });
        return root.findViewById(R.id.recyclerView);
    }

    /**
     * Taps page `real` of a banner as a user does: waits while the banner turns its own pages (every 3 s) until that
     * page stands still, then taps it. (The guard's waits run the app's clock about ten times the wall clock's pace, so
     * the pages turn under swipes made between them.)
     */
    static void tapPage(Banner<?, ?> banner, int real) {
        int n = banner.getRealCount();
        boolean loop = banner.getAdapter().getItemCount() > n;
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        Finger.guard();
        AppStart.waitUntil(() -> banner.getViewPager2().getScrollState() == ViewPager2.SCROLL_STATE_IDLE
                && (loop ? (banner.getCurrentItem() - 1 + n) % n : banner.getCurrentItem()) == real
                && pages.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null
                && pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.isShown());
        banner.stop();   // as the finger's touch-down does, so no turn falls in the tap's own wait (its lift restarts it)
        Finger.tap(pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView);
    }

    private static Intent next() {
        AppStart.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A visitor's gated tab asks to log in and leads to the login screen; past 60 s of room time the room prompts with no way out. */
    @Test
    public void visitorIsPromptedToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton me = main.findViewById(R.id.myRadioButton);
        me.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        LoginTestEnv.tap(main, "toLoginBtn");
        LoginTestEnv.started(LoginMainActivity.class);
        assertFalse(me.isChecked());

        UserUtil.INSTANCE.setLookLiveTimeOneMinute(59);
        LoginTestEnv.tap(list(main.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.rootView));
        LiveNewActivity live = LoginTestEnv.started(LiveNewActivity.class).get();
        View prompt = AppStart.waitForView(live, "toLoginBtn").getRootView();   // above the room's guide, if that is in front
        assertEquals(60, UserUtil.INSTANCE.getLookLiveTimeOneMinute());
        assertFalse(prompt.findViewById(R.id.iv_close).isShown());
    }

    /** The home banners open an H5 page, an outside link, and a room (hihi:enterRoom). */
    @Test
    public void homeBannersOpenTheirLinks() {
        Store.Room room = server.store.rooms.values().iterator().next();
        Store.Banner outside = new Store.Banner();
        outside.type = 2;
        outside.sort = 1;
        outside.coverUrl = server.store.banners.get(0).coverUrl;
        outside.linkUrl = "https://example.com/promo";
        outside.transferType = 2;
        Store.Banner toRoom = new Store.Banner();
        toRoom.type = 2;
        toRoom.sort = 2;
        toRoom.coverUrl = outside.coverUrl;
        toRoom.linkUrl = "hihi:enterRoom?roomid=" + room.id;
        toRoom.transferType = 3;
        server.store.banners.add(outside);
        server.store.banners.add(toRoom);
        try {
            ActivityController<?>[] main = new ActivityController<?>[1];
            Store.User u = listener(13900000020L, main);
            Banner<?, ?> banner = main[0].get().findViewById(R.id.banner);
            AppStart.waitUntil(() -> banner.getRealCount() == 3);
            tapPage(banner, 0);
            Intent h5 = next();
            assertEquals(server.store.banners.get(0).linkUrl, h5.getStringExtra("url"));
            tapPage(banner, 1);
            assertEquals(outside.linkUrl, String.valueOf(next().getData()));
            tapPage(banner, 2);
            LoginTestEnv.started(LiveNewActivity.class);
            AppStart.waitUntil(() -> room.inside.contains(u.id));
        } finally {
            server.store.banners.remove(outside);
            server.store.banners.remove(toRoom);
        }
    }

    /** A waiting sign-in reward shows its box; a tap claims it once, the server adds the diamonds and keeps the day. */
    @Test
    public void dailySignInRewardIsClaimed() {
        ActivityController<?>[] main = new ActivityController<?>[1];
        Store.User u = listener(13900000021L, main);
        View box = AppStart.waitForView(main[0].get(), "signView");
        LoginTestEnv.tap(box);
        TextView reward = (TextView) AppStart.waitForView(main[0].get(), "tv_fun_coin");
        assertEquals(main[0].get().getString(R.string.str_fun_coin_num, "10"), reward.getText().toString());
        assertEquals(10, u.diamondBalance);
        assertEquals(Store.today(), u.lastSignDay);
    }

    /** The star opens the live rooms of the anchors I follow; a tap enters one. */
    @Test
    public void followedAnchorsRoomsOpen() {
        Store.User anchor = user(13800000002L);
        Store.Room room = server.store.roomOf(anchor);
        ActivityController<?>[] main = new ActivityController<?>[1];
        Store.User u = listener(13900000022L, main);
        u.following.add(anchor.id);
        LoginTestEnv.tap(main[0].get(), "starImg");
        AttentionLiveActivity a = LoginTestEnv.started(AttentionLiveActivity.class).get();
        AppStart.waitUntil(() -> AppStart.texts(a).contains(room.roomName));
        LoginTestEnv.tap(((HRefreshRecyclerLayout) a.findViewById(R.id.hRefreshRecycleView)).getRecyclerView().getChildAt(0));
        LoginTestEnv.started(LiveNewActivity.class);
        AppStart.waitUntil(() -> room.inside.contains(u.id));
    }

    /** After minimising a room, the floating button on the main screen goes back into it, and its delete button leaves it. */
    @Test
    public void floatingButtonReturnsToOrLeavesTheRoom() {
        ActivityController<?>[] main = new ActivityController<?>[1];
        Store.User u = listener(13900000025L, main);
        LoginTestEnv.tap(list(main[0].get().getWindow().getDecorView()).getChildAt(0).findViewById(R.id.rootView));
        ActivityController<LiveNewActivity> live = LoginTestEnv.started(LiveNewActivity.class);
        Store.Room room = server.store.rooms.get(LiveRoomManager.Companion.getInstance().getRoomId());
        AppStart.waitUntil(() -> room.inside.contains(u.id));
        main[0].pause();
        LoginTestEnv.tap(live.get(), "closeBtn");
        LoginTestEnv.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.minSizeTv));
        assertTrue(live.get().isFinishing());
        live.pause().stop().destroy();
        main[0].resume();

        View button = AppStart.waitForView(main[0].get(), "liveBtn");
        LoginTestEnv.tap(button);
        assertEquals(LiveNewActivity.class.getName(), next().getComponent().getClassName());
        LoginTestEnv.tap(main[0].get(), "delBtn");
        AppStart.waitUntil(() -> !room.inside.contains(u.id));
        assertFalse(button.isShown());
        assertFalse(LiveRoomManager.Companion.getInstance().isLiveRoom());
    }

    /** A web page calls back into the app: a profile, a room, recharge and the login page open from the main screen. */
    @Test
    public void webPageCallsBackIntoTheApp() {
        Store.User anchor = user(13800000001L);
        Store.Room room = server.store.roomOf(anchor);
        ActivityController<?>[] main = new ActivityController<?>[1];
        listener(13900000026L, main);
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("url", server.store.banners.get(0).linkUrl)).setup().get();
        JsInterface js = (JsInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("h5VShowJsObj");

        js.openUserCenter(String.valueOf(anchor.id));
        assertEquals(anchor.id, LoginTestEnv.started(UserMainActivity.class).get().getIntent().getLongExtra("id", 0));
        js.openRechargeAct();
        assertTrue(page.isFinishing());
        // the recharge screen's start empties the call's value, which the main screen's observer gets too
        LoginTestEnv.started(RechargeMasonryNewActivity.class).pause().stop().destroy();
        js.openOnlyRechargeAct();
        LoginTestEnv.started(RechargeMasonryNewActivity.class);
        js.openLoginPage();
        LoginTestEnv.started(LoginMainActivity.class);
        js.openLiveRoom(String.valueOf(room.id));
        LoginTestEnv.started(LiveNewActivity.class);
        assertNotEquals(0, LiveRoomManager.Companion.getInstance().getRoomId());
    }
}
