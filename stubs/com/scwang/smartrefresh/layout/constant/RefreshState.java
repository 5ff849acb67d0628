// Stand-in for the SmartRefreshLayout library (1.x API): a working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** The pull-to-refresh states reported to the header (load-more is tracked by the layout itself). */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing
}
