package com.live.voice_room.bussness.pay;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.user.MeTabEnv;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.VipVo;
import com.live.voice_room.main.view.activity.MainActivity;
import com.privador.library.ui.common.H5Activity;
import com.youth.banner.Banner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay jobs: recharging diamonds, paying from an H5 page, buying VIP; the Alipay SDK answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PayTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** Me tab, tap my diamonds: the recharge screen. */
    private static RechargeMasonryNewActivity recharge(MainActivity main) {
        MeTabEnv.meTab(main);
        LoginTestEnv.tap(AppStart.waitForView(main, "tv_diamond"));
        return LoginTestEnv.started(RechargeMasonryNewActivity.class).get();
    }

    /** Picks Alipay (the second channel) and confirms; returns the order the server then holds for me. */
    private static JSONObject payByAlipay(RechargeChannelActivity channel, Store.User me) {
        RecyclerView pays = channel.findViewById(R.id.payRv);
        AppStart.waitUntil(() -> pays.getChildCount() == 2);
        LoginTestEnv.tap(pays.getChildAt(1).findViewById(R.id.payItemLL));
        LoginTestEnv.tap(channel, "confirmBtn");
        AppStart.waitUntil(() -> !orders(me).isEmpty());
        AppStart.waitUntil(() -> LoginTestEnv.toast().equals("Payment failed"));
        List<JSONObject> orders = orders(me);
        assertEquals(1, orders.size());
        assertEquals(0, orders.get(0).getIntValue("orderStatus"));
        return orders.get(0);
    }

    private static List<JSONObject> orders(Store.User me) {
        synchronized (server.store) {
            return server.store.orders.values().stream().map(o -> (JSONObject) o)
                    .filter(o -> o.getLongValue("userId") == me.id).collect(Collectors.toList());
        }
    }

    /** A package and Alipay picked; the order is created and stays unpaid, the balance stays. */
    @Test
    public void rechargeOrderStaysUnpaid() {
        Store.User me = MeTabEnv.listener(server, 13900001602L);
        me.diamondBalance = 500;
        RechargeMasonryNewActivity recharge = recharge(MeTabEnv.logIn(server, me));
        RecyclerView packages = recharge.findViewById(R.id.recyclerView_recharge);
        AppStart.waitUntil(() -> packages.getChildCount() == 4);
        assertTrue(AppStart.texts(recharge).containsAll(List.of("500", "310", "¥ 30.00")));
        // a custom amount: its card opens the amount dialog, and the channel screen takes the amount and its diamonds
        LoginTestEnv.tap(recharge, "cardview_custom_pay");
        LoginTestEnv.type(recharge, "et_money", "12.5");
        LoginTestEnv.tap(recharge, "tv_confirm");
        assertTrue(AppStart.texts(LoginTestEnv.started(RechargeChannelActivity.class).get()).containsAll(List.of("¥12.50", "125")));

        LoginTestEnv.tap(packages.getChildAt(1));
        RechargeChannelActivity channel = LoginTestEnv.started(RechargeChannelActivity.class).get();
        assertTrue(AppStart.texts(channel).containsAll(List.of("Top up", "¥30.00", "310")));
        JSONObject order = payByAlipay(channel, me);
        assertEquals(30.0, order.getDoubleValue("money"), 0);
        assertEquals("1", order.getString("type"));
        assertEquals(500, me.diamondBalance);
    }

    /** An activity page on the recharge screen's banner asks to pay; the channel screen takes its amount and id. */
    @Test
    public void h5PagePaysThroughTheChannelScreen() throws InterruptedException {
        Store.Banner b = new Store.Banner();
        b.id = server.store.newId();
        b.type = 9;
        b.coverUrl = server.store.users.values().iterator().next().headimgUrl;
        b.linkUrl = server.baseUrl() + "upload/seed/gift-pack.html";
        server.store.banners.add(b);
        Store.User me = MeTabEnv.listener(server, 13900001603L);
        RechargeMasonryNewActivity recharge = recharge(MeTabEnv.logIn(server, me));

        Banner<?, ?> banner = recharge.findViewById(R.id.banner_view);
        AppStart.waitUntil(() -> banner.getAdapter() != null && banner.getRealCount() == 1);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        AppStart.waitUntil(() -> pages.findViewHolderForAdapterPosition(banner.getCurrentItem()) != null);
        LoginTestEnv.tap(pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView);
        H5Activity page = LoginTestEnv.started(H5Activity.class).get();
        WebView web = page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(b.linkUrl));
        // a while later the page's pay button navigates to the app's pay link (the app drops taps within 680 ms)
        Thread.sleep(1000);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hihiganyu://payment?t=1&money=12&id=88&mess=Gift%20pack");

        RechargeChannelActivity channel = LoginTestEnv.started(RechargeChannelActivity.class).get();
        assertTrue(AppStart.texts(channel).containsAll(List.of("Gift pack", "¥12.00")));
        // the page buys no diamonds, so the diamonds line says nothing
        assertEquals("", ((TextView) channel.findViewById(R.id.tv_pay_diamond)).getText().toString());
        JSONObject order = payByAlipay(channel, me);
        assertEquals(12.0, order.getDoubleValue("money"), 0);
        assertEquals("88", order.getString("adID"));
    }

    /** The VIP purchase that RechargeChannelActivity.start(vipVo) offers (nothing calls it) orders that VIP plan. */
    @Test
    public void vipOrderCarriesItsPlan() {
        Store.User me = MeTabEnv.listener(server, 13900001604L);
        MainActivity main = MeTabEnv.logIn(server, me);
        VipVo vip = new VipVo();
        vip.setId(7);
        vip.setMoneyTotal(25.0);
        vip.setDurationNum(1);
        RechargeChannelActivity.Companion.start(main, vip);
        RechargeChannelActivity channel = LoginTestEnv.started(RechargeChannelActivity.class).get();
        assertTrue(AppStart.texts(channel).stream().anyMatch(t -> t.startsWith("¥25")));
        JSONObject order = payByAlipay(channel, me);
        assertEquals(25.0, order.getDoubleValue("money"), 0);
        assertEquals("7", order.getString("vipConfigId"));
    }
}
