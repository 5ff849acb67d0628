// Stand-in for the SmartRefreshLayout library (1.x API): a working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/** Handed to the header once it is measured. */
public interface RefreshKernel {
}
