package com.live.voice_room.bussness.user.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditBirthdayActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditEmotionActivity;
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity;
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity;
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity;
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity;
import com.live.voice_room.bussness.user.setting.SetActivity;
import com.live.voice_room.bussness.live.LiveStartConfigBuilder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.privador.library.widget.BarView;

import org.robolectric.shadows.ShadowActivity;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.login.LoginTestEnv;
import com.live.voice_room.bussness.user.UserTestEnv;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditCommonActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditSignActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserFanListActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserAttentionListActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity;
import com.live.voice_room.main.view.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    private static Store.User user(long phone) {
        return UserTestEnv.user(server, phone);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The Me tab shows my diamonds, level medals, counts and data as the server holds them, without an error on the way; when my
     *  noble tier drops to one with a single background, the backgrounds' pager keeps only that one's page. */
    @Test
    public void myProfileShowsTheServersFigures() throws Exception {
        Store.User me = user(13800000001L);
        me.diamondBalance = 4320;
        me.personalSign = "Singing every night";
        me.jobs = "Teacher";
        me.nobleType = 3;   // a noble whose page shows the backgrounds of tiers 2 and 3
        me.nobleExpire = System.currentTimeMillis() + 86_400_000L;
        me.following.clear();
        me.following.add(user(13800000002L).id);
        MainActivity main = UserTestEnv.meTab(server, "13800000001");
        UserTestEnv.waitForTexts(main, "Singing every night");
        ViewPager backgrounds = main.findViewById(R.id.viewPage_Dynamic_bg);
        AppStart.waitUntil(() -> backgrounds.getChildCount() > 1);
        // Coming back to the tab loads it again; its dynamic list stays out of the pager, so that answer asks nothing of the
        // list (which threw "lateinit property mSquareView", an error the app only logs).
        List<Throwable> errors = new ArrayList<>();
        io.reactivex.functions.Consumer<? super Throwable> appHandler = RxJavaPlugins.getErrorHandler();
        RxJavaPlugins.setErrorHandler(errors::add);
        me.diamondBalance = 4321;   // a gift came in meanwhile
        new AdminApis(server).noble(me.id, 2, 30);   // and the operators set my tier to 2, which has one background
        try {
            Finger.tap(main.findViewById(R.id.voiceRadio));
            Finger.tap(main.findViewById(R.id.myRadioButton));
            AppStart.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_diamond)).getText().toString().equals("4,321"));
        } finally {
            RxJavaPlugins.setErrorHandler(appHandler);
        }
        assertFalse(errors.toString(), errors.stream().anyMatch(e -> String.valueOf(e.getMessage()).contains("mSquareView")));
        assertEquals("the backgrounds' pages once my tier is 2", 1, backgrounds.getChildCount());
        me.nobleType = 0;   // the later tests' Luna is no noble
        List<String> texts = AppStart.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Luna", "ID:" + me.numId, "4,321", "Teacher")));
        View charm = main.findViewById(R.id.value1);
        assertEquals("lV." + me.charmLevel(), ((TextView) charm.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("1", text(main, R.id.tv_attention));
        assertEquals(String.valueOf(server.store.fans(me)), text(main, R.id.tv_fans));
    }

    /** On another user's page (she is live in her room) I ask to befriend, follow, message, report and unfollow her, and enter her room. */
    @Test
    public void anotherUsersPageFollowsBefriendsReportsAndEntersTheirRoom() {
        Store.User me = user(13800000001L), mia = user(13800000003L);
        me.following.remove(mia.id);
        Store.Room room = server.store.roomOf(mia);
        room.inside.add(mia.id);
        LoginTestEnv.startApp(server);
        UserTestEnv.login("13800000001");
        ActivityController<UserMainActivity> controller = userPage(mia);
        UserMainActivity page = controller.get();

        assertEquals("Add friend", text(page, R.id.tv_fanss));
        assertEquals(String.format("%,d", mia.diamondBalance), text(page, R.id.tv_diamond));   // her diamonds, not 0
        assertFalse(page.getColor(R.color.color_feature_3) == ((TextView) page.findViewById(R.id.tv_nickname)).getCurrentTextColor());   // a plain number: not red
        View title = page.findViewById(R.id.frameLayout).findViewById(R.id.titleTv);
        assertEquals(title.getAlpha(), ((ViewGroup) title.getParent()).getChildAt(1).getAlpha(), 0f);   // her name under the title fades with it
        UserTestEnv.tap(page, "fl_fans");   // beside Follow, as each takes half the bar
        LoginTestEnv.type(page, "addFriendDefaultEt", "Hi Mia");
        UserTestEnv.tap(page, "sendTv");
        AppStart.waitUntil(() -> server.store.applies.stream().anyMatch(a -> a.from == me.id && a.to == mia.id && "Hi Mia".equals(a.addWording)));

        UserTestEnv.tap(page, "fl_attention");
        AppStart.waitUntil(() -> me.following.contains(mia.id));
        AppStart.waitUntil(() -> !page.findViewById(R.id.fl_attention).isShown());

        me.friends.add(mia.id);   // Mia accepts on her side
        mia.friends.add(me.id);
        controller.pause().resume();
        AppStart.waitUntil(() -> "Message".equals(text(page, R.id.tv_fanss)));
        UserTestEnv.tap(page, "fl_fans");
        UserTestEnv.started(ChatNewActivity.class);

        ViewGroup right = titleIcons(page.findViewById(R.id.frameLayout));
        Finger.tap(right.getChildAt(0));
        UserTestEnv.tapText(page, "Report");
        UserTestEnv.tapText(page, page.getString(R.string.report_1));
        AppStart.waitUntil(() -> server.store.reports.contains(me.id + " -> " + mia.id + ": 11"));

        Finger.tap(right.getChildAt(0));
        UserTestEnv.tapText(page, page.getString(R.string.attention_cancel));
        AppStart.waitUntil(() -> !me.following.contains(mia.id));
        AppStart.waitUntil(() -> page.findViewById(R.id.fl_attention).isShown());

        UserTestEnv.tap(page, "ll_0");
        Intent live = UserTestEnv.started(LiveNewActivity.class);
        assertEquals(room.id, ((LiveStartConfigBuilder) live.getSerializableExtra("liveStartConfigBuilder")).getRoomId());
    }

    private static ViewGroup titleIcons(View page) {
        return page.findViewById(R.id.titleBar).findViewById(R.id.rightLinearLayout);
    }

    /** I edit nickname, gender, birthday, emotion, job, signature and add a photo; user/get and my page show them. */
    @Test
    public void editingMyProfileSavesEveryFieldAndAnUploadedPhoto() throws Exception {
        Store.User kai = user(13800000002L);
        kai.sex = 2;
        MainActivity main = UserTestEnv.meTab(server, "13800000002");
        UserTestEnv.waitForTexts(main, kai.personalSign);
        UserTestEnv.tapText(main, main.getString(R.string.title_icon_my_edit));
        UserEditInfoActivity edit = UserTestEnv.open(UserEditInfoActivity.class);
        AppStart.waitUntil(() -> kai.nickname.equals(((BarView) edit.findViewById(R.id.bv_nickname)).getRightText()));

        UserTestEnv.tap(edit, "bv_nickname");
        UserEditCommonActivity nickname = UserTestEnv.open(UserEditCommonActivity.class);
        // Clear stands at the box's end over my nickname; a touch on it empties the box and hides it, the box keeps its place
        int[] box = new int[2], boxCleared = new int[2];
        AppStart.waitUntil(() -> nickname.findViewById(R.id.delBtn).isShown());
        nickname.findViewById(R.id.inputEt).getLocationOnScreen(box);
        UserTestEnv.tap(nickname, "delBtn");
        assertFalse(nickname.findViewById(R.id.delBtn).isShown());
        nickname.findViewById(R.id.inputEt).getLocationOnScreen(boxCleared);
        assertArrayEquals(box, boxCleared);
        LoginTestEnv.type(nickname, "inputEt", "Kai Star");
        UserTestEnv.back(nickname);
        UserTestEnv.tap(edit, "bv_job");
        UserEditCommonActivity job = UserTestEnv.open(UserEditCommonActivity.class);
        LoginTestEnv.type(job, "inputEt", "Pianist");
        UserTestEnv.back(job);
        UserTestEnv.tap(edit, "bv_person_sign");
        UserEditSignActivity sign = UserTestEnv.open(UserEditSignActivity.class);
        LoginTestEnv.type(sign, "inputEt", "Songs at midnight");
        UserTestEnv.back(sign);
        UserTestEnv.tap(edit, "bv_emotion_state");
        UserEditEmotionActivity emotion = UserTestEnv.open(UserEditEmotionActivity.class);
        UserTestEnv.tap(emotion, "loveTv");
        UserTestEnv.back(emotion);
        UserTestEnv.tap(edit, "bv_birthday");
        UserEditBirthdayActivity birthday = UserTestEnv.open(UserEditBirthdayActivity.class);
        WheelView years = (WheelView) ((ViewGroup) AppStart.waitForView(birthday, "timepicker")).getChildAt(0);
        int preset = years.getCurrentItem();   // 31 December, two years back
        Finger.swipe(years, 0, years.getHeight() / 4);   // the year wheel down, to earlier years
        AppStart.waitUntil(() -> years.getCurrentItem() < preset);
        int year = (Integer) years.getAdapter().getItem(years.getCurrentItem());
        UserTestEnv.tap(birthday, "commitTv");
        UserTestEnv.back(birthday);
        UserTestEnv.tap(edit, "bv_sex");
        Finger.swipe(AppStart.waitForView(edit, "genderView"), 0, 300);   // the wheel down, from Female to Male
        UserTestEnv.tap(edit, "commitTv");

        GridView photos = edit.findViewById(R.id.dgv_photos);
        UserTestEnv.click(photos.getChildAt(1));   // the empty place after my avatar
        UserTestEnv.tapText(edit, edit.getString(R.string.pick_image_album));
        UserTestEnv.pick(edit, "stage.png");
        UserTestEnv.tap(edit, "tv_save");
        AppStart.waitUntil(edit::isFinishing);

        assertEquals("Kai Star|Pianist|Songs at midnight|3|" + year + "-12-31|12|1", String.join("|", kai.nickname, kai.jobs,
                kai.personalSign, "" + kai.emotionStatus, kai.birthday, kai.constellation, "" + kai.sex));
        String[] heads = kai.headimgUrl.split(",");
        assertEquals(2, heads.length);
        assertTrue(heads[1], heads[1].startsWith(server.baseUrl()));

        Finger.tap(main.findViewById(R.id.voiceRadio));
        Finger.tap(main.findViewById(R.id.myRadioButton));
        UserTestEnv.waitForTexts(main, "Kai Star", "Songs at midnight", "In a relationship", "Pianist", "Capricorn");
        UserEditInfoActivity again = Robolectric.buildActivity(UserEditInfoActivity.class).setup().get();
        AppStart.waitUntil(() -> (year + "-12-31").equals(((BarView) again.findViewById(R.id.bv_birthday)).getRightText()));
    }

    /** Enter in my signature adds no line break, and what I type next goes on where the cursor stood. */
    @Test
    public void signatureEnterKeepsTheCursorWhereITyped() {
        UserEditSignActivity sign = Robolectric.buildActivity(UserEditSignActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserEditSignActivity.class).putExtra("value", "Songs at midnight")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = sign.findViewById(R.id.inputEt);
        Finger.pressImeKey(box);
        box.onCreateInputConnection(new EditorInfo()).commitText("!", 1);
        assertEquals("Songs at midnight!", box.getText().toString());
    }

    /** My follow list and my fans list show the server's people; a fan's row opens their page. */
    @Test
    public void myFollowsAndFansListThePeople() {
        Store.User luna = user(13800000001L), kai = user(13800000002L), mia = user(13800000003L);
        mia.following.clear();
        mia.following.add(luna.id);
        kai.following.add(mia.id);
        luna.following.remove(mia.id);
        MainActivity main = UserTestEnv.meTab(server, "13800000003");
        AppStart.waitUntil(() -> "1".equals(text(main, R.id.tv_attention)) && "1".equals(text(main, R.id.tv_fans)));

        UserTestEnv.tap(main, "flowerLayout");
        UserAttentionListActivity follows = UserTestEnv.open(UserAttentionListActivity.class);
        UserTestEnv.waitForTexts(follows, luna.nickname);
        UserTestEnv.tap(main, "fansLayout");
        UserFanListActivity fans = UserTestEnv.open(UserFanListActivity.class);
        UserTestEnv.waitForTexts(fans, kai.nickname);
        assertFalse(AppStart.texts(fans).contains(luna.nickname));
        UserTestEnv.tap(fans, "rootView");
        assertEquals(kai.id, UserTestEnv.started(UserMainActivity.class).getLongExtra("id", 0));
    }

    /** A gift that one user gave another, as the server records it when it is sent in a room. */
    private static void gave(Store.User from, Store.User to, int count) {
        Store.Gift rose = server.store.gifts.get(0);
        server.store.income(to, from, (long) rose.price * count, 1, rose.giftName + " x" + count);
        server.store.giftsReceived.computeIfAbsent(to.id, k -> new HashMap<>()).merge(rose.id, count, Integer::sum);
        server.store.giftGivers.computeIfAbsent(to.id + ":" + rose.id, k -> new HashMap<>()).merge(from.id, count, Integer::sum);
    }

    private static ActivityController<UserMainActivity> userPage(Store.User u) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class).putExtra("id", u.id);
        // The page asks for the profile as it resumes; here its answer comes before the page's first frame (as on a slow phone).
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class, intent).create().start().postCreate(null).resume();
        AppStart.waitUntil(() -> u.nickname.contentEquals(((TextView) controller.get().findViewById(R.id.tv_nickname)).getText()));
        controller.visible();
        UserTestEnv.waitForTexts(controller.get(), u.personalSign);   // the about part shows that answer
        return controller;
    }

    /** Mia's gift wall shows the roses Kai and I gave her; its rank names Kai and shows my lead, and "send" takes me into her room's gift panel. */
    @Test
    public void giftWallRanksTheGiversAndLeadsIntoTheRoomToGift() {
        Store.User luna = user(13800000001L), kai = user(13800000002L), mia = user(13800000003L);
        gave(kai, mia, 3);
        gave(luna, mia, 4);
        LoginTestEnv.startApp(server);
        UserTestEnv.login("13800000001");
        UserMainActivity page = userPage(mia).get();
        Store.Gift rose = server.store.gifts.get(0);
        UserTestEnv.waitForTexts(page, rose.giftName);
        UserTestEnv.tap(page, "fl_gift_rank");
        UserTestEnv.waitForTexts(page, kai.nickname);
        assertEquals(page.getString(R.string.gift_naming_first, "1"), text(page, R.id.tv_my_naming));   // first by 4 to 3
        UserTestEnv.tap(page, "tv_send");
        Intent live = UserTestEnv.started(LiveNewActivity.class);
        LiveStartConfigBuilder builder = (LiveStartConfigBuilder) live.getSerializableExtra("liveStartConfigBuilder");
        assertEquals(4, builder.getAction());
        assertEquals(server.store.roomOf(mia).id, builder.getRoomId());
        gave(kai, mia, 3);   // Kai passes me: 6 to my 4
        UserTestEnv.tap(page, "fl_gift_rank");
        AppStart.waitUntil(() -> text(page, R.id.tv_my_naming).endsWith("behind the leader"));
        assertEquals(page.getString(R.string.gift_rank_naming, "2"), text(page, R.id.tv_my_naming));
    }

    /** The fans' contribution rank lists the givers by diamonds, today's tab only today's gifts. */
    @Test
    public void fansContributionRankOrdersTheGivers() {
        Store.User luna = user(13800000001L), kai = user(13800000002L), mia = user(13800000003L);
        gave(kai, luna, 5);
        gave(mia, luna, 2);
        server.store.incomeLog.get(luna.id).get(0).put("createTime", System.currentTimeMillis() - 40L * 24 * 3600 * 1000);  // Mia's was long ago
        MainActivity main = UserTestEnv.meTab(server, "13800000001");
        UserTestEnv.tap(main, "cl_fans_list");
        FansRankListActivity rank = UserTestEnv.open(FansRankListActivity.class);
        // The screen opens on the total tab; a tab left before its answer comes drops it (the request is bound to the page's resume).
        AppStart.waitUntil(() -> rankPage(rank, 0).contains(mia.nickname));
        List<String> total = rankPage(rank, 0);
        assertTrue(total.toString(), total.indexOf(kai.nickname) < total.indexOf(mia.nickname));
        UserTestEnv.tapText(rank, rank.getString(R.string.day_rank));
        AppStart.waitUntil(() -> rankPage(rank, 1).contains(kai.nickname));
        assertFalse(rankPage(rank, 1).contains(mia.nickname));
    }

    /** What the rank tab of this type shows (empty until its page stands). */
    private static List<String> rankPage(FansRankListActivity rank, int type) {
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("rankType") == type && f.getView() != null) return UserTestEnv.texts(f.getView());
        }
        return Collections.emptyList();
    }

    /** Real-name certification from the settings: name, ID number and both ID photos go up, the status shows. */
    @Test
    public void certificationUploadsTheIdPhotosAndShowsTheServersStatus() throws Exception {
        Store.User mia = user(13800000003L);
        mia.verifyStatus = -1;
        LoginTestEnv.startApp(server);
        UserTestEnv.login("13800000003");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        UserTestEnv.tap(set, "certifyBar");
        CertificationEditorActivity editor = UserTestEnv.open(CertificationEditorActivity.class);
        LoginTestEnv.type(editor, "et_name", "Mia Chen");
        LoginTestEnv.type(editor, "et_code", "110101199001011234");
        EditText code = editor.findViewById(R.id.et_code);
        Finger.pressImeKey(code);  // one line: the keyboard's key adds no line break
        assertEquals("110101199001011234", code.getText().toString());
        for (String side : new String[]{"fl_live_front", "fl_live_back"}) {
            UserTestEnv.tap(editor, side);
            UserTestEnv.tap(editor, "albumTv");
            UserTestEnv.pick(editor, side + ".png");
        }
        UserTestEnv.tap(editor, "fl_audit");
        CertificationAuditingActivity auditing = UserTestEnv.open(CertificationAuditingActivity.class);
        UserTestEnv.waitForTexts(auditing, auditing.getString(R.string.certification_in_review));
        UserTestEnv.tap(auditing, "tv_determine");
        AppStart.waitUntil(auditing::isFinishing);
        assertEquals(1, mia.verifyStatus);
        assertEquals("Mia Chen", mia.realName);
        assertTrue(mia.idFront + " " + mia.idBack, mia.idFront.startsWith(server.baseUrl()) && mia.idBack.startsWith(server.baseUrl()));

        mia.verifyStatus = 3;   // the staff refuse it
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        AppStart.waitUntil(() -> again.getString(R.string.certification_failure).equals(((BarView) again.findViewById(R.id.certifyBar)).getRightText()));
        UserTestEnv.tap(again, "certifyBar");
        UserTestEnv.started(CertificationFailActivity.class);
    }
}
