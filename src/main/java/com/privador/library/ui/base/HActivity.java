package com.privador.library.ui.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privador.library.ActivityManager;
import com.privador.library.R;
import com.privador.library.ui.base.mvp.HMvpPresenter;
import com.privador.library.ui.base.mvp.HMvpView;
import com.privador.library.widget.swipeback.SwipeBackLayout;
import com.privador.library.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base screen: the layout of setLayoutId under a TitleBar (unless the layout has its own), inside a
 * SwipeBackLayout that finishes the screen on a swipe from the start edge; the presenter of
 * createPresenter, attached to this view and told of the lifecycle; runtime permission requests.
 * The title bar shows when back is enabled or when it gets a title or buttons.
 */
public abstract class HActivity<P extends HMvpPresenter<?>> extends AppCompatActivity {

    private P presenter;
    private TitleBar titleBar;
    private SwipeBackLayout swipeBackLayout;
    private boolean enableBack = true;
    private boolean swipeBackEnable = true;
    private boolean cancelAutoSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<OnRequestPermissionListener> permissionListeners = new SparseArray<>();

    public abstract int setLayoutId();

    public abstract void initView();

    public void initData() {
    }

    /** Called once the views and the data start are done, when the first frame is laid out. */
    public void onSpainViewInit() {
    }

    /** Dark status-bar icons, for light screens. */
    public boolean isFontIconDark() {
        return true;
    }

    /** Full screen: the layout draws under a transparent status bar and no title bar is added. */
    public boolean isImmersiveState() {
        return false;
    }

    protected P createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getInstance().register(getApplication());
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(buildContent());
        presenter = createPresenter();
        if (presenter != null) {
            if (this instanceof HMvpView) {
                presenter.attachVM((HMvpView) this);
            }
            presenter.onCreate(this);
            getLifecycle().addObserver(new PresenterLifecycle(presenter));
        }
        initView();
        initData();
        if (presenter != null) {
            presenter.start(getIntent(), savedInstanceState);
        }
        getWindow().getDecorView().post(() -> {
            if (!isFinishing()) {
                onSpainViewInit();
            }
        });
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Layout id 0: a screen without a layout of its own (e.g. one that only hands an intent on).
        View content = setLayoutId() == 0 ? new View(this) : getLayoutInflater().inflate(setLayoutId(), root, false);
        titleBar = findTitleBar(content);
        if (titleBar == null) {
            titleBar = new TitleBar(this);
            titleBar.setId(R.id.titleBar);
            titleBar.setVisibility(enableBack && !isImmersiveState() ? View.VISIBLE : View.GONE);
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        titleBar.enableLeftImg(enableBack);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setEnableGesture(enableBack && swipeBackEnable);
        swipeBackLayout.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeBackLayout;
    }

    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void setupStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = window.getDecorView().getSystemUiVisibility();
        if (isImmersiveState()) {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            window.setStatusBarColor(Color.WHITE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFontIconDark()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (!isImmersiveState()) {
                    window.setStatusBarColor(Color.BLACK);
                }
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Declared without the framework's @Nullable so Kotlin screens use the views of their own layout
     * directly; it still returns null for an id that is not there.
     */
    @SuppressWarnings("TypeParameterUnusedInFormals")
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public P getPresenter() {
        return presenter;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public boolean getEnableBack() {
        return enableBack;
    }

    /** Whether the title bar shows a back button and the screen can be swiped away; call before super.onCreate or any time after. */
    public void setEnableBack(boolean enableBack) {
        this.enableBack = enableBack;
        if (titleBar != null) {
            titleBar.enableLeftImg(enableBack);
        }
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(enableBack && swipeBackEnable);
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(enableBack && enable);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /** Screens that lay themselves out in real pixels (the splash) turn the density adaptation off. */
    public void setCancelAutoSize(boolean cancel) {
        cancelAutoSize = cancel;
    }

    public boolean isCancelAutoSize() {
        return cancelAutoSize;
    }

    /** Runs block after time ms on the main thread, unless the screen is gone by then. */
    public void delayTime(long time, Function0<Unit> block) {
        handler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                block.invoke();
            }
        }, time);
    }

    /**
     * Asks for the permissions not yet granted; the listener hears success when all are granted,
     * else failure, with isProhibitPermission true when the user chose not to be asked again.
     */
    public void requestPermission(int requestId, String[] permissions, OnRequestPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionSuccess(requestId);
            }
            return;
        }
        permissionListeners.put(requestId, listener);
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OnRequestPermissionListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        permissionListeners.remove(requestCode);
        boolean granted = grantResults.length > 0;
        boolean prohibited = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    prohibited = true;
                }
            }
        }
        if (granted) {
            listener.onPermissionSuccess(requestCode);
        } else {
            listener.onPermissionFailure(requestCode, prohibited);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public interface OnRequestPermissionListener {
        void onPermissionSuccess(int requestId);

        void onPermissionFailure(int requestId, boolean isProhibitPermission);
    }
}
