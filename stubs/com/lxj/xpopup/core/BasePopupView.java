// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.FullScreenPopupView;

/**
 * The popup base: a full-window overlay added to the activity's decor view (or, while a dialog's window lies over
 * the activity's, in a window of its own above it). It holds a shadow
 * background and a body with the subclass's layout (getImplLayoutId), placed by the popup kind
 * (center, bottom, position, full screen). onCreate runs once before the first show, onShow after
 * the show animation, onDismiss after the popup left the window, onDestroy when it is destroyed
 * (isDestroyOnDismiss, or the activity's destruction).
 */
public class BasePopupView extends FrameLayout implements LifecycleOwner {
    private static final int SHADOW = 0x7F000000;
    private static final long DURATION = 250;
    private static final int DISMISS = 0, SHOWING = 1, SHOW = 2, DISMISSING = 3;

    public PopupInfo popupInfo;
    /** Holds the implementation view; the touch-outside test uses its bounds. */
    FrameLayout body;
    private int status = DISMISS;
    private boolean created;
    private Activity activity;
    /** Set while the popup shows in a window of its own. */
    private WindowManager windowManager;
    private LifecycleEventObserver lifecycleObserver;
    private ValueAnimator shadowAnimator;
    private int bodyAnimation;  // the latest body animation: an earlier one, cancelled or overtaken, ends nothing
    /** CREATED from just before onCreate until destroy, so work bound to the popup ends with it. */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public void onDestroy() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public boolean isShow() {
        return status != DISMISS;
    }

    public boolean isDismiss() {
        return status == DISMISS;
    }

