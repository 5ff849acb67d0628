package com.live.voice_room.bussness.user.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.contrarywind.view.WheelView;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditBirthdayActivity;
import com.live.voice_room.bussness.user.userInfo.activity.UserEditEmotionActivity;
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.privador.library.widget.BarView;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.live.voice_room.AppStart;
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

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ProfileTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("live.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("live.server");
        server.stop();
    }

    private static Store.User user(long phone) {
        return UserTestEnv.user(server, phone);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 85: the Me tab shows my diamonds, level medals, counts and data as the server holds them. */
    @Test
    public void myProfileShowsTheServersFigures() {
        Store.User me = user(13800000001L);
        me.diamondBalance = 4321;
        me.personalSign = "Singing every night";
        me.jobs = "Teacher";
        me.following.clear();
        me.following.add(user(13800000002L).id);
        MainActivity main = UserTestEnv.meTab(server, "13800000001");
        AppStart.waitUntil(() -> AppStart.texts(main).contains("Singing every night"));
        List<String> texts = AppStart.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Luna", "ID:" + me.numId, "4,321", "Teacher")));
        View charm = main.findViewById(R.id.value1);
        assertEquals("lV." + me.charmLevel(), ((TextView) charm.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("1", text(main, R.id.tv_attention));
        assertEquals(String.valueOf(server.store.fans(me)), text(main, R.id.tv_fans));
    }

    /** Job 86: on another user's page I follow, ask to befriend, message, report and unfollow them, and enter their room. */
    @Test
    public void anotherUsersPageFollowsBefriendsReportsAndEntersTheirRoom() {
        Store.User me = user(13800000001L), mia = user(13800000003L);
        me.following.remove(mia.id);
        LoginTestEnv.startApp(server);
        UserTestEnv.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class).putExtra("id", mia.id);
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class, intent).setup();
        UserMainActivity page = controller.get();
        // The test's clock can answer user/get before the pager lays out its about page: come back to the page once it stands.
        AppStart.waitUntil(() -> page.findViewById(R.id.tv_my_sign) != null);
        controller.pause().resume();
        AppStart.waitUntil(() -> AppStart.texts(page).contains(mia.personalSign));

        LoginTestEnv.tap(page, "fl_attention");
        AppStart.waitUntil(() -> me.following.contains(mia.id));
        AppStart.waitUntil(() -> !page.findViewById(R.id.fl_attention).isShown());

        assertEquals("Add friend", text(page, R.id.tv_fanss));
        LoginTestEnv.tap(page, "fl_fans");
        LoginTestEnv.type(page, "addFriendDefaultEt", "Hi Mia");
        LoginTestEnv.tap(page, "sendTv");
        AppStart.waitUntil(() -> server.store.applies.stream().anyMatch(a -> a.from == me.id && a.to == mia.id && "Hi Mia".equals(a.addWording)));

        me.friends.add(mia.id);   // Mia accepts on her side
        mia.friends.add(me.id);
        controller.pause().resume();
        AppStart.waitUntil(() -> "Send msg".equals(text(page, R.id.tv_fanss)));
        LoginTestEnv.tap(page, "fl_fans");
        UserTestEnv.started(ChatNewActivity.class);

        ViewGroup right = titleIcons(page.findViewById(R.id.frameLayout));
        right.getChildAt(0).performClick();
        UserTestEnv.tapText(page, "Report");
        UserTestEnv.tapText(page, "Report reason 1");
        AppStart.waitUntil(() -> server.store.reports.contains(me.id + " -> " + mia.id + ": 11"));

        right.getChildAt(0).performClick();
        UserTestEnv.tapText(page, "Attention cancel");
        AppStart.waitUntil(() -> !me.following.contains(mia.id));
        AppStart.waitUntil(() -> page.findViewById(R.id.fl_attention).isShown());

        LoginTestEnv.tap(page, "ll_0");
        UserTestEnv.started(LiveNewActivity.class);
    }

    private static UserMainNewFragment meFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof UserMainNewFragment) return (UserMainNewFragment) f;
        throw new AssertionError("no Me tab");
    }

    private static ViewGroup titleIcons(View page) {
        return page.findViewById(R.id.titleBar).findViewById(R.id.rightLinearLayout);
    }

    /** Job 87: I edit nickname, gender, birthday, emotion, job, signature and add a photo; user/get and my page show them. */
    @Test
    public void editingMyProfileSavesEveryFieldAndAnUploadedPhoto() throws Exception {
        Store.User kai = user(13800000002L);
        MainActivity main = UserTestEnv.meTab(server, "13800000002");
        AppStart.waitUntil(() -> AppStart.texts(main).contains(kai.personalSign));
        titleIcons(meFragment(main).requireView()).getChildAt(0).performClick();
        UserEditInfoActivity edit = UserTestEnv.open(UserEditInfoActivity.class);
        AppStart.waitUntil(() -> kai.nickname.equals(((BarView) edit.findViewById(R.id.bv_nickname)).getRightText()));

        LoginTestEnv.tap(edit, "bv_nickname");
        UserEditCommonActivity nickname = UserTestEnv.open(UserEditCommonActivity.class);
        LoginTestEnv.type(nickname, "inputEt", "Kai Star");
        UserTestEnv.back(nickname);
        LoginTestEnv.tap(edit, "bv_job");
        UserEditCommonActivity job = UserTestEnv.open(UserEditCommonActivity.class);
        LoginTestEnv.type(job, "inputEt", "Pianist");
        UserTestEnv.back(job);
        LoginTestEnv.tap(edit, "bv_person_sign");
        UserEditSignActivity sign = UserTestEnv.open(UserEditSignActivity.class);
        LoginTestEnv.type(sign, "inputEt", "Songs at midnight");
        UserTestEnv.back(sign);
        LoginTestEnv.tap(edit, "bv_emotion_state");
        UserEditEmotionActivity emotion = UserTestEnv.open(UserEditEmotionActivity.class);
        LoginTestEnv.tap(emotion, "loveTv");
        UserTestEnv.back(emotion);
        LoginTestEnv.tap(edit, "bv_birthday");
        UserEditBirthdayActivity birthday = UserTestEnv.open(UserEditBirthdayActivity.class);
        LoginTestEnv.tap(birthday, "commitTv");   // the picker's preset day: 31 December, two years back
        UserTestEnv.back(birthday);
        LoginTestEnv.tap(edit, "bv_sex");
        ((WheelView) AppStart.waitForView(edit, "genderView")).setCurrentItem(1);
        LoginTestEnv.tap(edit, "commitTv");

        GridView photos = edit.findViewById(R.id.dgv_photos);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        LoginTestEnv.tap(edit, "albumTv");
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File png = new File(edit.getCacheDir(), "stage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = png.getPath();
        shadowOf(edit).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Collections.singletonList(item))));
        LoginTestEnv.tap(edit, "tv_save");
        AppStart.waitUntil(edit::isFinishing);

        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        assertEquals("Kai Star|Pianist|Songs at midnight|3|" + year + "-12-31|12|2", String.join("|", kai.nickname, kai.jobs,
                kai.personalSign, "" + kai.emotionStatus, kai.birthday, kai.constellation, "" + kai.sex));
        String[] heads = kai.headimgUrl.split(",");
        assertEquals(2, heads.length);
        assertTrue(heads[1], heads[1].startsWith(server.baseUrl()));

        main.findViewById(R.id.voiceRadio).performClick();
        main.findViewById(R.id.myRadioButton).performClick();
        AppStart.waitUntil(() -> AppStart.texts(main).containsAll(Arrays.asList("Kai Star", "Songs at midnight", "In love", "Pianist", "Capricorn")));
        UserEditInfoActivity again = Robolectric.buildActivity(UserEditInfoActivity.class).setup().get();
        AppStart.waitUntil(() -> (year + "-12-31").equals(((BarView) again.findViewById(R.id.bv_birthday)).getRightText()));
    }

    /** Job 88: my follow list and my fans list show the server's people; a fan's row opens their page. */
    @Test
    public void myFollowsAndFansListThePeople() {
        Store.User luna = user(13800000001L), kai = user(13800000002L), mia = user(13800000003L);
        mia.following.clear();
        mia.following.add(luna.id);
        kai.following.add(mia.id);
        luna.following.remove(mia.id);
        MainActivity main = UserTestEnv.meTab(server, "13800000003");
        AppStart.waitUntil(() -> "1".equals(text(main, R.id.tv_attention)) && "1".equals(text(main, R.id.tv_fans)));

        LoginTestEnv.tap(main, "flowerLayout");
        UserAttentionListActivity follows = UserTestEnv.open(UserAttentionListActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(follows).contains(luna.nickname));
        LoginTestEnv.tap(main, "fansLayout");
        UserFanListActivity fans = UserTestEnv.open(UserFanListActivity.class);
        AppStart.waitUntil(() -> AppStart.texts(fans).contains(kai.nickname));
        assertFalse(AppStart.texts(fans).contains(luna.nickname));
        LoginTestEnv.tap(fans, "rootView");
        assertEquals(kai.id, UserTestEnv.started(UserMainActivity.class).getLongExtra("id", 0));
    }
}
