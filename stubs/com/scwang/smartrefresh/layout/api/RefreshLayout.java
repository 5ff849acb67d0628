// Stand-in for the SmartRefreshLayout library (1.x API): a working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as its header and listeners see it (SmartRefreshLayout). */
public interface RefreshLayout {
}