    public BasePopupView show() {
        if (status != DISMISS) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        Activity act = findActivity(getContext());
        if (act == null || act.isFinishing()) return this;
        activity = act;
        status = SHOWING;
        if (!created) {
            build();
        }
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        detach();
        if (dialogInFront(act)) {
            // a dialog's window lies over the activity's: the popup takes a window of its own, above it
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            windowManager = act.getWindowManager();
            windowManager.addView(this, lp);
        } else {
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestApplyInsets();
        requestFocus();
        watchLifecycle(act);
        if (!created) {
            created = true;
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            onCreate();
        }
        doShowAnimation();
        return this;
    }

    public void dismiss() {
        if (status == DISMISS || status == DISMISSING) return;
        status = DISMISSING;
        hideSoftInput();
        animateShadow(false);
        animateBody(false, new Runnable() {
            @Override
            public void run() {
                detach();
                status = DISMISS;
                onDismiss();
                if (popupInfo != null && popupInfo.isDestroyOnDismiss) destroy();
            }
        });
    }

    public void destroy() {
        detach();
        status = DISMISS;
        unwatchLifecycle();
        if (created) {
            created = false;
            onDestroy();
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            lifecycleRegistry = new LifecycleRegistry(this);
        }
    }

    /** Starts the shadow and content show animations; onShow follows when they end. */
    protected void doShowAnimation() {
        animateShadow(true);
        animateBody(true, new Runnable() {
            @Override
            public void run() {
                if (status != SHOWING) return;
                status = SHOW;
                onShow();
                if (popupInfo.autoOpenSoftInput) openSoftInput();
            }
        });
    }

    private void build() {
        removeAllViews();
        if (body == null) {
            body = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int max = maxBodyWidth();
                    if (max > 0 && MeasureSpec.getSize(widthMeasureSpec) > max) {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(widthMeasureSpec));
                    }
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };
            body.setClickable(true);
        } else {
            // shown again after a destroy: built anew (a destroyed popup keeps its views, as the app still reads them)
            body.removeAllViews();
        }
        addView(body, bodyParams());
        if (getImplLayoutId() != 0 && body.getChildCount() == 0) {
            View impl = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), body, false);
            body.addView(impl);
        }
    }

    private LayoutParams bodyParams() {
        if (this instanceof FullScreenPopupView || this instanceof ImageViewerPopupView) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (this instanceof BottomPopupView) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        if (this instanceof PositionPopupView) {
            int w = getPopupWidth() > 0 ? getPopupWidth() : LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | (popupInfo.isCenterHorizontal ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            lp.topMargin = popupInfo.offsetY;
            if (!popupInfo.isCenterHorizontal) lp.leftMargin = popupInfo.offsetX;
            return lp;
        }
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    private int maxBodyWidth() {
        if (getMaxWidth() > 0) return getMaxWidth();
        if (this instanceof CenterPopupView) {
            return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        }
        return 0;
    }

    private void animateShadow(boolean in) {
        if (shadowAnimator != null) shadowAnimator.cancel();
        if (this instanceof ImageViewerPopupView) return;
        if (!popupInfo.hasShadowBg) {
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        shadowAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                in ? Color.TRANSPARENT : SHADOW, in ? SHADOW : Color.TRANSPARENT);
        shadowAnimator.setDuration(DURATION);
        shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        shadowAnimator.start();
    }

    private void animateBody(final boolean in, final Runnable end) {
        final int generation = ++bodyAnimation;
        PopupAnimation anim = popupInfo.popupAnimation;
        if (anim == PopupAnimation.NoAnimation) {
            body.setAlpha(1f);
            body.setTranslationY(0f);
            body.setScaleX(1f);
            body.setScaleY(1f);
            end.run();
            return;
        }
        // Only NoAnimation and the unset value are told apart here. Any other PopupAnimation value
        // takes the scale-and-fade branch below, even on a bottom popup, which then does not
        // slide, whereas XPopup plays the animation that the value names.
        final boolean fromBottom = anim == null && this instanceof BottomPopupView;
        final boolean fade = anim == null && (this instanceof FullScreenPopupView || this instanceof ImageViewerPopupView);
        if (in && fromBottom && body.getHeight() == 0) {
            // The body's height is known only after layout: start once it is laid out.
            body.setAlpha(0f);
            body.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    body.getViewTreeObserver().removeOnPreDrawListener(this);
                    body.setAlpha(1f);
                    if (generation == bodyAnimation) animateBody(true, end);
                    return true;
                }
            });
            return;
        }
        body.animate().cancel();
        ViewPropertyAnimator a = body.animate().setDuration(DURATION);
        if (fromBottom) {
            if (in) body.setTranslationY(body.getHeight());
            a.translationY(in ? 0f : body.getHeight());
        } else if (fade) {
            if (in) body.setAlpha(0f);
            a.alpha(in ? 1f : 0f);
        } else {
            if (in) {
                body.setAlpha(0f);
                body.setScaleX(0.85f);
                body.setScaleY(0.85f);
            }
            a.alpha(in ? 1f : 0f).scaleX(in ? 1f : 0.85f).scaleY(in ? 1f : 0.85f);
        }
        a.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (generation != bodyAnimation) return;
                bodyAnimation++;
                end.run();
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && status == SHOW && popupInfo.dismissOnTouchOutside) {
            Rect r = new Rect();
            body.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo != null && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The overlay spans the whole window; keep the content above the navigation bar.
        setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    private void openSoftInput() {
        EditText et = popupInfo.autoFocusEditText ? firstEditText(body) : null;
        if (et == null) return;
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText et = firstEditText(g.getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }

    private void watchLifecycle(Activity act) {
        if (lifecycleObserver != null || !(act instanceof LifecycleOwner)) return;
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) destroy();
            }
        };
        ((LifecycleOwner) act).getLifecycle().addObserver(lifecycleObserver);
    }

    private void unwatchLifecycle() {
        if (lifecycleObserver != null && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(lifecycleObserver);
        }
        lifecycleObserver = null;
    }

    /** Takes the popup off the screen: out of the activity's decor view, or its own window away. */
    private void detach() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        else if (windowManager != null && isAttachedToWindow()) windowManager.removeViewImmediate(this);
        windowManager = null;
    }

    /** Whether the activity's topmost shown window is another than its own (a dialog's, or a popup's window). */
    private static boolean dialogInFront(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        IBinder token = act.getWindow().getAttributes().token;
        View top = null;
        for (View w : WindowInspector.getGlobalWindowViews()) {
            if (w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).token == token && w.isShown()) top = w;
        }
        return top != null && top != act.getWindow().getDecorView();
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return com.blankj.utilcode.util.ActivityUtils.getTopActivity();
    }
}
