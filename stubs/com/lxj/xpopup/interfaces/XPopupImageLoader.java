// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

/** Loads one picture of the image viewer into its view. */
public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);
}
