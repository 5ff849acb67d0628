// Stand-in for the SmartRefreshLayout library (1.x API): a working replacement with only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** How the header moves while pulled: Translate moves it with the content. */
public enum SpinnerStyle {
    Translate
}
