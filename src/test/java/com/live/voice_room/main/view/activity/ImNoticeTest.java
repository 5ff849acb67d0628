package com.live.voice_room.main.view.activity;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.login.activity.LoginMainActivity;
import com.live.voice_room.bussness.risk.BannedManager;
import com.live.voice_room.bussness.user.MeTabEnv;
import com.live.voice_room.common.widget.redname.RedNameTextView;
import com.live.voice_room.util.UserUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdminApis;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account-level IM notices that the server sends, as the main screen takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ImNoticeTest {
    private static StubServer server;
    private static AdminApis admin;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
        admin = new AdminApis(server);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** A registered user of its own for each test (phone and password login). */
    private static Store.User user(long phone, String name) {
        Store.User u = ChatTestEnv.newUser(server, name);
        u.phone = phone;
        u.pwd = "123456";
        u.sex = 1;  // a finished registration (gender chosen)
        u.age = 25;
        return u;
    }

    /** 217 air recharge, 251/252 pretty number given and expired, 240 wealth level-up: the stored user follows. */
    @Test
    public void rechargePrettyNumberAndLevelUpReachTheUser() throws Exception {
        Store.User u = user(13900000001L, "Nora");
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13900000001");
        admin.airRecharge(u.id, 300);
        AppStart.waitUntil(() -> UserUtil.INSTANCE.getUserMasonryBalance() == 300);
        admin.prettyNumber(u.id, 888888, "liang/888888.png");
        AppStart.waitUntil(() -> UserUtil.INSTANCE.getNumId() == 888888);
        // the Me tab reloads my profile (user/get): the name stays red
        MeTabEnv.meTab(main);
        RedNameTextView id = main.findViewById(R.id.user_id);
        AppStart.waitUntil(() -> id.getText().toString().contains("888888"));
        assertEquals("liang/888888.png", UserUtil.INSTANCE.getRedNameIcon());
        assertEquals(main.getColor(R.color.color_feature_3), id.getCurrentTextColor());
        admin.prettyNumberExpired(u.id);
        AppStart.waitUntil(() -> UserUtil.INSTANCE.getNumId() == u.numId && u.numId != 888888);

        Store.Gift gift = server.store.gifts.get(server.store.gifts.size() - 1);
        u.wealthNum = 1000 - gift.price;  // one gift short of wealth level 1
        u.diamondBalance += gift.price;
        // LevelUpDialog2 turns its light forever, which keeps the host's frames busy: no frames while it shows
        ShadowChoreographer.setPaused(true);
        ChatTestEnv.api(server, u, "gift/handsel", "receiveUserIds", "" + ChatTestEnv.newUser(server, "Otto").id,
                "giftId", "" + gift.id, "quantity", "1", "scene", "1");
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains("LV.1"));
        assertEquals(1, UserUtil.INSTANCE.getWealthLevel());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowChoreographer.setPaused(false);
    }

    /** 211: a frozen account is logged out with the rule notice; its button leads to login, which the server refuses. */
    @Test
    public void frozenAccountIsLoggedOut() throws Exception {
        Store.User u = user(13900000002L, "Pia");
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13900000002");
        admin.freeze(u.id);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(main.getString(R.string.str_account_freeze)));
        assertFalse(UserUtil.INSTANCE.isLogin());
        android.view.View ok = ChatTestEnv.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        Finger.tap(ok);
        ChatTestEnv.nextIntent(LoginMainActivity.class);
    }

    /** 215: a banned account is logged out behind the ban notice (its button closes the app, so it stays untapped). */
    @Test
    public void bannedAccountIsLoggedOut() throws Exception {
        Store.User u = user(13900000003L, "Quinn");
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13900000003");
        banFlowDone();
        admin.ban(u.id);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(main.getString(R.string.str_account_banned)));
        AppStart.waitUntil(() -> !UserUtil.INSTANCE.isLogin());
        assertTrue(u.banned);
    }

    /** 276 and 277: an IP ban, then a device ban, each logs its user out behind its own notice (whose button closes the app). */
    @Test
    public void ipAndDeviceBansLogOut() throws Exception {
        Store.User u = user(13900000005L, "Sam");
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13900000005");
        banFlowDone();
        admin.banIp(u.id);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(main.getString(R.string.str_ip_banned)));
        AppStart.waitUntil(() -> !UserUtil.INSTANCE.isLogin());

        Store.User v = user(13900000006L, "Tia");
        MainActivity again = ChatTestEnv.startLoggedIn(server, "13900000006");
        banFlowDone();
        admin.banDevice(v.id);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(again.getString(R.string.str_device_banned)));
        AppStart.waitUntil(() -> !UserUtil.INSTANCE.isLogin());
    }

    /** The ban notices' buttons (which end the process) stay untapped: the one-flow-at-a-time guard is reset as they would. */
    private static void banFlowDone() throws Exception {
        java.lang.reflect.Field f = BannedManager.class.getDeclaredField("isBanned");
        f.setAccessible(true);
        f.setBoolean(BannedManager.Companion.getInstance(), false);
    }

    /** Kicked offline: the same user logs in on a second device; this one turns visitor and says why. */
    @Test
    public void secondLoginKicksThisDeviceOffline() {
        Store.User u = user(13900000004L, "Rex");
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13900000004");
        ChatTestEnv.imLogin(server, u);
        AppStart.waitUntil(() -> ChatTestEnv.dialog().contains(main.getString(R.string.kicked_offline)));
        AppStart.waitUntil(() -> !UserUtil.INSTANCE.isLogin() && UserUtil.INSTANCE.getUserId() != u.id);
        assertNotEquals(u.id, UserUtil.INSTANCE.getUserId());
    }
}
