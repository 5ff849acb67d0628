/*
 * Draws a circular recording indicator: a gradient-filled disc inset by padding, an optional faint
 * circular track, and a gradient arc that grows clockwise from the top in proportion to the
 * progress. onSizeChanged stores the size and builds the disc's gradient from it. drawProBg turns
 * the track on and setProgress changes the arc. Both only request a redraw through postInvalidate,
 * and draw reads the flag and progress each time.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class AudioRecordProgressView : View {

    /**
     * view的宽高
     */
    private var viewW: Int = 0
    private var viewH: Int = 0


    private lateinit var mBgPaint: Paint
    private lateinit var mProgressPaint: Paint
    private lateinit var mProBgPaint: Paint
    /**
     * padding insets the disc on every side. progressWidth is both the stroke width of the arc and
     * track and their inset from the edge, so the centred stroke stays inside the view.
     */
    private var padding: Float = ViewUtil.dip2px(6f).toFloat()
    private var progressWidth: Float = ViewUtil.dip2px(2f).toFloat()
    //进度[0~1]
    private var currProgress: Float = 0F

    /**
     * 绘制进度背景
     */
    private var isStartDrawBg: Boolean = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        mBgPaint = Paint()
        mBgPaint.style = Paint.Style.FILL
        mBgPaint.isAntiAlias = true

        mProgressPaint = Paint()
        mProgressPaint.style = Paint.Style.STROKE
        mProgressPaint.strokeWidth = progressWidth
        mProgressPaint.isAntiAlias = true
        mProgressPaint.strokeCap = Paint.Cap.ROUND

        mProBgPaint = Paint()
        mProBgPaint.style = Paint.Style.STROKE
        mProBgPaint.color = Color.parseColor("#0A000000")
        mProBgPaint.strokeWidth = progressWidth
        mProBgPaint.isAntiAlias = true
        mProBgPaint.strokeCap = Paint.Cap.ROUND

    }


    fun drawProBg() {
        isStartDrawBg = true
        postInvalidate()
    }

    /**
     * The value goes straight into the sweep angle with no range check; 0.25 gives a 90-degree
     * arc.
     */
    fun setProgress(progress: Float) {
        currProgress = progress
        postInvalidate()
    }


    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        canvas?.drawOval(
            padding, padding, viewW - padding, viewH - padding, mBgPaint
        )

        if (isStartDrawBg && canvas != null) {
            // The radius is half the width minus progressWidth, matching the arc's inset rectangle
            // so the arc runs over the track. It uses the width for both axes, so it lines up with
            // the arc only in a square view.
            canvas.drawCircle(
                viewW / 2f, viewH / 2f, viewW / 2f - progressWidth, mProBgPaint
            )
        }

        // The gradient runs from the top-left to the bottom-right corner between the two main
        // colors and is rebuilt on each draw from the current size.
        val positionGradient2 = LinearGradient(
            0F, 0F,
            viewW.toFloat(), viewH.toFloat(),
            intArrayOf(ContextCompat.getColor(context,R.color.color_main_1), ContextCompat.getColor(
            context,R.color.color_main_2)
            ), null, Shader.TileMode.CLAMP
        )
        mProgressPaint.shader = positionGradient2
        // A start of -90 degrees puts the arc's start at 12 o'clock, and a positive sweep goes
        // clockwise, so progress 0.5 gives a half ring ending at 6 o'clock.
        canvas?.drawArc(
            RectF(
                progressWidth, progressWidth, viewW - progressWidth, viewH - progressWidth
            ), -90F, currProgress * 360, false, mProgressPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewW = w
        this.viewH = h

        val shaderPositionGradient = LinearGradient(
            0F, 0F,
            viewW.toFloat(), viewH.toFloat(),
            intArrayOf(ContextCompat.getColor(context,R.color.color_main_1), ContextCompat.getColor(context,R.color.color_main_2)),
            null, Shader.TileMode.CLAMP
        )
        mBgPaint.shader = shaderPositionGradient

    }

}
