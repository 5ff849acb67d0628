package com.live.voice_room.bussness.live;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.ShadowEndingInterpolator;
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity;
import com.live.voice_room.bussness.user.UserTestEnv;
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.live.voice_room.bussness.chat.ChatTestEnv;
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.main.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** In-room social jobs from the program's start: chat, gifts, cards, follows, ranks, members, guards, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LiveRoomSocialTest {
    private static StubServer server;
    private RoomJobEnv env;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        server = AppStart.startServer();
    }

    @Before
    public void newEnv() {
        env = new RoomJobEnv(server);
    }

    @After
    public void leave() {
        env.close();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static Store.Gift gift(String name) {
        for (Store.Gift g : server.store.gifts) if (g.giftName.equals(name)) return g;
        throw new AssertionError("no gift " + name);
    }

    /**
     * From the bottom bar's gift button a viewer gives the anchor ten Hearts in one send and again from the
     * Combo button that takes Send's place (diamonds down, the anchor's charm and the room's ranks up, every client hears
     * one combo whose count rises, the public screen shows the send of ten and its combo of two), then a free Rose; a Crown she can no longer pay for gets the server's refusal and the recharge prompt, which leads to the
     * recharge screen.
     */
    @Test
    public void viewerGivesAnchorGiftsFromTheGiftPanel() throws InterruptedException {
        Store.User me = env.user("13900000101", "Gia");
        me.freeGifts = 10;   // a full stock: no earning countdown runs (its ticks redraw the free gift's cell)
        env.enter("13900000101");
        Store.User anchor = server.store.users.get(env.room.ownerId);
        RoomJobEnv.Peer peer = new RoomJobEnv.Peer(server, anchor.id, env.room.id);
        int charm = anchor.charmNum;
        long popu = env.room.popu.getOrDefault(anchor.id, 0L);

        env.tap("giftBtn");
        env.tapText("Heart");
        RoomJobEnv.tap(env.inPopup("tv_gift_num"));
        RoomJobEnv.tapText(env.inPopup("rv_gift_num"), "10");
        View sendBar = (View) env.inPopup("tv_send").getParent();
        RoomJobEnv.tap(env.inPopup("tv_send"));
        Thread.sleep(1100);   // a second later by the wall clock alone (waits run the app's clock on), within the combo's 3 s
        RoomJobEnv.tapText(sendBar, env.live.get().getString(R.string.batter));   // the send bar's Combo sends the ten again
        AppStart.waitUntil(() -> me.diamondBalance == 800);
        List<JSONObject> sends = new ArrayList<>();
        AppStart.waitUntil(() -> {
            for (JSONObject m : peer.received()) if (m.getIntValue("type") == 501) sends.add(JSON.parseObject(m.getString("data")));
            return sends.size() == 2;
        });
        JSONObject notice = sends.get(0);
        assertEquals("Heart", notice.getString("giftName"));
        assertEquals(me.id, notice.getLongValue("giveUserId"));
        assertEquals(notice.getString("sameBatterId"), sends.get(1).getString("sameBatterId"));   // one combo, its count rising
        assertEquals(2, sends.get(1).getIntValue("batterNum"));
        assertEquals(charm + 200, anchor.charmNum);
        assertEquals(200L, (long) env.room.hawkers.get(me.id));
        assertEquals(popu + 200, (long) env.room.popu.get(anchor.id));
        AppStart.waitUntil(() -> "800".equals(((android.widget.TextView) env.inPopup("tv_diamond")).getText().toString()));
        // the public screen's lines: a send of ten (the gift's icon stands in the line for its name), then its combo of two sends
        String combo = " X10 X2 " + env.live.get().getString(R.string.batter);
        for (String end : new String[]{" X10", combo}) {
            RoomJobEnv.waitUntil(() -> AppStart.texts(env.view("tabViewPager")).stream().anyMatch(t -> t.startsWith("Gia ") && t.endsWith(end)),
                    () -> "no gift line ending '" + end + "' among " + AppStart.texts(env.view("tabViewPager")));
        }

        env.tapText("Rose");
        RoomJobEnv.tap(env.inPopup("tv_send"));
        AppStart.waitUntil(() -> me.freeGifts == 9);
        assertEquals(800, me.diamondBalance);
        assertEquals("Rose", peer.await(501).getString("giftName"));

        me.diamondBalance = 100;
        env.tapText("Crown");
        RoomJobEnv.tap(env.inPopup("tv_send"));
        AppStart.waitUntil(() -> "not enough diamonds".equals(RoomJobEnv.lastToast()));
        assertEquals(100, me.diamondBalance);
        View recharge = env.inPopup("goRechargeTv");
        RoomJobEnv.tap(recharge);
        awaitStarted("RechargeMasonryNewActivity");
        AppStart.waitUntil(() -> !recharge.isAttachedToWindow());   // the prompt closes itself as the recharge screen opens
    }

    /** From the backpack a viewer gives a Heart she holds to a seated user, then uses a noble trial card. */
    @Test
    public void viewerGivesBackpackGiftToSeatAndUsesNobleCard() {
        Store.User me = env.user("13900000102", "Bea");
        Store.Gift card = new Store.Gift();
        card.id = server.store.newId();
        card.giftName = "Knight card";
        card.nobleType = 1;
        server.store.gifts.add(card);
        me.pack.put(gift("Heart").id, 2);
        me.pack.put(card.id, 1);
        Store.User sam = env.user("13900000103", "Sam");
        Store.Room room = env.homeFirst();
        room.inside.add(sam.id);
        Store.Seat seat = new Store.Seat();
        seat.userId = sam.id;
        room.seats.put(7, seat);
        env.enter("13900000102");
        RoomJobEnv.Peer peer = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);

        env.tap("giftBtn");
        env.tapText(env.live.get().getString(R.string.gift_tab_package));
        View pack = ((RecyclerView) ((androidx.viewpager2.widget.ViewPager2) env.view("viewpager2Gift")).getChildAt(0)).getLayoutManager().findViewByPosition(1);
        View seats = env.view("rv_mic");
        RoomJobEnv.tapText(seats, "7");
        RoomJobEnv.tapText(seats, env.live.get().getString(R.string.str_host));
        RoomJobEnv.tapText(pack, "Heart");
        RoomJobEnv.tap(env.inPopup("tv_send"));
        AppStart.waitUntil(() -> me.pack.get(gift("Heart").id) == 1);
        JSONObject notice = peer.await(501);
        assertEquals(sam.id, notice.getLongValue("receiveUserId"));

        RoomJobEnv.tapText(pack, "Knight card");
        RoomJobEnv.tap(env.inPopup("tv_send"));
        AppStart.waitUntil(() -> me.nobleType == 1);
        assertEquals(0, (int) me.pack.get(card.id));
        assertTrue(env.inDialog("Knight card").isShown());
    }

    /** A viewer follows the anchor from the title bar: the server keeps the follow, the guard button takes its place. */
    @Test
    public void viewerFollowsAnchorFromTitleBar() {
        Store.User me = env.user("13900000104", "Fay");
        env.enter("13900000104");
        RoomJobEnv.tap(env.view("attentionTv"));
        AppStart.waitUntil(() -> me.following.contains(env.room.ownerId));
        AppStart.waitUntil(() -> env.live.get().findViewById(R.id.guardTv).isShown() && !env.live.get().findViewById(R.id.attentionTv).isShown());
    }

    /** The title bar's rank opens the room ranks: the anchor leads popularity, the giver leads contribution. */
    @Test
    public void viewerSeesRoomRanksFromGifts() {
        Store.User me = env.user("13900000105", "Hal");
        Store.User kim = env.user("13900000106", "Kimi");
        env.homeFirst().inside.add(kim.id);
        env.enter("13900000105");
        new RoomJobEnv.Peer(server, kim.id, env.room.id).api("gift/handsel", "receiveUserIds", String.valueOf(env.room.ownerId),
                "giftId", String.valueOf(gift("Crown").id), "quantity", "1", "roomId", String.valueOf(env.room.id));
        assertTrue(env.room.hawkers.get(kim.id) > 0);
        String[] more = {"Ola", "Pia", "Quin", "Rue"};   // two lead, Kimi's Crown is third, Quin is the first row below the top three
        long[] given = {4_000_000, 3_000_000, 300, 200};
        for (int i = 0; i < more.length; i++) env.room.hawkers.put(env.user("1390000019" + i, more[i]).id, given[i]);

        env.tap("rankTv");
        env.inDialog(server.store.users.get(env.room.ownerId).nickname);
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.roller_rank)));
        env.inDialog("Kimi");
        View name = env.inDialog("Quin"), amount = ((View) name.getParent()).findViewById(R.id.currencyTv);
        assertTrue("her amount on her own line", AppStart.middleWithin(amount, name, name));
    }

    /** The online count opens the members tab with who is in; the noble badge opens the nobles tab with the noble inside.
     *  The noble's row opens his card, which shows his tier's noble card. */
    @Test
    public void viewerSeesMembersAndNobles() {
        Store.User me = env.user("13900000107", "Ada");
        Store.User ivo = env.user("13900000108", "Ivo");
        ivo.nobleType = 2;
        ivo.nobleExpire = System.currentTimeMillis() + 86_400_000L;
        env.homeFirst().inside.retainAll(java.util.Set.of(env.homeFirst().ownerId));
        env.homeFirst().inside.add(ivo.id);
        env.enter("13900000107");

        env.tap("peopleTotalTv");
        env.inDialog("Ivo");
        env.inDialog("Ada");
        env.backDialog();
        env.tap("ll_noble");
        View nobles = env.dialogView("nobleHandleBtn");
        while (!(nobles.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) nobles = (View) nobles.getParent();
        assertTrue(AppStart.texts(nobles, new java.util.ArrayList<>()).contains("Ivo"));
        RoomJobEnv.tapText(nobles, "Ivo");
        assertTrue(env.inPopup("iv_card").isShown());
    }

    /** A follower opens the guard tab from the title bar's guard button and buys a week: diamonds go down, she is listed.
     *  First the guard count opens the room's guards, where a touch on a guard's name opens that guard's card. */
    @Test
    public void followerBuysGuardForAnchor() {
        Store.User me = env.user("13900000109", "Gwen");
        me.following.add(env.homeFirst().ownerId);
        env.homeFirst().guards.put(env.user("13900000126", "Odile").id, System.currentTimeMillis() + 86_400_000L);
        env.enter("13900000109");

        RoomJobEnv.tap(env.view("guardTv"));
        RoomJobEnv.tap(env.dialogView("guardNumTv"));
        View[] odile = new View[1];
        AppStart.waitUntil(() -> (odile[0] = RoomJobEnv.withText(env.popup(), "Odile")) != null);
        RoomJobEnv.tap(odile[0]);
        android.widget.TextView cardName = (android.widget.TextView) env.inPopup("tv_name");
        AppStart.waitUntil(() -> "Odile".contentEquals(cardName.getText()));
        env.back();
        env.back();
        android.widget.TextView term = (android.widget.TextView) env.dialogView("tv_pay3");
        AppStart.waitUntil(() -> "2700/3 mo".equals(term.getText().toString()));   // each term says its length
        RoomJobEnv.tap(env.dialogView("fl_pay1"));
        RoomJobEnv.tap(env.dialogView("payBtn"));
        AppStart.waitUntil(() -> env.room.guards.containsKey(me.id));
        assertEquals(700, me.diamondBalance);
        AppStart.waitUntil(() -> String.valueOf(RoomJobEnv.lastToast()).startsWith(env.live.get().getString(R.string.join_guard_tips)));
    }

    /** A viewer taps the anchor's seat: her card shows the anchor's level badges; on it she follows, asks for
     *  friendship, reports, and opens the profile. */
    @Test
    public void viewerUsesAnchorCard() {
        Store.User me = env.user("13900000110", "Nia");
        env.enter("13900000110");
        long anchorId = env.room.ownerId;

        RoomJobEnv.tap(env.view("anchorItemView"));
        android.widget.TextView badges = (android.widget.TextView) env.inPopup("medalTv");
        AppStart.waitUntil(() -> badges.getText().length() > 0);
        RoomJobEnv.tap(env.inPopup("attentionTv"));
        AppStart.waitUntil(() -> me.following.contains(anchorId));
        RoomJobEnv.tap(env.inPopup("friendTv"));
        ((android.widget.EditText) env.inPopup("addFriendDefaultEt")).setText("Hi from Nia");
        RoomJobEnv.tap(env.inPopup("sendTv"));
        AppStart.waitUntil(() -> server.store.applies.stream().anyMatch(a -> a.from == me.id && a.to == anchorId && "Hi from Nia".equals(a.addWording)));

        RoomJobEnv.tap(env.inPopup("tv_report2"));
        env.tapText(R.string.report_1);
        AppStart.waitUntil(() -> server.store.reports.contains(me.id + " -> " + anchorId + ": 1"));

        RoomJobEnv.tap(env.view("anchorItemView"));
        RoomJobEnv.tap(env.inPopup("mainPagerTv"));
        awaitStarted("UserMainActivity");
    }

    /** Waits until the app starts the activity of this simple name. */
    private static void awaitStarted(String name) {
        AppStart.waitUntil(() -> {
            android.content.Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("." + name);
        });
    }

    /** Two users who are friends already (server and IM). */
    private static void befriend(Store.User a, Store.User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        server.im.addFriend("test" + a.id, "test" + b.id);
    }

    /**
     * A viewer shares the room from the bottom bar: WeChat answers as not installed, the link is copied (the
     * share counts on the server), and sent to a friend, whose client gets the room card.
     */
    @Test
    public void viewerSharesRoom() {
        Store.User me = env.user("13900000113", "Rae");
        Store.User bob = env.user("13900000114", "Bobo");
        befriend(me, bob);
        env.enter("13900000113");
        RoomJobEnv.Peer bobClient = new RoomJobEnv.Peer(server, bob.id, 0);

        env.tap("userShareBtn");
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.share_wechat)));
        AppStart.waitUntil(() -> env.live.get().getString(R.string.share_not_install_app).equals(RoomJobEnv.lastToast()));
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.share_cope_link)));
        AppStart.waitUntil(() -> env.live.get().getString(R.string.copied).equals(RoomJobEnv.lastToast()));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) env.live.get().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("share/room?roomId=" + env.room.id));
        AppStart.waitUntil(() -> server.store.shares.stream().anyMatch(x -> x.endsWith(" " + me.id)));

        env.tap("userShareBtn");
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.share_friend)));
        env.tapText("Bobo");
        JSONObject card = bobClient.awaitMessage(m -> m.getIntValue("c_type") == 1001);
        assertEquals(env.room.id, card.getJSONObject("c_data").getLongValue("roomId"));
        AppStart.waitUntil(() -> env.live.get().getString(R.string.share_success).equals(RoomJobEnv.lastToast()));
    }

    /**
     * A viewer writes on the public screen (the anchor's client gets it), then @mentions another viewer picked
     * from the person list; muted by the anchor, her next line gets the code's mute message.
     */
    @Test
    public void viewerChatsWithMentionUntilMuted() {
        Store.User me = env.user("13900000111", "Oli");
        Store.User pia = env.user("13900000112", "Pia");
        Store.User zed = env.user("13900000119", "Zed");
        env.homeFirst().inside.add(pia.id);
        env.homeFirst().inside.add(zed.id);
        env.enter("13900000111");
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.room.ownerId, env.room.id);

        env.tap("iv_say");
        ((android.widget.EditText) env.inPopup("inputEt")).setText("hello room");
        RoomJobEnv.tap(env.inPopup("sendTv"));
        assertEquals("hello room", anchor.awaitUserType(2).getString("mess"));

        env.tap("iv_say");
        android.widget.EditText input = (android.widget.EditText) env.inPopup("inputEt");
        RoomJobEnv.tap(env.inPopup("aTv"));
        android.widget.EditText key = (android.widget.EditText) env.inPopup("keyEt");
        AppStart.waitUntil(() -> RoomJobEnv.withText(env.popup(), "Zed") != null);
        Finger.type(key, "Pi");
        Finger.pressImeKey(key);   // the keyboard's search key: the list holds only those whose names match
        AppStart.waitUntil(() -> RoomJobEnv.withText(env.popup(), "Zed") == null);
        env.tapText("Pia");
        AppStart.waitUntil(() -> input.getText().toString().contains("Pia"));
        input.append("hi there");
        RoomJobEnv.tap(env.inPopup("sendTv"));
        JSONObject at = anchor.awaitUserType(6);
        assertEquals("hi there", at.getString("mess").trim());
        assertEquals(pia.id, at.getJSONArray("atUserList").getJSONObject(0).getLongValue("atUserID"));

        anchor.api("room/join/mute", "roomId", String.valueOf(env.room.id), "userId", String.valueOf(me.id));
        env.tap("iv_say");
        ((android.widget.EditText) env.inPopup("inputEt")).setText("still here");
        RoomJobEnv.tap(env.inPopup("sendTv"));
        AppStart.waitUntil(() -> env.live.get().getString(R.string.mute_message).equals(RoomJobEnv.lastToast()));
    }


    /** From the bottom bar's messages a viewer opens a friend's chat, sends a line and reads the answer, without leaving. */
    @Test
    public void viewerChatsPrivatelyInRoom() {
        Store.User me = env.user("13900000115", "Tia");
        Store.User ula = env.user("13900000116", "Ula");
        befriend(me, ula);
        env.enter("13900000115");
        RoomJobEnv.Peer ulaClient = new RoomJobEnv.Peer(server, ula.id, 0);
        ulaClient.sendText(me.id, "are you coming?");

        env.tap("msgImg");
        env.inDialog("are you coming?");   // the conversations list Ula's with her last line
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.friend)));
        View row = env.inDialog("Ula");
        RoomJobEnv.tapText(row.getRootView(), "Ula");
        // the history shows once the chat's friend check has passed (sending is refused before)
        AppStart.waitUntil(() -> RoomJobEnv.withText(env.dialogView("chatMessageView"), "are you coming?") != null);
        ((android.widget.EditText) env.dialogView("inputEt")).setText("see you on the mic");
        RoomJobEnv.tap(env.dialogView("sendBtn"));
        ulaClient.awaitMessage(m -> "see you on the mic".equals(m.getString("text")));
        ulaClient.sendText(me.id, "on my way");
        AppStart.waitUntil(() -> RoomJobEnv.withText(env.dialogView("chatMessageView"), "on my way") != null);
        assertTrue(LiveTestEnv.inGroup(server, env.room.id));
    }


    /**
     * A viewer comes into the room from a friend's chat, by the room card that Lena sent, opens another
     * friend's chat from the bottom bar's messages and gives him a Heart from it: Oskar gets the gift message, and
     * Lena's chat, alive below the room, sends her none.
     */
    @Test
    public void giftFromAChatInTheRoomGoesToThatFriendOnly() {
        Store.User me = env.user("13900000121", "Mara");
        Store.User lena = env.user("13900000122", "Lena");
        Store.User oskar = env.user("13900000123", "Oskar");
        ChatTestEnv.befriend(server, me, lena);   // through the backend, which gives IM their names
        ChatTestEnv.befriend(server, me, oskar);
        Store.Room room = env.homeFirst();
        RoomJobEnv.Peer lenaClient = new RoomJobEnv.Peer(server, lena.id, 0);
        RoomJobEnv.Peer oskarClient = new RoomJobEnv.Peer(server, oskar.id, 0);
        ChatTestEnv.imRoomCard(server, lenaClient.session, me.id, lena.id, room.id, "Lena's lounge");

        MainActivity main = env.start.run();
        LoginTestEnv.loginWithPassword("13900000121", "123456");
        ChatTestEnv.tap(main, "messageRadioButton");
        ChatTestEnv.tapRow(main, "Lena", "rootView");
        ActivityController<ChatNewActivity> chat = ChatTestEnv.next(ChatNewActivity.class);
        ChatTestEnv.tapRow(chat.get(), "Lena's lounge", "msgContentView");
        env.live = LiveTestEnv.openLive();
        LiveTestEnv.closeGuide(env.live.get());
        chat.pause().stop();   // the room covers the chat, as the system leaves it
        env.room = room;
        AppStart.waitUntil(() -> LiveTestEnv.inGroup(server, room.id));

        env.tap("msgImg");
        RoomJobEnv.tap(env.inDialog(env.live.get().getString(R.string.friend)));
        RoomJobEnv.tapText(env.inDialog("Oskar").getRootView(), "Oskar");
        RoomJobEnv.tap(env.dialogView("giftImg"));
        RoomJobEnv.tapText(env.popup(), "Heart");   // the gift panel shows above the chat's windows
        RoomJobEnv.tap(env.inPopup("tv_send"));
        JSONObject gift = oskarClient.awaitMessage(m -> m.getIntValue("c_type") == 1002);
        assertEquals(oskar.id, JSON.parseObject(gift.getString("c_data")).getLongValue("resUserId"));
        assertEquals(990, me.diamondBalance);
        assertTrue(lenaClient.received().stream().noneMatch(m -> m.getIntValue("c_type") == 1002));
    }

    /**
     * From the room's noble list a viewer opens a tier for someone else: the open dialog offers the anchor and
     * the seated user, she picks the seated one; the pay step's order names him and stays unpaid.
     */
    @Test
    @Config(shadows = ShadowEndingInterpolator.class)   // the picker's scrollbar fade ends, as on a phone
    public void viewerOpensANobleTierForSomeoneElse() {
        Store.User me = env.user("13900000124", "Wes");
        Store.User sid = env.user("13900000125", "Sid");
        Store.Seat seat = new Store.Seat();
        seat.userId = sid.id;
        env.homeFirst().inside.add(sid.id);
        env.homeFirst().seats.put(6, seat);
        env.enter("13900000124");
        env.tap("ll_noble");
        RoomJobEnv.tap(env.dialogView("nobleHandleBtn"));
        NobleNewActivity noble = UserTestEnv.open(NobleNewActivity.class);
        env.live.pause().stop();   // the room lies stopped behind the noble screen, as the system leaves it
        View screen = noble.getWindow().getDecorView();
        RoomJobEnv.tapText(screen, noble.getString(R.string.noble_open2) + noble.getString(R.string.noble_1));
        Store.User anchor = server.store.users.get(env.room.ownerId);
        UserTestEnv.waitForTexts(noble, anchor.nickname + "(" + anchor.id + ")");
        RoomJobEnv.tap(noble.findViewById(R.id.tv_beneficiary));
        RoomJobEnv.tapText(screen, "Sid");
        UserTestEnv.waitForTexts(noble, "Sid(" + sid.id + ")");
        RoomJobEnv.tap(noble.findViewById(R.id.tv_pay));
        RechargeChannelActivity pay = UserTestEnv.open(RechargeChannelActivity.class);
        RecyclerView channels = pay.findViewById(R.id.payRv);
        AppStart.waitUntil(() -> channels.getChildCount() == 2);
        UserTestEnv.click(channels.getChildAt(1).findViewById(R.id.payItemLL));   // Alipay
        UserTestEnv.tap(pay, "confirmBtn");
        java.util.function.Predicate<java.util.Map<String, Object>> hers = o -> Long.valueOf(me.id).equals(o.get("userId"));
        AppStart.waitUntil(() -> server.store.orders.values().stream().anyMatch(hers));
        java.util.Map<String, Object> order = server.store.orders.values().stream().filter(hers).findFirst().get();
        assertEquals(sid.id, ((Number) order.get("receiveUserId")).longValue());
        assertEquals(0, ((Number) order.get("orderStatus")).intValue());
        assertEquals(0, me.nobleType);
        assertEquals(0, sid.nobleType);
    }

    /** A thousand-mile card from the backpack opens its message dialog; the message reaches every room and shows in this one;
     *  touching the words of one sent from another room leads into the sender's room. */
    @Test
    public void viewerSendsThousandMileMessage() {
        Store.User me = env.user("13900000117", "Vic");
        Store.Gift card = new Store.Gift();
        card.id = server.store.newId();
        card.giftName = "Echo card";
        card.thousandMsg = true;
        server.store.gifts.add(card);
        me.pack.put(card.id, 1);
        env.enter("13900000117");
        long other = server.store.rooms.keySet().stream().filter(id -> id != env.room.id).findFirst().get();
        RoomJobEnv.Peer elsewhere = new RoomJobEnv.Peer(server, env.room.ownerId, other);

        env.tap("giftBtn");
        env.tapText(env.live.get().getString(R.string.gift_tab_package));
        env.tapText("Echo card");
        RoomJobEnv.tap(env.inPopup("tv_send"));
        ((android.widget.EditText) env.dialogView("editMsg")).setText("Hello from Vic");
        RoomJobEnv.tap(env.dialogView("tvSend"));
        assertEquals("Hello from Vic", elsewhere.await(597).getString("content"));
        assertEquals(0, (int) me.pack.get(card.id));
        AppStart.waitUntil(() -> AppStart.texts(env.live.get()).stream().anyMatch(t -> t.contains("Hello from Vic")));
        View words = env.view("tv_msg_content");   // on its own backing, not on the chat lines under it
        assertTrue(words.getBackground() != null && words.getParent() == env.view("thousandView"));

        Store.User wes = env.user("13900000118", "Wes");
        wes.pack.put(card.id, 1);
        ChatTestEnv.api(server, wes, "gift/useQianLiChuanYin", "roomId", "" + other, "giftId", "" + card.id, "content", "Come over to my room");
        AppStart.waitUntil(() -> AppStart.texts(env.live.get()).stream().anyMatch(t -> t.contains("Come over to my room")));
        RoomJobEnv.tap(words);
        env.tapDialogButton(env.live.get().getString(R.string.enter));
        android.content.Intent next = ChatTestEnv.nextIntent(com.live.voice_room.bussness.live.view.activity.LiveNewActivity.class);
        assertEquals(other, ((LiveStartConfigBuilder) next.getSerializableExtra("liveStartConfigBuilder")).getRoomId());
    }

    /** The entry car and chat bubble that a viewer wears go with her into the room: her entry notice carries the car, her lines the bubble. */
    @Test
    public void wornCarAndBubbleGoIntoTheRoom() {
        Store.User me = env.user("13900000120", "Uma");
        me.wearing.put(2, 3L);
        me.wearing.put(4, 7L);
        RoomJobEnv.Peer anchor = new RoomJobEnv.Peer(server, env.homeFirst().ownerId, env.homeFirst().id);
        env.enter("13900000120");
        assertTrue(anchor.await(511).getString("mountUrl").endsWith("decoration3.png"));
        env.tap("iv_say");
        ((android.widget.EditText) env.inPopup("inputEt")).setText("hello room");
        RoomJobEnv.tap(env.inPopup("sendTv"));
        assertTrue(anchor.awaitUserType(2).getJSONObject("bubbleInfo").getString("imgUrl").endsWith("decoration7.png"));
    }
}
