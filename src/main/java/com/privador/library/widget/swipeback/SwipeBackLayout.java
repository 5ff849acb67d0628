/*
 * Intercepts a drag that starts within edgeSize px of the left side and lets a ViewDragHelper
 * slide the captured child along x, kept between 0 and the layout's width. On release the callback
 * picks the end point and sets finishing; computeScroll advances the settle each frame and, once
 * it stops with finishing set, finishes the hosting activity without a transition. fromEdge, set
 * on each ACTION_DOWN, gates interception, touch handling and capture alike.
 */
package com.privador.library.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Lets the user drag the screen away from its start edge: released past a third of the width (or
 * flung), the content slides out and the activity finishes; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private boolean enableGesture = true;
    private int edgeSize;
    private boolean finishing;
    private boolean fromEdge;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // 20 dp rounded to px: at density 2.625, 20 * 2.625 + 0.5 = 53.0, so 53 px.
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Width in px of the edge strip where a drag may start. */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || finishing) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fromEdge = ev.getX() <= edgeSize;
        }
        try {
            // Any RuntimeException from the helper counts as not intercepting, so the children
            // keep the touch.
            return fromEdge && dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || finishing || !fromEdge) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the child one step and says whether the settle runs on; the
        // activity closes only after it stops, so the content has left the screen first.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (finishing) {
            Activity activity = activity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return fromEdge;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(@NonNull View child, float xvel, float yvel) {
            // Example on a 1080 px wide layout: 1080 / 3 = 360, so a release at left 400 slides
            // out, while one at 300 slides back unless the rightward speed exceeds eight times the
            // helper's minimum fling velocity.
            boolean away = child.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 8;
            finishing = away;
            dragHelper.settleCapturedViewAt(away ? getWidth() : 0, 0);
            fromEdge = false;
            invalidate();
        }
    }
}
