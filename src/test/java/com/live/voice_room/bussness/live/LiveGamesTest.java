package com.live.voice_room.bussness.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.features.box.view.PropPayDialog;
import com.live.voice_room.bussness.live.features.box.view.PropPayResultDialog;
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.live.features.koi.view.KoiRankView;
import com.live.voice_room.bussness.live.features.love.widget.WishingRecordView;
import com.live.voice_room.bussness.live.features.packet.BlueKtView;
import com.live.voice_room.bussness.live.features.packet.RedKtView;
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;
import com.live.voice_room.main.view.activity.SplashActivity;
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog;
import com.live.voice_room.util.UserUtil;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's games, entered as Kai (a seeded user) in Luna's room from the home list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveGamesTest {
    private static StubServer server;   // one for the class: the app's API singletons keep the first base URL
    private static Store.Room room;
    private static Store.User luna;
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
        room = server.store.rooms.values().iterator().next();
        luna = server.store.users.get(room.ownerId);
    }

    @After
    public void leave() {
        LiveTestEnv.reset();
        for (ActivityController<?> c : activities) c.destroy();   // the app's activity stack outlives a test
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** The koi draw from the room banner costs its price, its prize lands in the backpack and the rank;
     * short of diamonds, the code's recharge prompt shows, nothing is drawn, and the prompt leads to the recharge screen. */
    @Test
    public void koiDrawFromRoomBannerPaysPrizeAndRanks() {
        Activity a = enterRoom(30);
        int packed = me().pack.values().stream().mapToInt(Integer::intValue).sum();
        drawOnceAtTwentyFromBanner(a, 0);
        assertEquals(packed + 1, me().pack.values().stream().mapToInt(Integer::intValue).sum());

        tap(a, "iv_close");
        tap(a, "rankBtn");
        TextView winner = (TextView) shown(a, "tv_name", KoiRankView.class);
        assertEquals(me().nickname, winner.getText().toString());
        tap(a, "iv_ok");   // the guide that the rank opens on a first visit
        tap(a, "iv_back");
        tap(a, "again1View");
        assertTrue(LiveTestEnv.view(a, "balanceEnoughLayout").isShown());
        assertEquals(10, me().diamondBalance);
        tap(a, "goRechargeTv");
        startedIntent(RechargeMasonryNewActivity.class);
    }

    /** The Moon banner opens the koi draw on the fish pond it shows, so its draw costs the fish pond's price. */
    @Test
    public void moonBannerDrawUsesFishPond() {
        drawOnceAtTwentyFromBanner(enterRoom(30), 2);
    }

    /** Opens the koi draw from the banner's page, waits for its one-draw price of 20, draws once and sees 30 diamonds become 10. */
    private void drawOnceAtTwentyFromBanner(Activity a, int page) {
        tapPage((Banner) AppStart.waitForView(a, "bottomBanner"), page);
        TextView price = (TextView) LiveTestEnv.view(a, "againOneLabelTv");
        AppStart.waitUntil(() -> price.getText().toString().contains("20"));
        AppStart.waitUntil(() -> !a.findViewById(R.id.giftInfoFloatView).isShown());
        tap(a, "again1View");
        LiveTestEnv.view(a, "tv_info");
        assertEquals(10, me().diamondBalance);
    }

    /** A wish spends wish cards, gathers courage, and its result and record show. */
    @Test
    public void loveWishSpendsCardsAndIsRecorded() {
        Activity a = enterRoom(5000);
        me().coins = 3;
        int wishes = me().wishes.size();
        tapPage((Banner) AppStart.waitForView(a, "bottomBanner"), 1);
        TextView cards = (TextView) LiveTestEnv.view(a, "tv_my_xy_card");
        AppStart.waitUntil(() -> "3".equals(cards.getText().toString()));
        tap(a, "cons_xy1");
        LiveTestEnv.view(a, "commitTv");
        assertEquals(2, me().coins);
        assertEquals(wishes + 1, me().wishes.size());
        int won = (int) me().wishes.get(0).get("winNum");
        assertEquals(won == 1 ? 0 : 1, (int) me().courage.get(1));

        tap(a, "closeBtn");
        tap(a, "tv_play_record");
        TextView record = (TextView) shown(a, "timeTv", WishingRecordView.class);
        assertTrue(record.getText().length() > 0);
    }

    /** Short of wish cards, the wish's prompt opens the prop shop, where diamonds buy cards. */
    @Test
    public void propShopExchangesDiamondsForWishCards() {
        Activity a = enterRoom(5000);
        tapPage((Banner) AppStart.waitForView(a, "bottomBanner"), 1);
        AppStart.waitUntil(() -> ((TextView) LiveTestEnv.view(a, "tv_sel_gift_name")).getText().length() > 0);
        tap(a, "cons_xy1");
        guardBriefly();
        tap(a, "tv_confirm");
        Activity shop = started(Robolectric.buildActivity(PropsShopActivity.class, startedIntent(PropsShopActivity.class)).setup()).get();
        ((EditText) LiveTestEnv.view(shop, "edit_num")).setText("2");
        tap(shop, "tv_pay_prop");
        tap(dialogView(shop, PropPayDialog.class).findViewById(R.id.tv_confirm));
        dialogView(shop, PropPayResultDialog.class);
        assertEquals(4800, me().diamondBalance);
        assertEquals(20, me().coins);
        assertEquals(4800, UserUtil.INSTANCE.getUserMasonryBalance());
        assertEquals("Today: 98 left", ((TextView) LiveTestEnv.view(shop, "tv_today_pay_num")).getText().toString());
    }

    /** From the gift panel's red packet page, a diamond packet and a backpack-gift packet go to the host,
     * the sender paying the fee; the room hears of each. */
    @Test
    public void sendingRedPacketsFromGiftPanel() {
        Activity a = enterRoom(5000);
        long crown = server.store.gifts.get(2).id;
        me().pack.clear();
        me().pack.put(crown, 2);
        int packets = server.store.packets.size();
        openRedPacketPage(a, "tv_diamond_redpacket");
        ViewGroup steps = (ViewGroup) LiveTestEnv.view(a, "ll_diamonds");
        tap(steps.getChildAt(steps.getChildCount() - 2));   // +100
        tap(shown(a, "tv_send", BlueKtView.class));
        screenItem(a, "packetImg");
        assertEquals(5000 - 100 - 5, me().diamondBalance);

        openRedPacketPage(a, "tv_gift_redpacket");
        RecyclerView gifts = (RecyclerView) LiveTestEnv.view(a, "redGiftRecycleView");
        AppStart.waitUntil(() -> gifts.getChildCount() > 0);
        tap(gifts.getChildAt(0).findViewById(R.id.fl_live_gift2));
        tap(shown(a, "tv_send", RedKtView.class));
        AppStart.waitUntil(() -> server.store.packets.size() == packets + 2);
        assertEquals(5000 - 105 - 26, me().diamondBalance);   // the fee on a crown of 520
        assertEquals(1, (int) me().pack.get(crown));
        for (JSONObject p : server.store.packets.subList(packets, packets + 2)) assertEquals(luna.id, p.getLongValue("receiveUserId"));
    }

    /** A red packet that another user sends me shows on the packet wheel; opening it once adds its share. */
    @Test
    public void grabbingRedPacketAddsItsShareOnce() throws IOException {
        Activity a = enterRoom(5000);
        long lunaBefore = luna.diamondBalance;
        post(luna, "redPacket/handsel", "roomId=" + room.id + "&receiveUserId=" + me().id + "&type=2&diamondTotal=200&details=");
        assertEquals(lunaBefore - 200 - 10, luna.diamondBalance);   // with the 5% fee
        View wheel = LiveTestEnv.view(a, "packetWheelView");
        screenItem(a, "packetImg");
        tapPage(wheel.findViewById(R.id.banner), 0);
        AppStart.waitUntil(() -> !wheel.isShown());
        assertEquals(5200, me().diamondBalance);
        assertTrue(server.store.packets.isEmpty());
    }

    /** The anchor's new prank reaches the room; a viewer sees the prank gifts, sends the prank from the prank list, then rescues her. */
    @Test
    public void prankFromAnchorMenuThenRescue() throws IOException {
        Activity a = enterRoom(5000);
        int charm = luna.charmNum;
        long heart = server.store.gifts.get(1).id;
        post(luna, "prank/add", "giftId=" + heart + "&themeContent=Sing%20a%20song&giftQuantity=2");
        tap(screenItem(a, "iv_joke_ta"));
        tap(a, "playerBtn");   // the prank gifts: each gift's picture, name and price in its quarter-wide cell
        View players = LiveTestEnv.view(a, "playView");
        RecyclerView prankGifts = players.findViewById(R.id.giftRv);
        AppStart.waitUntil(() -> prankGifts.getChildCount() == server.store.gifts.size());
        assertTrue(AppStart.texts(prankGifts).containsAll(java.util.Arrays.asList("Rose", "Heart", "Crown", "10 diamonds")));
        assertTrue(prankGifts.getChildAt(0).findViewById(R.id.giftImg).isShown());
        tap(players.findViewById(R.id.backBtn));
        tap(a, "sendTv");
        tap(screenItem(a, "saveBtn"));
        assertEquals(4980, me().diamondBalance);
        assertEquals(charm + 20, luna.charmNum);

        RecyclerView gifts = (RecyclerView) LiveTestEnv.view(a, "saveGiftRv");
        AppStart.waitUntil(() -> gifts.getChildCount() > 0);
        tap(gifts.getChildAt(0).findViewById(R.id.sendTv));
        AppStart.waitUntil(() -> me().diamondBalance == 4979);
        assertEquals(charm + 21, luna.charmNum);
    }

    private Store.User me() {
        return server.store.users.get(UserUtil.INSTANCE.getUserId());
    }

    /** Starts the app from SplashActivity (accepting the privacy dialog of a first start), logs Kai in (with the
     * given diamonds) and taps Luna's room on the home list. */
    private Activity enterRoom(long diamonds) {
        ActivityController<SplashActivity> splash = started(Robolectric.buildActivity(SplashActivity.class).setup());
        if (UserPrivatePermissionDialog.Companion.isFirstUseApp()) Finger.tap(LiveTestEnv.view(splash.get(), "enableTv"));
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class, startedIntent(MainActivity.class)).setup()).get();
        for (Store.User u : server.store.users.values()) {
            if (u.phone == 13800000002L) {
                u.diamondBalance = diamonds;
                u.coins = 0;
            }
        }
        LoginTestEnv.loginWithPassword("13800000002", "123456");
        RecyclerView list = (RecyclerView) LiveTestEnv.view(main, "recyclerView");
        AppStart.waitUntil(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0).findViewById(R.id.rootView));
        Activity a = started(LiveTestEnv.openLive()).get();
        LiveTestEnv.closeGuide(a);
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, room.id));
        return a;
    }

    /** Waits for the app to start an activity of the type (passing over others that it started). */
    private static Intent startedIntent(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        AppStart.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    private <T extends Activity> ActivityController<T> started(ActivityController<T> c) {
        activities.add(0, c);
        return c;
    }

    private static void tap(Activity a, String idName) {
        Finger.guard();   // the view is looked up after the guard's wait, as it shows then
        tap(LiveTestEnv.view(a, idName));
    }

    /** Taps once the app's double-tap guard (1 s of wall-clock time) has passed and what came meanwhile is shown. */
    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(v);
    }

    /** Waits out the taps' guard (1.1 s) on the wall clock while the app's clock moves on by only that much, so that
     *  a prompt which closes itself after 5 s of the app's clock (ToastDialog) is still there to tap. */
    private static void guardBriefly() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** Taps the banner page of the given data position once the banner, turning by itself every 3 s, shows it. */
    private static void tapPage(Banner b, int position) {
        AppStart.waitUntil(() -> b.getRealCount() > position);
        int page = b.getAdapter().getItemCount() > b.getRealCount() ? position + 1 : position;
        RecyclerView pages = (RecyclerView) b.getViewPager2().getChildAt(0);
        View[] hit = new View[1];
        Finger.guard();
        AppStart.waitUntil(() -> {
            hit[0] = null;
            if (b.getViewPager2().getCurrentItem() != page || b.getViewPager2().getScrollState() != ViewPager2.SCROLL_STATE_IDLE) return false;
            for (int i = 0; i < pages.getChildCount(); i++) {
                if (pages.getChildAdapterPosition(pages.getChildAt(i)) == page) hit[0] = pages.getChildAt(i);
            }
            return hit[0] != null;
        });
        Finger.tap(hit[0]);
    }

    private static void openRedPacketPage(Activity a, String kind) {
        tap(a, "giftBtn");
        tap(tabTitled(LiveTestEnv.view(a, "magicIndicator"), a.getString(R.string.gift_tab_red_packet)));
        tap(a, kind);
    }

    /** The gift panel's tab with the given title. */
    private static View tabTitled(View v, String title) {
        if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = tabTitled(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A shown view with the id on the room's public screen. */
    private static View screenItem(Activity a, String idName) {
        return shown(a, idName, LivePublicScreenView.class);
    }

    /** Waits for a shown view with the id inside a view of the given type. */
    private static View shown(Activity a, String idName, Class<? extends View> within) {
        Finger.guard();   // a tap that follows finds the view as it shows after the guard's wait
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View[] hit = new View[1];
        AppStart.waitUntil(() -> (hit[0] = find(a.getWindow().getDecorView(), id, within, false)) != null);
        return hit[0];
    }

    private static View find(View v, int id, Class<? extends View> within, boolean inside) {
        if (!v.isShown()) return null;
        inside |= within.isInstance(v);
        if (inside && v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, within, inside);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View dialogView(Activity a, Class<? extends Fragment> type) {
        View[] v = new View[1];
        AppStart.waitUntil(() -> {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) v[0] = f.getView();
            }
            return v[0] != null;
        });
        return v[0];
    }

    /** Another client's request: the given user's own call to the server. */
    private void post(Store.User user, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("token", server.store.issueToken(user) + "|sign");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("\"subCode\":1"));
    }
}
