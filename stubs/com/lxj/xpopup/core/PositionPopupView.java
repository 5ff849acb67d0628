// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/** A popup placed at the builder's offsetX/offsetY (screen pixels), or centred horizontally at offsetY. */
public class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
    }
}
