// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;

/** The options XPopup.Builder collects for one popup. */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean enableDrag = true;
    public boolean dismissOnTouchOutside = true;
    public boolean dismissOnBackPressed = true;
    public boolean isDestroyOnDismiss = false;
    public boolean autoOpenSoftInput = false;
    public boolean autoFocusEditText = true;
    public boolean isCenterHorizontal = false;
    public PopupAnimation popupAnimation = null;
    public int offsetX = 0;
    public int offsetY = 0;
}
