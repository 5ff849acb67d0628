/*
 * Draws a countdown ring that starts as a full circle and shrinks clockwise from the top to
 * nothing over a given number of seconds. startAnim drives a ValueAnimator whose updates turn
 * progress into the angle held in position and request a redraw. onDraw reads that angle and the
 * width saved by onSizeChanged to draw what remains, once as a stroke and once as a filled slice.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.privador.library.util.common.ViewUtil

/**
 * 功能：倒计时圆弧
 */
public class CountTimeCircleView : View {

    private lateinit var circleStokeColor : Paint
    private lateinit var circleColor : Paint

    /**
     * Stroke width in pixels. onDraw insets the arc by half of it so the stroke stays inside the
     * view.
     */
    private var circleWidth : Int  = ViewUtil.dip2px(1.5f)
    private var valueAnimator : ValueAnimator ?= null
    private var position : Float = 0.0f
    private var viewW : Int = 0

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        circleStokeColor = Paint(Paint.ANTI_ALIAS_FLAG)
        circleStokeColor.style = Paint.Style.STROKE
        circleStokeColor.color = Color.parseColor("#5780DF")
        circleStokeColor.strokeWidth = circleWidth.toFloat()
        circleStokeColor.isAntiAlias = true

        circleColor = Paint(Paint.ANTI_ALIAS_FLAG)
        circleColor.style = Paint.Style.FILL
        circleColor.color = Color.parseColor("#E65780DF")
        circleColor.strokeWidth = circleWidth.toFloat()
        circleColor.isAntiAlias = true
    }

    /**
     * One animator is reused. Cancelling it and removing its listeners first keeps a restart from
     * leaving two listeners writing position. With countTime 5 the run lasts 5000 ms, and an
     * animated value of 25 gives position 90.
     */
    public fun startAnim(countTime : Int) {
        if(valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 100f)
        } else {
            valueAnimator?.cancel()
            valueAnimator?.removeAllUpdateListeners()
        }

        valueAnimator?.duration = countTime * 1000L
        valueAnimator?.interpolator = LinearInterpolator()
        valueAnimator?.repeatCount = 0
        valueAnimator?.addUpdateListener {
            val value = it.animatedValue as Float
            position = 360 * (value / 100)
            invalidate()
        }
        valueAnimator?.start()

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewW = w
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Both sides use the width, so the circle is sized by width alone. With start position -
        // 90 and sweep 360 - position, a position of 90 draws clockwise from three o'clock round
        // to twelve, so the first quarter is empty.
        val oval = RectF(circleWidth / 2f, circleWidth / 2f, viewW - circleWidth / 2f, viewW - circleWidth / 2f)
        canvas.drawArc(oval, position - 90, 360f - position, false, circleStokeColor)


        val oval2 = RectF(circleWidth / 2f, circleWidth / 2f, viewW - circleWidth / 2f, viewW - circleWidth / 2f)
        // Same arc drawn with the fill paint and useCenter true, which makes it a pie slice over
        // the stroke.
        canvas.drawArc(oval2, position - 90, 360f - position, true, circleColor)

    }


}
