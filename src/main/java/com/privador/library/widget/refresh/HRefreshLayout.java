/*
 * Wraps the pull-to-refresh layout so that callers need only one simple listener. The library's
 * refresh and load-more callbacks are forwarded to OnRefreshListener, and the layout remembers
 * which of the two fired last. finishRefreshLayout later uses that record to end the matching
 * animation, so one call finishes either kind. Pull-down is on and load-more is off by default.
 */
package com.privador.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 刷新布局的封装
 */
public class HRefreshLayout extends SmartRefreshLayout {

    private OnRefreshListener mOnRefreshListener;
    private static final int STATE_REFRESH = 0;
    private static final int STATE_LOADMORE = 1;
    /**
     * Starts at STATE_REFRESH, so finishing before any callback has fired ends a refresh.
     */
    private int refreshState;

    public HRefreshLayout(Context context) {
        this(context, null);
    }

    public HRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        enableRefresh(true);
        enableLoadMore(false);
        setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // State is recorded only when a listener exists, so without one
                // finishRefreshLayout keeps the previous kind.
                if (mOnRefreshListener != null) {
                    refreshState = STATE_LOADMORE;
                    mOnRefreshListener.onLoadMore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mOnRefreshListener != null) {
                    refreshState = STATE_REFRESH;
                    mOnRefreshListener.onRefresh();
                }
            }
        });
    }

    public void finishRefreshLayout() {
        if (refreshState == STATE_REFRESH) {
            finishRefresh();
        } else if (refreshState == STATE_LOADMORE) {
            finishLoadMore();
        }
    }

    public boolean autoRefreshLayout() {
        // Skips the request when a refresh is already running or when no listener would receive
        // it, and returns false in both cases.
        if (mState != RefreshState.Refreshing && mOnRefreshListener != null) {
            return autoRefresh();
        }
        return false;
    }

    /**
     * 设置下拉刷新开关
     *
     * @param enable 默认true
     */
    public void enableRefresh(boolean enable) {
        setEnableRefresh(enable);
    }

    /**
     * 设置上推加载开关
     *
     * @param enable 默认false
     */
    public void enableLoadMore(boolean enable) {
        setEnableLoadMore(enable);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
