// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/** A popup whose content rises from the bottom edge, full width unless getMaxWidth() says otherwise. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }
}
