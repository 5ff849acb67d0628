/*
 * A LinearLayout whose init sets it horizontal after the superclass has read the attributes, so
 * its children always line up left to right, whatever orientation the XML gives.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Horizontal strip holding the live room's tab titles.
 */
class LiveTabLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }
}
