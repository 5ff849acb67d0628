/*
 * Drives an HActivity subclass and its MVP presenter under Robolectric. After setup(), the
 * presenter must hold the screen as its view, initView must run before the presenter's onResume,
 * and the title bar must be inflated and visible. Permission answers must reach the listener with
 * their request id, a tap on the left image must finish the screen, and destroy must clear the
 * presenter's view. The static events list is shared by the nested classes and cleared before each
 * test.
 */
package com.privador.library.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.privador.library.LibraryTestEnv;
import com.privador.library.R;
import com.privador.library.ui.base.mvp.HMvpPresenter;
import com.privador.library.ui.base.mvp.HMvpView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The qualifiers fix the emulated screen's width and height in dp, so the layout is measured the
 * same way on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HActivityTest {

    /**
     * Static because Robolectric creates the nested activity and presenter by reflection, so they
     * have no test instance to write into; setUp clears it so entries never carry over between
     * tests.
     */
    static final List<String> events = new ArrayList<>();

    public static class ScreenPresenter extends HMvpPresenter<HMvpView> {
        @Override
        public void start(Intent intent, Bundle bundle) {
        }

        /**
         * Only onResume records an event, so the list shows when the presenter receives lifecycle
         * callbacks relative to the activity's initView.
         */
        @Override
        public void onResume(LifecycleOwner owner) {
            events.add("resume");
        }
    }

    public static class Screen extends HActivity<ScreenPresenter> implements HMvpView {
        @Override
        public int setLayoutId() {
            return R.layout.activity_html;
        }

        @Override
        public void initView() {
            events.add("initView");
        }

        @Override
        protected ScreenPresenter createPresenter() {
            return new ScreenPresenter();
        }
    }

    @Before
    public void setUp() throws Exception {
        LibraryTestEnv.start("http://127.0.0.1/");
        events.clear();
    }

    @Test
    public void screenBuildsTitleBarDrivesPresenterAndAsksPermissions() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class);
        // The AppCompat theme is set on the not-yet-created activity, because a theme applied
        // after onCreate would not affect the views inflated there.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Screen screen = controller.setup().get();

        ScreenPresenter presenter = screen.getPresenter();
        assertSame(screen, presenter.getMView());
        // Comparing whole lists checks both the order (initView during creation, onResume only
        // once resumed) and that each ran exactly once.
        assertEquals(List.of("initView", "resume"), events);
        assertSame(screen.getTitleBar(), screen.findViewById(R.id.titleBar));
        assertEquals(View.VISIBLE, screen.getTitleBar().getVisibility());

        List<String> answers = new ArrayList<>();
        HActivity.OnRequestPermissionListener listener = new HActivity.OnRequestPermissionListener() {
            @Override
            public void onPermissionSuccess(int requestId) {
                answers.add("ok " + requestId);
            }

            @Override
            public void onPermissionFailure(int requestId, boolean isProhibitPermission) {
                answers.add("denied " + requestId + " " + isProhibitPermission);
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        screen.requestPermission(7, camera, listener);
        // CAMERA is not granted at first, so request 7 needs an answer; the simulated denial is
        // expected to produce the failure callback with id 7 and true.
        screen.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // Granting through the application's shadow makes the next request succeed. No
        // onRequestPermissionsResult is sent for id 8, so a permission that is already granted
        // must be answered at once.
        org.robolectric.Shadows.shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.requestPermission(8, camera, listener);
        assertEquals(List.of("denied 7 true", "ok 8"), answers);

        // The left image in the title bar is expected to finish the screen.
        com.live.voice_room.Finger.tap(screen.findViewById(R.id.leftImg));
        assertTrue(screen.isFinishing());
        controller.destroy();
        // Destroying the activity is expected to detach it from the presenter, so the presenter
        // keeps no reference to the dead screen.
        assertNull(presenter.getMView());
    }
}
