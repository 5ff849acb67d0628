// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.enums;

/** How a popup's content enters and leaves; null in PopupInfo means the popup kind's default. */
public enum PopupAnimation {
    NoAnimation,
    ScaleAlphaFromCenter
}
