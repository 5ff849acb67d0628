/*
 * Lays out a content child at full width and puts the remaining children side by side just outside
 * one edge, then brings them into view by scrolling the whole layout horizontally. Touch is
 * handled in order. onInterceptTouchEvent records the down position and takes the gesture once the
 * horizontal travel passes the touch slop. onTouchEvent then follows the finger within the menu
 * width, and on release it calls smoothOpen or close. Both start the shared Scroller, which
 * computeScroll steps each frame. setOpen tells the listener only when the open flag actually
 * changes.
 */
package com.privador.library.widget.menulayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are menu buttons, laid out
 * beyond the end edge (or the start edge with setEnableLeftMenu(true)). A horizontal swipe reveals
 * them; on release the row snaps open when more than half the menu shows, else closed.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private final Scroller scroller;
    private boolean enableSwipe = true;
    private boolean enableLeftMenu;
    /**
     * Set as soon as an open or close animation starts, not when it ends.
     */
    private boolean open;
    private float downX;
    /**
     * The last pointer x, so each move scrolls by the change since the previous event rather than
     * since the down.
     */
    private float lastX;
    private boolean dragging;
    private OnSwipeMenuStateListener stateListener;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setEnableSwipe(boolean enable) {
        enableSwipe = enable;
        if (!enable) {
            close();
        }
    }

    /** Menu at the start edge, for right-to-left layouts. */
    public void setEnableLeftMenu(boolean enable) {
        enableLeftMenu = enable;
        requestLayout();
    }

    public void setSwipeMenuStateListener(OnSwipeMenuStateListener listener) {
        stateListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The sum of the measured widths of the non-GONE children after the first; it is correct only
     * after onMeasure has run.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content is forced to the layout's full width, and the row takes its height from
            // the content.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children get their natural width and exactly the content's height, so the
            // buttons fill the row vertically.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // With the end menu the buttons start at the right edge and go right; with the start menu
        // they start at 0 and go left, so they sit at negative x.
        int x = enableLeftMenu ? 0 : getMeasuredWidth();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (enableLeftMenu) {
                child.layout(x - child.getMeasuredWidth(), 0, x, child.getMeasuredHeight());
                x -= child.getMeasuredWidth();
            } else {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableSwipe) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps a scrolling parent such as a list from taking the rest of the gesture
                    // once the swipe is horizontal.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child that got the down, and the following
        // events go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableSwipe) {
            return super.onTouchEvent(ev);
        }
        int max = menuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claims the down so the later move and up events come here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes lastX minus x positive, so scrollX grows and the
                // end menu slides in.
                int target = (int) (getScrollX() + lastX - ev.getX());
                // Clamps scrollX to 0..menu width for the end menu, or to -menu width..0 for the
                // start menu; with a 160 px menu a target of 200 becomes 160.
                target = enableLeftMenu ? Math.max(-max, Math.min(0, target)) : Math.max(0, Math.min(max, target));
                scrollTo(target, 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Snaps open only past half the menu: with a 160 px menu a scroll of 81 opens and
                // a scroll of 80 closes.
                if (Math.abs(getScrollX()) > max / 2) {
                    smoothOpen();
                } else {
                    close();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothOpen() {
        int end = enableLeftMenu ? -menuWidth() : menuWidth();
        // Animates from the current offset to the fully open one over 200 ms; computeScroll
        // applies each step.
        scroller.startScroll(getScrollX(), 0, end - getScrollX(), 0, 200);
        invalidate();
        setOpen(true);
    }

    public void close() {
        // Scrolls back to 0 from wherever the row is; setEnableSwipe(false) also calls this.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
        invalidate();
        setOpen(false);
    }

    private void setOpen(boolean open) {
        if (this.open != open) {
            this.open = open;
            if (stateListener != null) {
                stateListener.onStateChanged(open);
            }
        }
    }

    /** A row that RecyclerView takes off and binds again comes back closed. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running animation first, so a later computeScroll does not move the row away
        // from 0.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        setOpen(false);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame while the Scroller is still moving.
            postInvalidateOnAnimation();
        }
    }

    public interface OnSwipeMenuStateListener {
        void onStateChanged(boolean open);
    }
}
