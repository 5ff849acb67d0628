// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/** A popup whose content sits in the middle of the screen (at most getMaxWidth() wide, 80% of the screen by default). */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
