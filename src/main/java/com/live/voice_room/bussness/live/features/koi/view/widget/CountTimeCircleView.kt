/*
 * Draws a thin circular countdown ring: a full background circle plus a progress arc that sweeps
 * clockwise from the top. startAnim drives a linear ValueAnimator from 0 to 100 over the given
 * number of seconds, turns each value into a sweep angle stored in position, and requests a
 * redraw. onDraw reads that angle together with the width recorded in onSizeChanged.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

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

class CountTimeCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : View(context, attrs, defStyleAttr) {
    /**
     * Stroke width of 1.5dp, shared by both paints and used to inset the arcs.
     */
    private val circleWidth = ViewUtil.dip2px(1.5f).toFloat()
    private var valueAnimator: ValueAnimator? = null
    private lateinit var circleBgColor: Paint
    private lateinit var circleColor: Paint
    private var viewW: Int = 0
    /**
     * Current sweep of the progress arc in degrees, from 0 to 360.
     */
    private var position = 0f
    init {
        init()
    }

    private fun init() {
        circleBgColor = Paint(Paint.ANTI_ALIAS_FLAG)
        circleBgColor.style = Paint.Style.STROKE
        circleBgColor.color = Color.parseColor("#0C234E")
        circleBgColor.strokeWidth = circleWidth
        circleBgColor.isAntiAlias = true

        circleColor = Paint(Paint.ANTI_ALIAS_FLAG)
        circleColor.style = Paint.Style.STROKE
        circleColor.color = Color.parseColor("#FFF601")
        circleColor.strokeWidth = circleWidth
        circleColor.isAntiAlias = true
    }

    fun startAnim(countTime: Int) {
        // The animator is created once and then reused. A countdown that is still running is
        // cancelled before the new duration is applied.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 100f)
        } else {
            valueAnimator!!.cancel()
        }
        // countTime is in seconds, so 5 gives a 5000 ms run.
        valueAnimator!!.duration = countTime * 1000L
        valueAnimator!!.interpolator = LinearInterpolator()
        valueAnimator!!.repeatCount = 0
        valueAnimator!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            position = 360 * (animation.animatedValue as Float / 100)
            invalidate()
        })
        valueAnimator!!.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the width is kept, and onDraw uses it for both sides. The ring therefore fits a
        // square as wide as the view.
        viewW = w

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centered on its path, so insetting by half the stroke keeps the whole stroke
        // inside the view.
        var arcRectF = RectF(
            circleWidth / 2,
            circleWidth / 2,
            viewW - circleWidth / 2,
            viewW - circleWidth / 2
        )
        canvas.drawArc(arcRectF, 0f, 360f, false, circleBgColor)
        arcRectF = RectF(
            circleWidth / 2,
            circleWidth / 2,
            viewW - circleWidth / 2,
            viewW - circleWidth / 2
        )
        // progress arc starting from the top
        canvas.drawArc(arcRectF, -90f, position, false, circleColor)
    }
}
