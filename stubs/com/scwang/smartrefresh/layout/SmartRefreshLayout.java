// Stand-in for the SmartRefreshLayout library (1.x API): a working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh and load-more around one content view. The header is the child that implements
 * RefreshHeader (a plain progress header when there is none); the content is the first other
 * child. Pulling the content down past the header's height and releasing refreshes; pulling up at
 * the end, or a RecyclerView content scrolled to its end, loads more. finishRefresh and
 * finishLoadMore close them.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final long DURATION = 250;

    protected RefreshState mState = RefreshState.None;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loadingMore;
    private OnRefreshLoadMoreListener listener;
    private RefreshHeader header;
    private View content;
    private View footer;
    private boolean headerInitialized;
    private int headerHeight;
    private int footerHeight;
    private float spinner;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private float dragRaw;
    private int dragDir;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /** Opens the header and starts a refresh; false when one is already running or refresh is off. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || loadingMore || !enableRefresh) return false;
        startRefresh();
        return true;
    }

    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            int delay = header == null ? 0 : header.onFinish(this, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState != RefreshState.Refreshing) return;
                    setState(RefreshState.None);
                    animateSpinner(0);
                }
            }, Math.max(0, delay));
        }
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            animateSpinner(0);
        }
        return this;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight);
        if (header != null) {
            header.onReleased(this, headerHeight, maxDrag());
            header.onStartAnimator(this, headerHeight, maxDrag());
        }
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoadMore() {
        loadingMore = true;
        animateSpinner(-footerHeight);
        if (listener != null) listener.onLoadMore(this);
    }

    private boolean canLoadMore() {
        return enableLoadMore && !loadingMore && mState == RefreshState.None;
    }

    private void setState(RefreshState state) {
        if (mState == state) return;
        RefreshState old = mState;
        mState = state;
        if (header != null) header.onStateChanged(this, old, state);
    }

    private int maxDrag() {
        return (int) (headerHeight * 2.5f);
    }

    private void moveSpinner(float value, boolean dragging) {
        spinner = value;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(value);
        if (header != null && value >= 0) {
            float percent = headerHeight == 0 ? 0 : value / headerHeight;
            header.onMoving(dragging, percent, (int) value, headerHeight, maxDrag());
        }
    }

    private void animateSpinner(float to) {
        if (animator != null) animator.cancel();
        if (Math.abs(to - spinner) < 1) {
            moveSpinner(to, false);
            return;
        }
        animator = ValueAnimator.ofFloat(spinner, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    // ---- children ----

    private void resolveParts() {
        if (header == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RefreshHeader) header = (RefreshHeader) getChildAt(i);
            }
            if (header == null) {
                // Where no child implements RefreshHeader, this stub adds a plain 60dp
                // progress-bar header, while the library builds its own default header view.
                DefaultHeader h = new DefaultHeader(getContext());
                addView(h, new MarginLayoutParams(LayoutParams.MATCH_PARENT, dp(60)));
                header = h;
            }
        }
        // The footer is a plain FrameLayout with a progress bar, not a RefreshFooter, so it gets
        // none of the drag or state callbacks that a library footer receives.
        if (footer == null) {
            FrameLayout f = new FrameLayout(getContext());
            ProgressBar bar = new ProgressBar(getContext());
            f.addView(bar, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
            addView(f, new MarginLayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
            footer = f;
        }
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (c != header.getView() && c != footer) {
                    content = c;
                    break;
                }
            }
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1) && canLoadMore()) startLoadMore();
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resolveParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resolveParts();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        resolveParts();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // a content view given plain LayoutParams in code (SquareNewView) gets margin ones
            if (!(c.getLayoutParams() instanceof MarginLayoutParams)) c.setLayoutParams(generateLayoutParams(c.getLayoutParams()));
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int cw = MeasureSpec.makeMeasureSpec(Math.max(0, innerW - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY);
            if (c == header.getView() || c == footer) {
                int ch = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                c.measure(cw, ch);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                int h = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
                c.measure(cw, MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
                contentH = Math.max(contentH, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
                contentH = Math.max(contentH, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        headerHeight = header.getView().getMeasuredHeight();
        footerHeight = footer.getMeasuredHeight();
        if (!headerInitialized && headerHeight > 0) {
            headerInitialized = true;
            // The kernel handed over here has no methods, so the header cannot move the spinner or
            // change the state through it, unlike the library's RefreshKernel.
            header.onInitialized(new RefreshKernel() {
            }, headerHeight, maxDrag());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(contentH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            if (c == header.getView()) {
                c.layout(left, top - c.getMeasuredHeight(), left + c.getMeasuredWidth(), top);
            } else if (c == footer) {
                c.layout(left, bottom, left + c.getMeasuredWidth(), bottom + c.getMeasuredHeight());
            } else {
                c.layout(left, top + lp.topMargin, left + c.getMeasuredWidth(), top + lp.topMargin + c.getMeasuredHeight());
            }
        }
        if (animator == null && mState == RefreshState.Refreshing && spinner != headerHeight) moveSpinner(headerHeight, false);
        else if (animator == null && loadingMore && spinner != -footerHeight) moveSpinner(-footerHeight, false);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragDir = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) startDragIfNeeded(ev.getY());
                return dragDir != 0;
            default:
                return dragDir != 0;
        }
    }

    private void startDragIfNeeded(float y) {
        if (mState != RefreshState.None || loadingMore || content == null) return;
        float dy = y - downY;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            dragDir = 1;
        } else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
            dragDir = -1;
        }
        if (dragDir != 0) {
            if (animator != null) animator.cancel();
            lastY = y;
            dragRaw = spinner * 2;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDir == 0) {
                    startDragIfNeeded(ev.getY());
                    return true;
                }
                dragRaw += ev.getY() - lastY;
                lastY = ev.getY();
                float value = dragRaw / 2;
                if (dragDir > 0) {
                    value = Math.max(0, Math.min(value, maxDrag()));
                    setState(value >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    value = Math.min(0, Math.max(value, -footerHeight * 2.5f));
                }
                moveSpinner(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dir = dragDir;
                dragDir = 0;
                if (dir > 0) {
                    if (mState == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else {
                        setState(RefreshState.None);
                        animateSpinner(0);
                    }
                } else if (dir < 0) {
                    if (-spinner >= footerHeight && footerHeight > 0) startLoadMore();
                    else animateSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** The header used when the layout has none of its own: a spinning progress bar. */
    private static class DefaultHeader extends FrameLayout implements RefreshHeader {
        DefaultHeader(Context context) {
            super(context);
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            addView(new ProgressBar(context), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public SpinnerStyle getSpinnerStyle() {
            return SpinnerStyle.Translate;
        }

        @Override
        public void setPrimaryColors(int... colors) {
        }

        @Override
        public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        }

        @Override
        public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        }

        @Override
        public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        }

        @Override
        public int onFinish(RefreshLayout refreshLayout, boolean success) {
            return 0;
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return false;
        }

        @Override
        public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        }
    }
}
