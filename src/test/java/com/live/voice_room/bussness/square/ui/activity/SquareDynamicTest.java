/*
 * Robolectric tests of a post's detail screen, run against a stub server that one instance serves
 * for the whole class. Each test seeds a post, and in one case a comment, straight into the
 * server's store. It then starts the app logged in as the account with phone 13800000001 and opens
 * the post from the Square feed. Checks cover both what the screens show and what the store ends
 * up holding. After each test reset() logs out and finishes the screens, so the next openSquare
 * starts afresh.
 */
package com.live.voice_room.bussness.square.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.main.view.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Store;
import stubserver.StubServer;

import static com.live.voice_room.bussness.square.SquareTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post's detail and its comments, reached from the Square tab's feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SquareDynamicTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void leave() {
        reset();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    /**
     * Tapping the row's rl_main makes the app start the detail activity, which open() waits for
     * and builds; the wait on its texts makes sure the post has loaded from the server before the
     * caller goes on.
     */
    private SquareDynamicNewActivity openDetail(MainActivity main, String content) {
        click(row(feed(main), content).findViewById(R.id.rl_main));
        SquareDynamicNewActivity detail = open(SquareDynamicNewActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(detail).contains(content));
        return detail;
    }

    /** Kai's new post, opened from the square by Luna, before anyone comments on it. */
    private SquareDynamicNewActivity openKaisNewPost(String content) {
        // An age of 0 stamps the post with the current time; the label is set only if the store
        // holds a label named "Music", whose use count then rises.
        post(server, user(server, 13800000002L), 4, content, "Music", 0);
        SquareDynamicNewActivity detail = openDetail(openSquare(server, "13800000001"), content);
        // Waiting for the zero count lets later checks such as "Comments (1)" reflect only the
        // test's own comment.
        AppStart.waitUntil(() -> AppStart.texts(detail).contains("Comments (0)"));
        return detail;
    }

    private static void sendPublicComment(SquareDynamicNewActivity detail, String text) {
        // The tap brings up an input whose inputEt and publishTv are reached through top(), which
        // picks the last shown view of each id, so the input's views win over any of the screen's
        // own.
        tap(detail, "et_input");
        type(top(detail, "inputEt"), text);
        click(top(detail, "publishTv"));
    }

    /** The post's detail, a public comment, and a private one that pays the author. */
    @Test
    public void commentsOnAPost() {
        Store.User kai = user(server, 13800000002L);
        SquareDynamicNewActivity detail = openKaisNewPost("Karaoke at eight");

        sendPublicComment(detail, "Count me in");
        // The store is checked first, then the list row and the count, so the toast is read only
        // after the send has gone through.
        AppStart.waitUntil(() -> comment(server, "Count me in") != null);
        row(detail.findViewById(R.id.recyclerView), "Count me in");
        AppStart.waitUntil(() -> AppStart.texts(detail).contains("Comments (1)"));
        assertEquals("Comment sent", toast());
        assertEquals(user(server, 13800000001L).id, comment(server, "Count me in").userId);

        // The balance is read from the store's own object, which the server updates in place: 100
        // diamonds before would have to become 120 after a 20-diamond comment.
        long kaiDiamonds = kai.diamondBalance;
        tap(detail, "tv_private_comment");
        type(top(detail, "inputEt"), "Sing my song");
        type(top(detail, "diamondEt"), "20");
        click(top(detail, "publishTv"));
        AppStart.waitUntil(() -> comment(server, "Sing my song") != null);
        assertTrue(comment(server, "Sing my song").isPrivate);
        assertEquals(kaiDiamonds + 20, kai.diamondBalance);
        // the list shows both comments
        row(detail.findViewById(R.id.recyclerView), "Sing my song");
        row(detail.findViewById(R.id.recyclerView), "Count me in");
    }

    /** A comment of only spaces is refused with the empty-message tip, and nothing is posted. */
    @Test
    public void aBlankCommentIsNotPosted() {
        SquareDynamicNewActivity detail = openKaisNewPost("Picnic on Sunday");
        // With no store change to wait for, the size is compared again once the tip has shown.
        int before = server.store.comments.size();

        sendPublicComment(detail, "   ");
        AppStart.waitUntil(() -> detail.getString(R.string.cannot_send_empty_message).equals(toast()));
        assertEquals(before, server.store.comments.size());
    }

    /** Liking a comment, replying in its thread, reporting it and deleting my reply. */
    @Test
    public void likesRepliesReportsAndDeletesComments() {
        Store.User luna = user(server, 13800000001L);
        Store.User mia = user(server, 13800000003L);
        Store.Post post = post(server, user(server, 13800000002L), 4, "Band practice", "Music", 0);
        Store.Comment comment = new Store.Comment();
        comment.squareId = post.id;
        comment.userId = mia.id;
        comment.type = 1;
        comment.content = "I will bring a guitar";
        // The comment goes into the store under its lock, as the env's post() does for posts.
        synchronized (server.store) {
            comment.id = server.store.newId();
            server.store.comments.put(comment.id, comment);
        }
        MainActivity main = openSquare(server, "13800000001");
        SquareDynamicNewActivity detail = openDetail(main, "Band practice");
        RecyclerView comments = detail.findViewById(R.id.recyclerView);

        click(row(comments, "I will bring a guitar").findViewById(R.id.ll_like));
        // The seeded object itself is watched, since the server records likes on the instance the
        // test put in.
        AppStart.waitUntil(() -> comment.likes.contains(luna.id));

        click(row(comments, "I will bring a guitar").findViewById(R.id.replyLayout));
        SquareCommentDetailActivity thread = open(SquareCommentDetailActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(thread).contains("I will bring a guitar"));
        tap(thread, "commentView");
        type(top(thread, "inputEt"), "I can sing along");
        click(top(thread, "publishTv"));
        AppStart.waitUntil(() -> comment(server, "I can sing along") != null);
        Store.Comment reply = comment(server, "I can sing along");
        assertEquals(comment.id, reply.superParentId);
        assertEquals(luna.id, reply.userId);

        // the title bar's menu reports the thread's comment; my reply's long press deletes it
        View menu = ((android.view.ViewGroup) top(thread, "rightLinearLayout")).getChildAt(0);
        // The menu is the title bar's first child, an icon added in code with no id of its own.
        click(menu);
        tapText(thread, thread.getString(R.string.report_4));
        AppStart.waitUntil(() -> comment.reports.contains(luna.id));

        // The replies list sits inside the refresh layout and is reached through it, not by an id.
        RecyclerView replies = ((com.privador.library.widget.refresh.HRefreshRecyclerLayout) thread.findViewById(R.id.refreshLayout)).getRecyclerView();
        Finger.longPress(row(replies, "I can sing along"));
        tapText(thread, thread.getString(R.string.delete));
        AppStart.waitUntil(() -> comment(server, "I can sing along") == null);
    }
}
