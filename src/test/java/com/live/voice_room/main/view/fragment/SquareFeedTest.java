/*
 * Exercises the Square tab's feed against a stub server shared by the class. Each test seeds
 * posts, balances or user flags in the server's store, opens the Square tab as a visitor or a
 * logged-in user, acts on feed rows or the publish screen, then checks both what the list shows
 * and what the store recorded. Rows are found by their text, while post counts come from the
 * adapter's data. The store lives for the whole class, so posts one test adds can appear in
 * another's feed; reset() runs after every test.
 */
package com.live.voice_room.main.view.fragment;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.AppStart;
import com.live.voice_room.R;
import com.live.voice_room.bussness.square.data.bean.Square;
import com.live.voice_room.bussness.square.data.bean.SquareItem;
import com.live.voice_room.bussness.square.ui.activity.SquareCouponsNewActivity;
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity;
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity;
import com.live.voice_room.bussness.square.ui.adapter.SquareNewAdapter;
import com.live.voice_room.main.view.activity.MainActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;
import stubserver.StubServer;

import static com.live.voice_room.bussness.square.SquareTestEnv.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Square tab's feed: browsing, publishing, paid posts and rewards, topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SquareFeedTest {
    /**
     * Created once in startServer and stopped in stopServer; posts seeded by one test stay in its
     * store for the rest.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    /**
     * Runs SquareTestEnv's reset after each test, whether it passed or failed.
     */
    @After
    public void leave() {
        reset();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static List<String> contents(RecyclerView list) {
        // Reads the adapter's data instead of the views, so rows scrolled out of sight still
        // count; only Square items are kept, and each is mapped to its getContent2 text.
        return ((SquareNewAdapter) list.getAdapter()).getData().stream().filter(i -> i instanceof Square)
                .map(i -> ((Square) i).getContent2()).collect(Collectors.toList());
    }

    /** A video row's cover picture, under its player. */
    private static ImageView cover(View row) {
        return row.findViewById(R.id.iv_cover);
    }

    /** A visitor's latest feed with voice and video posts (one published without its size still shows a cover), its second page, and the type filter. */
    @Test
    public void visitorBrowsesPagesAndFiltersTheFeed() {
        Store.User kai = user(server, 13800000002L);
        // Ten days old, so it sorts after every other post and only arrives on a later page.
        post(server, kai, 4, "Oldest note", "Daily", 10 * 86_400_000L);
        // Twelve notes, Note i being (i + 1) minutes old: Note 0 is the newest at one minute, Note
        // 11 the oldest at twelve.
        for (int i = 0; i < 12; i++) post(server, kai, 4, "Note " + i, "Daily", 60_000L * (i + 1));
        Store.Post voice = post(server, kai, 2, "Hear me sing", "Music", 0);
        voice.url = server.baseUrl() + "upload/seed/song.mp3";
        // 4000 ms is expected to read as 4" on the voice row.
        voice.videoTime = 4000;
        voice.seeNum = 15000;
        Store.Post video = post(server, kai, 3, "Dance clip", "Music", 0);
        // A video post's url holds the cover and the clip, joined by a comma.
        video.url = server.baseUrl() + "upload/seed/cover.png," + server.baseUrl() + "upload/seed/clip.mp4";
        video.videoTime = 5000;
        // The video's width and height as a JSON string in ext.
        video.ext = "{\"videoWidth\":\"320\",\"videoHeight\":\"240\"}";
        Store.Post bare = post(server, kai, 3, "Skate clip", "Music", 0);   // no ext: its size was not sent
        bare.url = video.url;
        bare.videoTime = 3000;

        MainActivity main = openSquare(server, null);
        RecyclerView list = feed(main);
        assertTrue(texts(row(list, "Hear me sing")).contains("4\""));
        // a count above 10000 and a post's age read as what they are: 15000 listens, a minute ago
        assertTrue(texts(row(list, "Hear me sing")).contains("1.5×10k listens"));
        assertTrue(texts(row(list, "Dance clip")).contains("0:05"));
        // The cover loads asynchronously, so it is awaited on the post that has a size; the bare
        // one is then checked directly.
        AppStart.waitUntil(() -> cover(row(list, "Dance clip")).getDrawable() != null);
        assertTrue("the cover of the video without a size", cover(row(list, "Skate clip")).getDrawable() != null);
        // The first page holds 10 posts.
        assertEquals(10, contents(list).size());
        // Scrolls 300 px at a time until Note 0 is bound, since rows far down the list have no
        // views yet.
        AppStart.waitUntil(() -> {
            if (texts(list).contains("Note 0")) return true;
            list.scrollBy(0, 300);
            return false;
        });
        assertTrue(texts(row(list, "Note 0")).contains("1 min ago"));
        // the end of a page loads the next one (other tests' posts may come first)
        AppStart.waitUntil(() -> {
            // Each large scroll reaches the list's end and asks for the next page, repeating until
            // the ten-day-old note arrives.
            list.scrollBy(0, 100_000);
            return contents(list).contains("Oldest note");
        });

        tap(main, "filterIv");
        tap(main, "squareFilterVideoTv");
        tap(main, "squareFilterConfirmTv");
        // The video filter is expected to leave exactly the two clips seeded above.
        AppStart.waitUntil(() -> contents(list).size() == 2);
        assertTrue(contents(list).toString(), contents(list).containsAll(Arrays.asList("Dance clip", "Skate clip")));
    }

    /** A certified user publishes a picture with a topic and a price; it uploads and another client sees it. */
    @Test
    public void publishesPaidPictureWithTopic() throws Exception {
        // Sets verifyStatus 2 on the stored user before the screen opens.
        user(server, 13800000003L).verifyStatus = 2;
        MainActivity main = openSquare(server, "13800000003");
        tap(main, "iv_post");
        SquarePublishActivity publish = open(SquarePublishActivity.class);
        type(AppStart.waitForView(publish, "inputLayout"), "Sunset at the lake");
        tapText(publish, "#Music");
        tap(publish, "payLayout");
        type(AppStart.waitForView(publish, "moneyEt"), "50");
        tap(publish, "okView");
        tap(publish, "imageBtn");
        ImageItem picture = picture("lake.png");
        // Answers the image picker with the chosen picture under request code 1004, as the picker
        // would return it.
        shadowOf(publish).receiveResult(started(ImageGridActivity.class), 1004, picked(picture));
        tap(publish, "publishTv");

        AppStart.waitUntil(() -> post(server, "Sunset at the lake") != null);
        Store.Post post = post(server, "Sunset at the lake");
        // Type 1 is the picture post, as against 2 for voice and 3 for video seeded elsewhere.
        assertEquals(1, post.type);
        assertEquals("Music", post.labelName);
        assertEquals(50, post.money);
        assertTrue(post.url, post.url.contains("himg/img/squ/img/"));
        // The uploaded file at the post's url must hold the same bytes as the picked picture.
        assertArrayEquals(Files.readAllBytes(Paths.get(picture.path)), fetch(post.url));
        AppStart.waitUntil(() -> publish.isFinishing());
        assertEquals("Published", toast());
        // another client (a visitor asking the server) finds it in the latest feed
        String latest = new String(fetch(server.baseUrl() + "square/list?dataType=3&pageNo=1&pageSize=10"), StandardCharsets.UTF_8);
        assertTrue(latest.contains("Sunset at the lake"));
        row(feed(main), "Sunset at the lake");
    }

    /** A voice post, recorded in its dialog, is uploaded and published; the publish screen is then left. */
    @Test
    public void publishesVoicePostAndLeaves() {
        MainActivity main = openSquare(server, "13800000002");
        // Recording needs RECORD_AUDIO granted before the record button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(main, "iv_post");
        // Built from the intent the main screen started, so this test owns its lifecycle and can
        // destroy it at the end.
        ActivityController<SquarePublishActivity> publish = Robolectric.buildActivity(SquarePublishActivity.class, started(SquarePublishActivity.class)).setup();
        type(AppStart.waitForView(publish.get(), "inputLayout"), "Hum along");
        tap(publish.get(), "recordVoiceBtn");
        tap(publish.get(), "recordImg");
        // A time ending in ":03" shows the recording has run three seconds.
        AppStart.waitUntil(() -> AppStart.texts(publish.get()).stream().anyMatch(t -> t.endsWith(":03")));
        click(top(publish.get(), "okView"));
        tap(publish.get(), "publishTv");
        AppStart.waitUntil(() -> post(server, "Hum along") != null);
        assertEquals(2, post(server, "Hum along").type);
        assertTrue(post(server, "Hum along").url.contains("himg/img/squ/au/"));
        AppStart.waitUntil(publish.get()::isFinishing);
        // Drives the finished screen through to destroy.
        publish.pause().stop().destroy();
    }

    /** Unlocking a paid post (too few diamonds first), rewarding it, its reward list, reporting and deleting posts. */
    @Test
    public void unlocksRewardsReportsAndDeletesPosts() {
        Store.User luna = user(server, 13800000001L);
        Store.User mia = user(server, 13800000003L);
        post(server, luna, 4, "Spare tickets", "Daily", 60_000L);
        Store.Post paid = post(server, mia, 4, "Secret recipe", "Food", 0);
        // Mia's post costs 50 diamonds while Luna holds 30, so the first unlock must fail.
        paid.money = 50;
        luna.diamondBalance = 30;
        MainActivity main = openSquare(server, "13800000001");

        click(row(feed(main), "Secret recipe").findViewById(R.id.tv_reward_h));
        AppStart.waitUntil(() -> "not enough diamonds".equals(toast()));
        // A failed unlock records no unlocker.
        assertTrue(paid.unlocked.isEmpty());
        luna.diamondBalance = 1000;
        long miaDiamonds = mia.diamondBalance;
        click(row(feed(main), "Secret recipe").findViewById(R.id.tv_reward_h));
        AppStart.waitUntil(() -> paid.unlocked.contains(luna.id));
        // 1000 − 50 = 950 for Luna, and the same 50 reach Mia.
        assertEquals(950, luna.diamondBalance);
        assertEquals(miaDiamonds + 50, mia.diamondBalance);
        AppStart.waitUntil(() -> !texts(row(feed(main), "Secret recipe")).contains("Unlock"));

        click(row(feed(main), "Secret recipe").findViewById(R.id.iv_diamond_item));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.tv_give));
        // A reward of 100 is recorded under Luna's id: 950 − 100 = 850 left.
        AppStart.waitUntil(() -> Long.valueOf(100).equals(paid.rewards.get(luna.id)));
        AppStart.waitUntil(() -> "Reward sent".equals(toast()));
        assertEquals(850, luna.diamondBalance);
        // The row's reward count becomes 1 after this single reward.
        AppStart.waitUntil(() -> texts(row(feed(main), "Secret recipe")).contains(main.getString(R.string.square_reward_1, "1")));

        click(row(feed(main), "Secret recipe").findViewById(R.id.tv_rewards));
        SquareCouponsNewActivity rewards = open(SquareCouponsNewActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(rewards).contains(luna.nickname) && AppStart.texts(rewards).contains("100"));

        click(row(feed(main), "Secret recipe").findViewById(R.id.iv_more));
        // Picks the report_4 reason from the menu.
        tapText(main, main.getString(R.string.report_4));
        AppStart.waitUntil(() -> paid.reports.contains(luna.id));

        // Luna's own post offers delete; its topic counts the posts left
        Store.Label daily = server.store.labels.get(post(server, "Spare tickets").labelId);
        // The topic's post count before the delete, compared after it.
        int dailyPosts = daily.usedNum;
        click(row(feed(main), "Spare tickets").findViewById(R.id.iv_more));
        tapText(main, main.getString(R.string.delete));
        AppStart.waitUntil(() -> post(server, "Spare tickets") == null);
        AppStart.waitUntil(() -> !contents(feed(main)).contains("Spare tickets"));
        // Deleting one post lowers the topic's count by exactly one.
        assertEquals(dailyPosts - 1, daily.usedNum);
    }

    /** A post's topic opens the topic page with that topic's posts; posting from it. */
    @Test
    public void topicPageListsItsPostsAndPostsInIt() {
        // The one post in Pets, written by another user so the logged-in viewer sees it as someone
        // else's.
        post(server, user(server, 13800000002L), 4, "My cat sleeps all day", "Pets", 0);
        MainActivity main = openSquare(server, "13800000001");
        click(row(feed(main), "My cat sleeps all day").findViewById(R.id.hotTopicTv));
        SquareTopicDetailNewActivity topic = open(SquareTopicDetailNewActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(topic).contains("My cat sleeps all day"));
        assertTrue(AppStart.texts(topic).contains("# Pets"));
        // Only this post counts under Pets; a post from another topic must not appear.
        assertTrue(AppStart.texts(topic).contains("1 posts"));
        assertFalse(AppStart.texts(topic).contains("Who wants to sing tonight?"));

        tap(topic, "iv_post");
        SquarePublishActivity publish = open(SquarePublishActivity.class);
        type(AppStart.waitForView(publish, "inputLayout"), "Mine too");
        tapText(publish, "#Pets");
        tap(publish, "publishTv");
        AppStart.waitUntil(() -> post(server, "Mine too") != null);
        // Publishing from the topic page with #Pets chosen files the post under Pets.
        assertEquals("Pets", post(server, "Mine too").labelName);
    }
}
