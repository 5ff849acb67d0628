/*
 * Shows a user's wealth level as one horizontal row. addWealthLevel clears the row, then for a
 * positive level adds a single TextView whose text is a short string carrying a WealthLevelSpan
 * built from GetWealthInfo.get for that level.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.span.WealthLevelSpan

class UserLevelView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor chains into this one, so init runs exactly once whichever constructor the
     * framework or code uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        orientation = LinearLayout.HORIZONTAL
    }

    fun addWealthLevel(wealthLevel: Int) {
        removeAllViews()
        // Views are removed before this check, so a zero or negative level leaves the row empty
        // and does not keep an older badge.
        if (wealthLevel <= 0) return
        val textView = TextView(context).apply {
            text = getWealthLevelSpannable(wealthLevel)
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(textView, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))
    }

    private fun getWealthLevelSpannable(wealthLevel: Int): SpannableString {
        val contentBuffer = StringBuffer("  ")
        val wealthLevelSpan = WealthLevelSpan(context, GetWealthInfo.get(wealthLevel))
        val spannable = SpannableString(contentBuffer).apply {
            // The span covers only index 0 of the two-space text, so the second space stays plain
            // text after the span.
            setSpan(wealthLevelSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
