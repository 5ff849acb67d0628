/*
 * Robolectric tests that drive the anchor center screens against a stub server started once for
 * the whole class. Each test first edits the server's in-memory store: income, verification
 * status, income log, guild members, pranks or guards. It then walks from the Me tab through
 * settings into the anchor center with anchorCenter. Finally it waits until the screens show what
 * the store holds, or until the store reflects the taps. All tests share one server and reach the
 * same store users by phone number, so each test clears the store entries it depends on instead of
 * relying on a fresh store.
 */
package com.live.voice_room.bussness.user.anchorCenter;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.live.features.joke.JokeAnchorListActivity;
import com.live.voice_room.bussness.live.features.joke.JokeEditActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.UserTestEnv;
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.CenterRecordActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.ChangeDiamondActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildAnchorListActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildDetailNewActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildListNewActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildRankNewActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.MyGuardNewActivity;
import com.live.voice_room.bussness.user.anchorCenter.activity.RecordFilterActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity;
import com.live.voice_room.main.view.activity.MainActivity;
import com.privador.library.widget.BarView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every test runs under Robolectric on a fixed 411 by 891 dp screen, so the view sizes used below
 * for swipes and drags come from that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AnchorCenterTest {
    /**
     * One server for the class: it is created before the first test and stopped after the last, so
     * store changes made by one test stay visible to the next.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * Returns the store's own user object for this phone, so setting its fields changes what the
     * server answers from then on.
     */
    private static Store.User user(long phone) {
        return UserTestEnv.user(server, phone);
    }

    /** Me tab, its settings icon, then the anchor center row of the settings. */
    private static AnchorCenterActivity anchorCenter(String phone) {
        MainActivity main = UserTestEnv.meTab(server, phone);
        UserTestEnv.tapText(main, main.getString(R.string.title_icon_my_more));
        UserSetActivity set = UserTestEnv.open(UserSetActivity.class);
        UserTestEnv.tap(set, "bv_1");
        return UserTestEnv.open(AnchorCenterActivity.class);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the layout has no view with that id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The anchor center shows my income figures, certification and guild as the server holds them. */
    @Test
    public void dashboardShowsIncomeCertificationAndGuild() {
        Store.User luna = user(13800000001L);
        // The center formats this balance with a thousands separator, so 1234 is awaited as
        // "1,234" below.
        luna.income = 1234;
        // Status 2 is the value that the certification row reads as certified, as the wait on the
        // next lines checks.
        luna.verifyStatus = 2;
        // With the log emptied first, the single 300 entry added next is the whole of this month
        // and of all history, so both totals read "300".
        server.store.incomeLog.remove(luna.id);
        server.store.income(luna, user(13800000002L), 300, 1, "Rose x300");
        AnchorCenterActivity center = anchorCenter("13800000001");
        // Waits for the server's answer to fill the balance; the two totals are then read at once,
        // without a wait of their own.
        AppStart.waitUntil(() -> "1,234".equals(text(center, R.id.tv_money)));
        assertEquals("300", text(center, R.id.tv_this_month_money));
        assertEquals("300", text(center, R.id.tv_history_income));
        AppStart.waitUntil(() -> center.getString(R.string.already_certification).equals(((BarView) center.findViewById(R.id.bv_true_name_certification)).getRightText()));
        // The test itself adds no guild membership, so this relies on the store already placing
        // this user in the guild whose page shows Starlight.
        UserTestEnv.tap(center, "bv_labour_union");
        GuildDetailNewActivity guild = UserTestEnv.open(GuildDetailNewActivity.class);
        UserTestEnv.waitForTexts(guild, "Starlight");
    }

    /** For a user who never submitted the real-name check, the anchor center's certification row reads "not certified". */
    @Test
    public void neverCertifiedUserReadsNotCertified() {
        // -1 is the status of a user who never submitted, and the row must then read the
        // not-certified string.
        user(13800000003L).verifyStatus = -1;
        AnchorCenterActivity center = anchorCenter("13800000003");
        AppStart.waitUntil(() -> center.getString(R.string.not_certification).equals(((BarView) center.findViewById(R.id.bv_true_name_certification)).getRightText()));
    }

    /** Income details list this month's records and their total; the filter (all time, guards only) shows just the guard income and its total. */
    @Test
    public void recordsListIncomeAndExchangesWithTheFilter() {
        Store.User kai = user(13800000002L), luna = user(13800000001L), mia = user(13800000003L);
        // The log is emptied so that only the two entries added next exist for this user.
        server.store.incomeLog.remove(kai.id);
        server.store.income(kai, luna, 20, 1, "Rose x20");
        server.store.income(kai, mia, 600, 2, "Guard");
        // Entry 0 is the guard income: the default list below shows only Luna's 20. Moving its
        // time back 40 days (40L*24*3600*1000 = 3,456,000,000 ms) takes it out of this month. The
        // L keeps the product from overflowing int.
        server.store.incomeLog.get(kai.id).get(0).put("createTime", System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        kai.income = 900;
        AnchorCenterActivity center = anchorCenter("13800000002");
        UserTestEnv.tap(center, "bv_income_detail");
        CenterRecordActivity records = UserTestEnv.open(CenterRecordActivity.class);
        AppStart.waitUntil(() -> UserTestEnv.texts(records.findViewById(R.id.recyclerView)).toString().contains(luna.nickname));
        assertFalse(UserTestEnv.texts(records.findViewById(R.id.recyclerView)).toString().contains(mia.nickname));
        // Only the 20 from this month counts, since the 600 record lies outside the default range.
        assertEquals("20", text(records, R.id.tv_total_income));

        UserTestEnv.tap(records, "iv_date");
        RecordFilterActivity filter = UserTestEnv.open(RecordFilterActivity.class);
        UserTestEnv.tap(filter, "bv_type");
        // The wheel holds the income types of the filter sheet.
        WheelView types = (WheelView) AppStart.waitForView(filter, "genderView");
        float row = types.getHeight() / 7f;   // the wheel shows seven rows
        Finger.swipe(types, 0, (int) (-1.2 * row));   // up by one row: all, gifts, then guards
        // Waits for the wheel to settle on a row past the first before reading which item it
        // stopped on.
        AppStart.waitUntil(() -> types.getCurrentItem() > 0);
        assertEquals(filter.getString(R.string.in_come_guard), types.getAdapter().getItem(types.getCurrentItem()));
        // commitTv confirms the wheel's choice; tapping the apply text afterwards sends the filter
        // back to the records list.
        UserTestEnv.tap(filter, "commitTv");
        UserTestEnv.tapText(filter, filter.getString(R.string.record_filter_apply));
        AppStart.waitUntil(() -> UserTestEnv.texts(records.findViewById(R.id.recyclerView)).toString().contains(mia.nickname));
        assertFalse(UserTestEnv.texts(records.findViewById(R.id.recyclerView)).toString().contains(luna.nickname));
        // 600 is the backdated guard record alone, now listed because the filter covers all time
        // and excludes gifts.
        assertEquals("600", text(records, R.id.tv_total_income));
    }

    /** Exchanging income for diamonds moves the amount across; more than the income shows the code's warning and sends nothing; the exchange records list it. */
    @Test
    public void exchangeTurnsIncomeIntoDiamonds() {
        Store.User mia = user(13800000003L);
        mia.income = 1000;
        long diamonds = mia.diamondBalance;
        AnchorCenterActivity center = anchorCenter("13800000003");
        // The balance of 1000 shows as "1,000", which also means the center has loaded before the
        // exchange screen opens.
        AppStart.waitUntil(() -> "1,000".equals(text(center, R.id.tv_money)));
        UserTestEnv.tap(center, "tv_change_diamond");
        ChangeDiamondActivity change = UserTestEnv.open(ChangeDiamondActivity.class);
        // 1200 is more than the 1000 income, so the tip line shows the warning as soon as the
        // amount is typed, before any tap.
        LoginTestEnv.type(change, "edit_diamond", "1200");
        assertEquals(change.getString(R.string.str_change_diamond_tips2), text(change, R.id.tv_change_tips));
        UserTestEnv.tap(change, "tv_sure");
        // The refused request left the server's income untouched.
        assertEquals(1000, mia.income);

        LoginTestEnv.type(change, "edit_diamond", "800");
        UserTestEnv.tap(change, "tv_sure");
        AppStart.waitUntil(change::isFinishing);
        // 1000 - 800 = 200 is left as income, and the diamond balance rises by exactly 800, one
        // diamond per unit of income.
        assertEquals(200, mia.income);
        assertEquals(diamonds + 800, mia.diamondBalance);
        // Exactly one log entry, so the refused 1200 attempt recorded nothing.
        assertEquals(1, server.store.exchangeLog.get(mia.id).size());

        // The anchor center is still open under the finished exchange screen; its exchange row
        // reuses the record screen for exchanges.
        UserTestEnv.tap(center, "bv_exchange_record");
        CenterRecordActivity exchanges = UserTestEnv.open(CenterRecordActivity.class);
        AppStart.waitUntil(() -> UserTestEnv.texts(exchanges.findViewById(R.id.recyclerView)).contains("800"));
    }

    /** With no guild, the guild row lists the guilds; applying to one leaves the application with the guild. */
    @Test
    public void findingAGuildAndApplying() {
        Store.User mia = user(13800000003L);
        // Takes the first guild the store's map yields. The user is removed from both its members
        // and its applicants, so the guild row opens the guild list rather than a guild's page.
        Store.Guild star = server.store.guilds.values().iterator().next();
        star.members.remove(mia.id);
        star.applicants.remove(mia.id);
        AnchorCenterActivity center = anchorCenter("13800000003");
        UserTestEnv.tap(center, "bv_labour_union");
        GuildListNewActivity list = UserTestEnv.open(GuildListNewActivity.class);
        UserTestEnv.waitForTexts(list, star.guildName);
        UserTestEnv.tap(list, "tv_apply");
        GuildDetailNewActivity detail = UserTestEnv.open(GuildDetailNewActivity.class);
        UserTestEnv.waitForTexts(detail, star.guildRemark);
        UserTestEnv.tap(detail, "tv_apply");
        // tv_apply asks to join and tv_ok confirms in the prompt; only after both does the server
        // record the application.
        UserTestEnv.tap(detail, "tv_ok");
        AppStart.waitUntil(() -> star.applicants.contains(mia.id));
        UserTestEnv.waitForTexts(detail, detail.getString(R.string.guild_review));
        // An application alone does not make the user a member.
        assertFalse(star.members.contains(mia.id));
    }

    /** My guild's page lists its anchors and rooms and ranks the day's income; the more buttons open the full lists,
     *  where a touch on an anchor's name opens that anchor's page. */
    @Test
    public void myGuildShowsAnchorsRoomsAndRank() {
        Store.User luna = user(13800000001L), kai = user(13800000002L), mia = user(13800000003L);
        Store.Guild star = server.store.guilds.values().iterator().next();
        // Luna and Kai are added to the same guild, so both of them and their rooms appear on its
        // page.
        star.members.add(luna.id);
        star.members.add(kai.id);
        server.store.incomeLog.remove(kai.id);
        // 777 is today's only income for Kai, so he leads the day's rank and the number is shown
        // beside his name.
        server.store.income(kai, mia, 777, 1, "Crown");
        AnchorCenterActivity center = anchorCenter("13800000001");
        UserTestEnv.tap(center, "bv_labour_union");
        GuildDetailNewActivity detail = UserTestEnv.open(GuildDetailNewActivity.class);
        UserTestEnv.waitForTexts(detail, kai.nickname, "777");
        AppStart.waitUntil(() -> String.valueOf(star.members.size()).equals(text(detail, R.id.tv_member_number)));   // the anchor list's answer sets it
        // Either member's room name is enough, since the page need not show both rooms.
        AppStart.waitUntil(() -> AppStart.texts(detail).contains(server.store.roomOf(luna).roomName) || AppStart.texts(detail).contains(server.store.roomOf(kai).roomName));
        UserTestEnv.tap(detail, "fl_get_more");
        GuildAnchorListActivity anchors = UserTestEnv.open(GuildAnchorListActivity.class);
        UserTestEnv.waitForTexts(anchors, luna.nickname, kai.nickname);
        UserTestEnv.tapText(anchors, kai.nickname);
        // Only the started intent is checked: its "id" extra must be Kai's id, with 0 as the
        // default if it is missing.
        assertEquals(kai.id, UserTestEnv.started(UserMainActivity.class).getLongExtra("id", 0));
        // The guild page is still open under the anchor list, so its third more button is tapped
        // there.
        UserTestEnv.tap(detail, "fl_get_more3");
        GuildRankNewActivity rank = UserTestEnv.open(GuildRankNewActivity.class);
        UserTestEnv.waitForTexts(rank, kai.nickname);
        List<String> texts = AppStart.texts(rank);
        // Kai must be listed before Luna, or Luna may be missing from the rank altogether; the
        // full text list is the failure message.
        assertTrue(texts.toString(), texts.indexOf(kai.nickname) < texts.indexOf(luna.nickname) || !texts.contains(luna.nickname));
    }

    /**
     * Collects the prank themes of one user in the store's list order, which lets the tests below
     * check both contents and ordering.
     */
    private static List<String> themes(Store.User u) {
        List<String> out = new java.util.ArrayList<>();
        for (Store.Prank p : server.store.pranks) if (p.userId == u.id) out.add(p.themeContent);
        return out;
    }

    /** A certified anchor's prank list shows the pranks the server holds; hiding one and deleting it (its row swiped open) reach the server. */
    @Test
    public void prankListShowsHidesAndDeletes() {
        Store.User kai = user(13800000002L);
        kai.verifyStatus = 2;
        // Removes any pranks this user has left from other tests, so the list shows exactly the
        // one built next.
        server.store.pranks.removeIf(p -> p.userId == kai.id);
        Store.Prank prank = new Store.Prank();
        prank.id = server.store.newId();
        prank.userId = kai.id;
        prank.giftId = server.store.gifts.get(0).id;
        // The quantity of 2 is shown on the row as "x2".
        prank.giftQuantity = 2;
        prank.themeContent = "Sing a song";
        server.store.pranks.add(prank);
        AnchorCenterActivity center = anchorCenter("13800000002");
        // The prank row is tapped only after the certified state has arrived from the server.
        AppStart.waitUntil(() -> center.getString(R.string.already_certification).equals(((BarView) center.findViewById(R.id.bv_true_name_certification)).getRightText()));
        UserTestEnv.tap(center, "bv_joke");
        JokeAnchorListActivity list = UserTestEnv.open(JokeAnchorListActivity.class);
        UserTestEnv.waitForTexts(list, "Sing a song", "x2");
        RecyclerView rows = list.findViewById(R.id.rv);
        // The visibility button on the only row asks the server to hide that prank.
        UserTestEnv.click(rows.getChildAt(0).findViewById(R.id.visibleBtn));
        Finger.guard();
        // the list drawn anew, the row marked hidden
        AppStart.waitUntil(() -> prank.status == 0 && rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.shieldLL).isShown());
        Finger.swipe(rows.getChildAt(0), -rows.getWidth() / 2, 0);   // the row left, to show its delete button
        UserTestEnv.click(rows.getChildAt(0).findViewById(R.id.delBtn));
        // The delete reached the server when this user owns no prank in the store.
        AppStart.waitUntil(() -> themes(kai).isEmpty());
    }

    /** A long press on the row, then the finger moves by dy and lifts, as a drag in a list goes (through the window's root, as Finger's touches). */
    private static void drag(RecyclerView rv, android.view.View row, float dy) {
        Finger.guard();
        // One down time t is shared by every event of the gesture, which is how MotionEvent ties
        // the events of a single touch stream together.
        long t = android.os.SystemClock.uptimeMillis();
        int[] at = new int[2];
        // The touch point is the row's centre in window coordinates, because the events are sent
        // to the window's root, not to the row.
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        android.view.View root = rv.getRootView();
        // Holding still for a second after the down event exceeds the platform's long-press
        // timeout, so the list starts a drag instead of a scroll.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The move is split into ten steps of dy/10, each followed by 50 ms of idle time; for dy =
        // 150 px each step moves 15 px.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The finger lifts at the full offset, and the last idle second lets the drop be handled
        // and its request sent.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Adding a prank and editing it from the list reach the server; dragging a row up reorders the server's menu. */
    @Test
    public void prankListAddsEditsAndReorders() {
        Store.User kai = user(13800000002L);
        kai.verifyStatus = 2;
        server.store.pranks.removeIf(p -> p.userId == kai.id);
        AnchorCenterActivity center = anchorCenter("13800000002");
        AppStart.waitUntil(() -> center.getString(R.string.already_certification).equals(((BarView) center.findViewById(R.id.bv_true_name_certification)).getRightText()));
        UserTestEnv.tap(center, "bv_joke");
        JokeAnchorListActivity list = UserTestEnv.open(JokeAnchorListActivity.class);
        for (String theme : new String[]{"Sing a song", "Dance"}) {
            UserTestEnv.tap(list, "addJokeBtn");
            JokeEditActivity add = UserTestEnv.open(JokeEditActivity.class);
            // Waits for the gift choices to load before filling in the form.
            AppStart.waitUntil(() -> ((RecyclerView) add.findViewById(R.id.giftRv)).getChildCount() > 0);
            EditText words = add.findViewById(R.id.et_input), count = add.findViewById(R.id.et_input_number);
            Finger.type(words, theme);
            Finger.pressImeKey(words);  // the keyboard's key adds no line break
            Finger.type(count, "3x");  // the gift count takes digits only
            // Typing "3x" leaves just "3" in the count field, so the joined text reads theme + "
            // x3".
            assertEquals(theme + " x3", words.getText() + " x" + count.getText());
            UserTestEnv.tap(add, "rightImg");
            AppStart.waitUntil(add::isFinishing);
            // Resuming the list makes it load again, so the newly saved prank appears.
            UserTestEnv.resume(list);
            UserTestEnv.waitForTexts(list, theme, "x3");
        }
        // The store keeps the pranks in the order they were added.
        assertEquals(java.util.Arrays.asList("Sing a song", "Dance"), themes(kai));

        RecyclerView rows = list.findViewById(R.id.rv);
        // Row 1 is "Dance"; tapping its root opens that prank in the edit screen.
        UserTestEnv.click(rows.getChildAt(1).findViewById(R.id.rootView));
        JokeEditActivity edit = UserTestEnv.open(JokeEditActivity.class);
        AppStart.waitUntil(() -> ((RecyclerView) edit.findViewById(R.id.giftRv)).getChildCount() > 0);
        LoginTestEnv.type(edit, "et_input", "Dance twice");
        UserTestEnv.tap(edit, "rightImg");
        AppStart.waitUntil(edit::isFinishing);
        UserTestEnv.resume(list);
        UserTestEnv.waitForTexts(list, "Dance twice");

        // Moves the first row 1.5 row heights down, past the second row, so "Sing a song" becomes
        // second. The wait then expects the server's menu in that new order.
        drag(rows, rows.getChildAt(0), 1.5f * rows.getChildAt(0).getHeight());
        AppStart.waitUntil(() -> themes(kai).equals(java.util.Arrays.asList("Dance twice", "Sing a song")));
    }

    /** With passed certification, my guards list who guards my room. */
    @Test
    public void myGuardsListTheRoomsGuardians() {
        Store.User kai = user(13800000002L), luna = user(13800000001L);
        kai.verifyStatus = 2;
        // Luna guards Kai's room until seven days from now (7L*24*3600*1000 = 604,800,000 ms
        // ahead).
        server.store.roomOf(kai).guards.put(luna.id, System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        AnchorCenterActivity center = anchorCenter("13800000002");
        AppStart.waitUntil(() -> center.getString(R.string.already_certification).equals(((BarView) center.findViewById(R.id.bv_true_name_certification)).getRightText()));
        UserTestEnv.tap(center, "bv_my_guard");
        MyGuardNewActivity guards = UserTestEnv.open(MyGuardNewActivity.class);
        UserTestEnv.waitForTexts(guards, luna.nickname);
    }
}
