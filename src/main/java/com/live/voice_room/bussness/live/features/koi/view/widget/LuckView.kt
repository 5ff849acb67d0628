/*
 * Shows the current lucky value against its maximum as "now/max" text and hands the same numbers
 * to luckyProgressView for the vertical bar. A tap on luckyTv is passed to the listener as
 * onLuckyDescription.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.live.voice_room.R
import kotlinx.android.synthetic.main.live_koi_widget_lucky.view.*

class LuckView : ConstraintLayout {

    fun setOnActionListener(v: OnActionListener?) { onActionListener = v }
    // Renamed JVM setter so it does not clash with setOnActionListener, which has the same
    // signature.
    @set:JvmName("onActionListenerSetValue")
    var onActionListener: OnActionListener? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    // The layout is inflated directly into this view, which is why luckyTv can be used right away.
    private fun init() {
        inflate(context, R.layout.live_koi_widget_lucky, this)
        luckyTv.setOnClickListener { onActionListener?.onLuckyDescription() }
    }

    // Negative current values are shown and drawn as 0. maxLucky is used as given.
    fun setData(maxLucky: Int, nowLucky: Int, luckyPoint: Int) {
        var copyNowLucky = nowLucky
        if (copyNowLucky < 0) {
            copyNowLucky = 0
        }
        val ss = SpannableString("${copyNowLucky}/$maxLucky")
        // Colours only the current value and the slash white. For "35/100", the span covers "35/",
        // which is indexes 0 to 2.
        ss.setSpan(ForegroundColorSpan(Color.parseColor("#ffffff")), 0, ss.indexOf("/") + 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        luckyValueTv.text = ss
        luckyProgressView.setLucky(copyNowLucky, maxLucky, luckyPoint)
    }

    interface OnActionListener {
        fun onLuckyDescription()
    }
}
