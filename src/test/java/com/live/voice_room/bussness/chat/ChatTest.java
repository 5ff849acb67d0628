package com.live.voice_room.bussness.chat;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity;
import com.live.voice_room.bussness.chat.view.activity.FriendApplyListActivity;
import com.live.voice_room.bussness.chat.view.activity.NobleMessageActivity;
import com.live.voice_room.bussness.chat.view.activity.SearchUserActivity;
import com.live.voice_room.bussness.chat.view.activity.SearchUserListActivity;
import com.live.voice_room.bussness.chat.view.activity.SquareMessageActivity;
import com.live.voice_room.bussness.chat.view.activity.VShowMessageActivity;
import com.live.voice_room.bussness.live.LiveStartConfigBuilder;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.main.view.activity.MainActivity;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.AdminApis;
import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab, one-to-one chat, friends and their requests, the notice feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatTest {
    private static StubServer server;
    private static Store.User a;
    private static Store.User b;
    private static Store.User c;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
        a = ChatTestEnv.user(server, 13800000001L);
        b = ChatTestEnv.user(server, 13800000002L);
        c = ChatTestEnv.user(server, 13800000003L);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /** A logged in on the main screen with the messages tab open. */
    private static MainActivity messagesTab() {
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13800000001");
        ChatTestEnv.tap(main, "messageRadioButton");
        ChatTestEnv.text(main, main.getString(R.string.you_helper));  // the conversation list has loaded
        return main;
    }

    /** The unread counts that the conversation list's rows show, added up as the tab badge adds them: the official row as one. */
    private static int unreadInRows(MainActivity main) {
        RecyclerView list = (RecyclerView) ChatTestEnv.row(main, main.getString(R.string.you_helper), null).getParent();
        int sum = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView mark = list.getChildAt(i).findViewById(R.id.markTv);
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            if (mark == null || !mark.isShown()) continue;
            sum += main.getString(R.string.app_name).equals(name.getText().toString()) ? 1 : Integer.parseInt(mark.getText().toString());
        }
        return sum;
    }

    /** The tab badge shows n (hidden for none), and so do the rows. */
    private static boolean badgeIs(MainActivity main, int n) {
        TextView badge = main.findViewById(R.id.unreadMessageTv);
        return (n == 0 ? !badge.isShown() : badge.isShown() && String.valueOf(n).equals(badge.getText().toString())) && unreadInRows(main) == n;
    }

    /** The badge lies on the Messages tab's top corner: across the tab's width, from the tab's top. */
    private static boolean onMessagesTab(MainActivity main) {
        int[] tab = new int[2], badge = new int[2];
        View tabView = main.findViewById(R.id.messageRadioButton), badgeView = main.findViewById(R.id.unreadMessageTv);
        tabView.getLocationOnScreen(tab);
        badgeView.getLocationOnScreen(badge);
        return badge[0] >= tab[0] && badge[0] + badgeView.getWidth() <= tab[0] + tabView.getWidth() && badge[1] == tab[1];
    }

    private static boolean shows(android.app.Activity activity, String text) {
        return AppStart.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /** A finds C by name, opens C's profile and asks to be friends with a note. */
    @Test
    public void findAUserAndSendAFriendRequestWithANote() {
        MainActivity main = ChatTestEnv.startLoggedIn(server, "13800000001");
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        EditText box = (EditText) AppStart.waitForView(search, "searchEt");
        Finger.type(box, c.nickname);
        Finger.pressImeKey(box);
        assertFalse(ChatTestEnv.row(search, c.nickname, "liveTypeIv").isShown());   // C is not live: no room mark
        ChatTestEnv.tapRow(search, c.nickname, "nameTv");   // the row takes a touch on the name
        UserMainActivity profile = ChatTestEnv.next(UserMainActivity.class).get();
        AppStart.waitUntil(() -> shows(profile, profile.getString(R.string.addFriend)));
        ChatTestEnv.tap(profile, "fl_fans");
        LoginTestEnv.type(profile, "addFriendDefaultEt", "Hello from the Moonlight room");
        ChatTestEnv.tap(profile, "sendTv");
        AppStart.waitUntil(() -> server.store.applies.stream().anyMatch(x -> x.from == a.id && x.to == c.id && x.state == 0
                && "Hello from the Moonlight room".equals(x.addWording)));
        assertTrue(main.findViewById(R.id.messageRadioButton).isShown());
    }

    /** Requests (and the IM notice 241) show in the helper row; A accepts the newer, which greets its sender,
     *  while the row names the one still waiting and counts it; then A refuses that one. */
    @Test
    public void friendRequestsAreAnsweredFromTheHelperRow() {
        Store.User d = ChatTestEnv.newUser(server, "Dora");
        Store.User e = ChatTestEnv.newUser(server, "Emil");
        ChatTestEnv.befriend(server, a, ChatTestEnv.newUser(server, "Finn"));  // two requests answered before
        ChatTestEnv.befriend(server, a, ChatTestEnv.newUser(server, "Gina"));
        MainActivity main = messagesTab();
        ChatTestEnv.api(server, d, "buddy/add", "buddyUserId", "" + a.id, "addWording", "Dora here");
        ChatTestEnv.api(server, e, "buddy/add", "buddyUserId", "" + a.id, "addWording", "Emil here");
        // the row and the tab badge count the two requests that wait
        AppStart.waitUntil(() -> "2".equals(((TextView) ChatTestEnv.row(main, "Emil" + main.getString(R.string.add_you_friend), "markTv")).getText().toString())
                && badgeIs(main, unreadInRows(main)));
        ChatTestEnv.tapRow(main, "Emil" + main.getString(R.string.add_you_friend), "rootView");
        FriendApplyListActivity apply = ChatTestEnv.next(FriendApplyListActivity.class).get();
        for (String note : new String[]{"Emil here", "Dora here"}) {   // each row's buttons stand by its own name and note
            View name = ChatTestEnv.row(apply, note, "userNameTv"), words = ChatTestEnv.row(apply, note, "msgTv");
            for (String button : new String[]{"agreeTv", "refuseTv"}) {
                assertTrue(note + " " + button, AppStart.middleWithin(ChatTestEnv.row(apply, note, button), name, words));
            }
        }
        ChatTestEnv.tapRow(apply, "Emil here", "agreeTv");
        AppStart.waitUntil(() -> a.friends.contains(e.id) && e.friends.contains(a.id));
        String session = ChatTestEnv.imLogin(server, e);
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains(main.getString(R.string.friend_greet)));
        AppStart.waitUntil(() -> "1".equals(((TextView) ChatTestEnv.row(main, "Dora" + main.getString(R.string.add_you_friend), "markTv")).getText().toString()));
        ChatTestEnv.tapRow(apply, "Dora here", "refuseTv");
        AppStart.waitUntil(() -> server.store.applies.stream().anyMatch(x -> x.from == d.id && x.to == a.id && x.state == 1));
        assertFalse(d.friends.contains(a.id));
    }

    /** B's message raises the tab badge and the row count; A reads it, answers and sends a gift. */
    @Test
    public void friendsChatBothWaysWithUnreadCounts() {
        Store.User f = ChatTestEnv.newUser(server, "Fiona");
        ChatTestEnv.befriend(server, a, f);
        String session = ChatTestEnv.imLogin(server, f);
        MainActivity main = messagesTab();
        ChatTestEnv.imText(server, session, a.id, "Are you in the room tonight?");
        AppStart.waitUntil(() -> "1".equals(((TextView) ChatTestEnv.row(main, "Are you in the room tonight?", "markTv")).getText().toString()));
        AppStart.waitUntil(() -> badgeIs(main, unreadInRows(main)));
        assertTrue("the badge sits on the Messages tab", onMessagesTab(main));
        int unread = unreadInRows(main);
        ChatTestEnv.tapRow(main, "Are you in the room tonight?", "rootView");
        ActivityController<ChatNewActivity> chat = ChatTestEnv.next(ChatNewActivity.class);
        AppStart.waitUntil(() -> shows(chat.get(), "Are you in the room tonight?"));

        LoginTestEnv.type(chat.get(), "inputEt", "Yes, at nine");
        ChatTestEnv.tap(chat.get(), "sendBtn");
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains("Yes, at nine"));
        // my row stands at the end, past the friend's, with my picture after my bubble; hers before her bubble
        View mine = ChatTestEnv.row(chat.get(), "Yes, at nine", "msgContentView"), hers = ChatTestEnv.row(chat.get(), "Are you in the room tonight?", "msgContentView");
        View myPicture = ChatTestEnv.row(chat.get(), "Yes, at nine", "rightImg"), herPicture = ChatTestEnv.row(chat.get(), "Are you in the room tonight?", "leftImg");
        int[] m = new int[2], h = new int[2], mp = new int[2], hp = new int[2];
        mine.getLocationOnScreen(m);
        hers.getLocationOnScreen(h);
        myPicture.getLocationOnScreen(mp);
        herPicture.getLocationOnScreen(hp);
        assertTrue("my bubble ends past hers", m[0] + mine.getWidth() > h[0] + hers.getWidth());
        assertTrue("the pictures stand outside the bubbles", mp[0] >= m[0] + mine.getWidth() && hp[0] + herPicture.getWidth() <= h[0]);
        // a voice message: hold the talk button over a second (the recorder stand-in writes the file)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatTestEnv.tap(chat.get(), "voiceImg");
        TextView talk = (TextView) AppStart.waitForView(chat.get(), "mSendAudioButton");
        assertEquals(chat.get().getString(R.string.hold_down_speak), talk.getText().toString());
        assertFalse(chat.get().findViewById(R.id.recordTipView).isShown());  // the recording tip shows only while the button is held
        Finger.hold(talk, 1500);
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains("\"type\":4"));
        long diamonds = a.diamondBalance;
        ChatTestEnv.tap(chat.get(), "giftImg");
        ChatTestEnv.text(chat.get(), String.valueOf(a.diamondBalance));  // the panel has loaded
        ChatTestEnv.tap(chat.get(), "tv_send");
        AppStart.waitUntil(() -> shows(chat.get(), "[Gift]"));
        assertTrue(a.diamondBalance < diamonds);
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains("\"type\":2"));  // the gift message
        chat.pause().stop().destroy();
        AppStart.waitUntil(() -> badgeIs(main, unread - 1));
    }

    /** In a chat opened with many unread messages and a shared room card, the friend's reply shows; an emoji and a picked image go to the friend; the card leads into the room. */
    @Test
    public void emojiImageAndASharedRoomCard() throws Exception {
        Store.User h = ChatTestEnv.newUser(server, "Hana");
        ChatTestEnv.befriend(server, a, h);
        String session = ChatTestEnv.imLogin(server, h);
        Store.Room room = server.store.roomOf(b);
        for (int i = 1; i <= 12; i++) ChatTestEnv.imText(server, session, a.id, "Are you coming? " + i);  // more than a screenful
        ChatTestEnv.imRoomCard(server, session, a.id, h.id, room.id, "Moonlight lounge");
        MainActivity main = messagesTab();
        ChatTestEnv.tapRow(main, h.nickname, "rootView");
        ChatNewActivity chat = ChatTestEnv.next(ChatNewActivity.class).get();
        AppStart.waitUntil(() -> shows(chat, "Moonlight lounge"));
        ChatTestEnv.imText(server, session, a.id, "Meet me there");
        AppStart.waitUntil(() -> shows(chat, "Meet me there"));  // the reply shows in the open chat

        View face = AppStart.waitForView(chat, "faceImg");
        ChatTestEnv.tap(face);
        View bar = face;
        while (bar.findViewById(R.id.frameLayout) == null) bar = (View) bar.getParent();
        View panel = bar.findViewById(R.id.frameLayout);  // the input view's emoji panel
        AppStart.waitUntil(() -> panel.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) panel.findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView grid = panel.findViewById(R.id.recyclerView);
        ChatTestEnv.tap(grid.getChildAt(0));
        ChatTestEnv.tap(chat, "sendBtn");
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains("[ee_1]"));

        java.io.File photo = new java.io.File(chat.getCacheDir(), "sunset.png");
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        ChatTestEnv.tap(chat, "pictureImg");
        android.content.Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        java.util.ArrayList<ImageItem> picked = new java.util.ArrayList<>();
        picked.add(item);
        shadowOf(chat).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new android.content.Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        AppStart.waitUntil(() -> ChatTestEnv.imHistory(server, session, a.id).contains("\"type\":3"));

        ChatTestEnv.tapRow(chat, "Moonlight lounge", "msgContentView");
        LiveStartConfigBuilder enter = (LiveStartConfigBuilder) ChatTestEnv.nextIntent(LiveNewActivity.class).getSerializableExtra("liveStartConfigBuilder");
        assertEquals(room.id, enter.getRoomId());
    }

    /** The rule that the chat rests on: until the two are friends (checked through IM), the chat refuses to send. */
    @Test
    public void strangersCannotSend() {
        ChatTestEnv.startLoggedIn(server, "13800000001");
        String session = ChatTestEnv.imLogin(server, c);
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, new android.content.Intent()
                .putExtra("chatId", "" + c.id).putExtra("chatTitle", c.nickname)).setup().get();
        // until the friend check has answered, the screen refuses with its general reason: send again until it has
        AppStart.waitUntil(() -> {
            if (chat.getString(R.string.chat_enable_add_friend).equals(ChatTestEnv.toast())) return true;
            LoginTestEnv.type(chat, "inputEt", "Hello stranger");
            ChatTestEnv.tap(chat, "sendBtn");
            return false;
        });
        assertFalse(ChatTestEnv.imHistory(server, session, a.id).contains("Hello stranger"));
    }

    /** The friend list, its search, and the jump into the friend's live room. */
    @Test
    public void friendListSearchAndJumpIntoTheRoom() {
        if (!a.friends.contains(b.id)) ChatTestEnv.befriend(server, a, b);
        MainActivity main = messagesTab();
        ChatTestEnv.tap(ChatTestEnv.text(main, main.getString(R.string.friend)));
        ChatTestEnv.row(main, b.nickname, null);
        ChatTestEnv.tap(main, "searchTv");
        SearchUserActivity search = ChatTestEnv.next(SearchUserActivity.class).get();
        // Clear is hidden over the empty box; the box keeps its place when the text brings Clear back
        assertFalse(search.findViewById(R.id.delBtn).isShown());
        int[] box = new int[2], boxTyped = new int[2];
        search.findViewById(R.id.inputEt).getLocationOnScreen(box);
        Finger.type((EditText) AppStart.waitForView(search, "inputEt"), b.nickname);
        AppStart.waitUntil(() -> search.findViewById(R.id.delBtn).isShown());
        search.findViewById(R.id.inputEt).getLocationOnScreen(boxTyped);
        assertArrayEquals(box, boxTyped);
        Finger.pressImeKey((EditText) AppStart.waitForView(search, "inputEt"));
        ChatTestEnv.tapRow(search, b.nickname, "liveTypeIv");
        LiveStartConfigBuilder room = (LiveStartConfigBuilder) ChatTestEnv.nextIntent(LiveNewActivity.class).getSerializableExtra("liveStartConfigBuilder");
        assertEquals(server.store.roomOf(b).id, room.getRoomId());
    }

    /** A conversation deleted from its swipe menu, a friend deleted from the chat's menu. */
    @Test
    public void deleteAConversationAndAFriend() {
        Store.User g = ChatTestEnv.newUser(server, "Gus");
        ChatTestEnv.befriend(server, a, g);
        String session = ChatTestEnv.imLogin(server, g);
        MainActivity main = messagesTab();
        ChatTestEnv.imText(server, session, a.id, "Delete me");
        AppStart.waitUntil(() -> shows(main, "Delete me") && badgeIs(main, unreadInRows(main)));
        int unread = unreadInRows(main);
        Finger.swipe(ChatTestEnv.row(main, "Delete me", "rootView"), -300, 0);  // the swipe opens the row's menu
        ChatTestEnv.tapRow(main, "Delete me", "delBtn");
        AppStart.waitUntil(() -> !shows(main, "Delete me"));
        AppStart.waitUntil(() -> badgeIs(main, unread - 1));  // the tab badge counts what is left

        ChatTestEnv.tap(ChatTestEnv.text(main, main.getString(R.string.friend)));
        ChatTestEnv.tapRow(main, g.nickname, null);
        ChatNewActivity chat = ChatTestEnv.next(ChatNewActivity.class).get();
        ChatTestEnv.tap(((android.view.ViewGroup) chat.findViewById(R.id.rightLinearLayout)).getChildAt(0));
        ChatTestEnv.tap(ChatTestEnv.text(chat, chat.getString(R.string.delete_friend)));
        AppStart.waitUntil(() -> !a.friends.contains(g.id) && !g.friends.contains(a.id));
        AppStart.waitUntil(() -> chat.getString(R.string.delete_friend_success).equals(ChatTestEnv.toast()));
        AppStart.waitUntil(() -> !shows(main, g.nickname));  // gone from the friend list
    }

    /** Official, square and noble notices from the system accounts show in their feeds and are marked read. */
    @Test
    public void noticeFeedsShowAndMarkRead() throws Exception {
        AdminApis admin = new AdminApis(server);
        long post = Long.parseLong(String.valueOf(ChatTestEnv.api(server, a, "square/add", "content", "Sunset from the roof", "type", "1")));
        MainActivity first = messagesTab();
        admin.noble(a.id, 2, 30);
        ChatTestEnv.api(server, b, "square/addComment", "squareId", "" + post, "type", "1", "content", "Nice", "isPrivate", "2");
        admin.official(a.id, "Weekend event", "Double charm all weekend", "");
        for (String row : new String[]{"Weekend event", first.getString(R.string.noble_notice), first.getString(R.string.income_message)}) {
            AppStart.waitUntil(() -> ChatTestEnv.row(first, row, "markTv").isShown());
        }
        // the app opened again: its tab badge counts the official notice once, as the rows add up
        MainActivity main = messagesTab();
        AppStart.waitUntil(() -> unreadInRows(main) >= 3 && badgeIs(main, unreadInRows(main)));

        ChatTestEnv.tapRow(main, "Weekend event", "rootView");
        ActivityController<VShowMessageActivity> official = ChatTestEnv.next(VShowMessageActivity.class);
        AppStart.waitUntil(() -> shows(official.get(), "Double charm all weekend"));
        // a plain text from the official account while the feed is open is passed over; the next notice still shows
        ChatTestEnv.imText(server, ChatTestEnv.imLogin(server, "vshow", "official"), a.id, "Hello from the team");
        admin.official(a.id, "Late event", "Quiz night on Friday", "");
        AppStart.waitUntil(() -> shows(official.get(), "Quiz night on Friday"));
        official.pause().stop().destroy();
        ChatTestEnv.tapRow(main, main.getString(R.string.noble_notice), "rootView");
        ActivityController<NobleMessageActivity> noble = ChatTestEnv.next(NobleMessageActivity.class);
        AppStart.waitUntil(() -> shows(noble.get(), "Your noble tier 2"));
        noble.pause().stop().destroy();
        ChatTestEnv.tapRow(main, main.getString(R.string.income_message), "rootView");
        ActivityController<SquareMessageActivity> square = ChatTestEnv.next(SquareMessageActivity.class);
        AppStart.waitUntil(() -> shows(square.get(), b.nickname));
        ChatTestEnv.tap(ChatTestEnv.text(square.get(), b.nickname));  // a finger on the notice's words opens the comment
        ActivityController<SquareCommentDetailActivity> comment = ChatTestEnv.next(SquareCommentDetailActivity.class);
        AppStart.waitUntil(() -> shows(comment.get(), "Nice"));
        comment.pause().stop().destroy();
        square.pause().stop().destroy();
        for (String row : new String[]{"Late event", main.getString(R.string.noble_notice), main.getString(R.string.income_message)}) {
            AppStart.waitUntil(() -> !ChatTestEnv.row(main, row, "markTv").isShown());
        }
    }
}
