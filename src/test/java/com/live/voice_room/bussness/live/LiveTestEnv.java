package com.live.voice_room.bussness.live;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.live.voice_room.AppStart;
import com.live.voice_room.Finger;
import com.live.voice_room.R;
import com.live.voice_room.bussness.chat.util.ChatUtil;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity;
import com.live.voice_room.bussness.live.view.dialog.ClearScreenGuideDialog;
import com.live.voice_room.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import com.tencent.imsdk.v2.V2TIMManager;

import io.agora.rtc.RtcEngine;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Live-room tests' helpers: follows the app into LiveNewActivity and reads where its IM and RTC stand-ins put the user. */
final class LiveTestEnv {
    /** The channel the RTC engine stand-in is in (null if none): the app's fragments replace any outside event handler. */
    static String rtcChannel() {
        try {
            RtcEngine engine = LiveEngine.getInstance().getMRtcEngine();
            Field channel = RtcEngine.class.getDeclaredField("channel");
            channel.setAccessible(true);
            return engine == null ? null : (String) channel.get(engine);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts LiveNewActivity, then brings it up. */
    static ActivityController<LiveNewActivity> openLive() {
        AppStart.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && !LiveNewActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LiveNewActivity.class, intent).setup();
    }

    /** A viewer's first room: the swipe guide lies over the whole room until a touch on it (its picture) closes it, as a user does; later rooms show none. */
    static void closeGuide(Activity live) {
        androidx.fragment.app.FragmentManager fm = ((FragmentActivity) live).getSupportFragmentManager();
        String tag = ClearScreenGuideDialog.class.getSimpleName();
        if (fm.findFragmentByTag(tag) == null && !UserUtil.INSTANCE.isFirstShowSwitchLiveGuide()) return;   // seen in an earlier room
        View[] picture = new View[1];
        AppStart.waitUntil(() -> {
            androidx.fragment.app.Fragment guide = fm.findFragmentByTag(tag);
            return guide != null && guide.getView() != null && (picture[0] = guide.getView().findViewById(R.id.iv_clear_guide)).isShown();
        });
        Finger.tap(picture[0]);
        AppStart.waitUntil(() -> fm.findFragmentByTag(tag) == null);
    }

    static View view(Activity a, String idName) {
        try {
            return AppStart.waitForView(a, idName);
        } catch (AssertionError e) {
            throw new AssertionError("no " + idName + " among " + AppStart.texts(a) + " in "
                    + ((FragmentActivity) a).getSupportFragmentManager().getFragments(), e);
        }
    }

    /** Leaves any room the test left the app in and logs out, since the managers outlive a test. */
    static void reset() {
        if (LiveRoomManager.Companion.getInstance().isLiveRoom()) LiveStartHelperNew.INSTANCE.userDestroyRoom(true, true);
        if (UserUtil.INSTANCE.isLogin()) UserUtil.INSTANCE.logoutSuccess();
        // the test's app ends here, but the IM stand-in is static and outlives it: the message listeners that its start
        // added go with it, as a new process starts with none (else the next test's app hears each message twice)
        try {
            for (Object[] owner : new Object[][]{{V2TIMManager.getMessageManager(), "listeners"}, {V2TIMManager.getInstance(), "simpleMsgListeners"}}) {
                Field f = owner[0].getClass().getDeclaredField((String) owner[1]);
                f.setAccessible(true);
                ((java.util.List<?>) f.get(owner[0])).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the IM stand-in has me in the room's group (IM ids carry the app's account prefix). */
    static boolean inGroup(StubServer server, long roomId) {
        return server.im.groupMembers(ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(roomId)))
                .contains(ChatUtil.INSTANCE.transDebugUserAccount(String.valueOf(UserUtil.getUserId())));
    }
}
