package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * 功能 : 幸运值进度Control视图
 */
class LuckProgressContorlView : ConstraintLayout {

    fun setOnActionListener(v: OnActionListener?) { onActionListener = v }
    @set:JvmName("onActionListenerSetValue")
    var onActionListener : OnActionListener ?= null

    constructor(context: Context?): this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {

        init()
    }


    private fun init() {
        // The listener is read at click time, so it may be set after construction.
        inflate(getContext(), R.layout.live_box_widget_lucky, this)
        findViewById<AppCompatTextView>(R.id.luckyTv).setOnClickListener {
            onActionListener?.onLuckyDescription()
        }
    }

    /**
     * 设置数值
     * @param maxLucky 幸运值
     * @param nowLucky 当前收集的幸运值
     * @param luckyPoint 幸运值点位
     */
    fun setData(maxLucky : Int, nowLucky : Int, luckyPoint : Int) {
        // The progress view and the margin get the clamped value. The text uses the raw
        // nowLucky.
        var clampedLucky = nowLucky
        if (clampedLucky < 0) { clampedLucky = 0 }
        findViewById<TextView>(R.id.luckyValueTv).text = maxLucky.toString()
         findViewById<TextView>(R.id.luckyCurrTv).text = nowLucky.toString()

        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<TextView>(R.id.luckyCurrTv).parent as ConstraintLayout)
        // A negative bottom margin moves the label along a 128dp track. With max 100 and now 25,
        // the margin is -(128dp × 0.75) = -96dp. The ratio is capped at 1, and a maxLucky of 0 counts as full.
        val luckyRatio = if (maxLucky > 0) (clampedLucky.toFloat() / maxLucky).coerceAtMost(1f) else 1f
        constraintSet.setMargin(findViewById<TextView>(R.id.luckyCurrTv).id, ConstraintSet.BOTTOM, -(ViewUtil.dip2px(128f) * (1 - luckyRatio)).toInt())
        constraintSet.applyTo(findViewById<TextView>(R.id.luckyCurrTv).parent as ConstraintLayout)

        findViewById<LuckyProgressView>(R.id.luckyProgressView).setLucky(clampedLucky, maxLucky, luckyPoint)

    }

    interface OnActionListener{
        fun onLuckyDescription()
    }

}
