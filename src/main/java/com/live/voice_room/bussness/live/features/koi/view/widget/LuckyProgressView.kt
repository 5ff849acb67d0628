/*
 * Draws a vertical lucky bar 8dp wide, centred horizontally, with 4dp insets at the top and bottom
 * and 4dp corners. setLucky turns the raw numbers into fractions of the threshold and redraws.
 * onDraw fills the bar from the bottom with a white, yellow and red gradient up to that fraction.
 * It also places the lucky-point icon at its own fraction of the height. Sizes come from
 * onSizeChanged.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class LuckyProgressView : View {
    private lateinit var progressBgPaint: Paint
    private lateinit var progressBgStrokePaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var progressThresholdPaint: Paint

    /**
     * Used both as the bar's inset from the top and bottom and as its corner radius.
     */
    private val progressWidth = ViewUtil.dip2px(8f)
    private val progressCircle = ViewUtil.dip2px(4f).toFloat()
    /**
     * Stay 0 until the first layout, so an earlier draw has nothing to fill.
     */
    private var viewW = 0
    private var viewH = 0

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressBgPaint.style = Paint.Style.FILL
        progressBgPaint.color = Color.parseColor("#000002")
        progressBgPaint.isAntiAlias = true

        progressBgStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressBgStrokePaint.style = Paint.Style.STROKE
        progressBgStrokePaint.strokeWidth = ViewUtil.dip2px(1f).toFloat()
        progressBgStrokePaint.color = Color.parseColor("#FFFF68")
        progressBgStrokePaint.isAntiAlias = true

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint.style = Paint.Style.FILL
        progressPaint.isAntiAlias = true

        progressThresholdPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressThresholdPaint.style = Paint.Style.FILL
        progressThresholdPaint.isAntiAlias = true
    }

    private var position = 0f
    private var luckyPointPosition = 0f
    /**
     * The lucky value is capped at the threshold, so with threshold 100 a value of 130 fills the
     * bar to 1.0. A threshold of 0 gives 0/0 = NaN, which onDraw treats as a full bar.
     */
    fun setLucky(lucky: Int, threshold: Int, luckyPoint: Int) {
        val copyLucky = if (lucky > threshold) {
            threshold
        } else {
            lucky
        }
        position = copyLucky.toFloat() / threshold

        // A lucky point above the threshold is stored as −1 to hide the icon. Otherwise it becomes
        // a fraction of the threshold, capped at 1.
        if (luckyPoint > threshold) {
            luckyPointPosition = -1f
        } else {
            luckyPointPosition = luckyPoint.toFloat() / threshold

            if (luckyPointPosition > 1f) {
                luckyPointPosition = 1f
            }
        }

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewW = w
        viewH = h
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val left = (viewW - progressWidth) / 2f

        canvas?.drawRoundRect(
            RectF(left, progressCircle, viewW - left, viewH - progressCircle),
            progressCircle,
            progressCircle,
            progressBgPaint
        )
        canvas?.drawRoundRect(
            RectF(left, progressCircle, viewW - left, viewH - progressCircle),
            progressCircle,
            progressCircle,
            progressBgStrokePaint
        )

        // Measures the fill top from the bottom edge. Example: viewH 200, position 0.5 and inset
        // 12px give 200 − 100 − 12 = 88. With position 0, the top equals the bottom and the fill
        // has no height.
        var top = viewH - (viewH * position) - progressCircle
        // Keeps the fill below the top inset, including when position is NaN.
        if (top.isNaN() || top < progressCircle) {
            top = progressCircle
        }

        // The gradient runs from the fill top to the bar bottom. It is white up to 10%, turns
        // yellow at 20% and is red from 70% onwards, so a short fill still shows all three
        // colours.
        val positionGradient = LinearGradient(
            left.toFloat(), top,
            viewW - left.toFloat(), viewH - progressCircle,
            intArrayOf(
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFF68"),
                Color.parseColor("#C63229")
            ),
            floatArrayOf(0.1f, 0.2f, 0.7f), Shader.TileMode.CLAMP
        )
        progressPaint.shader = positionGradient
        canvas?.drawRoundRect(
            RectF(left, top, viewW - left, viewH - progressCircle),
            progressCircle,
            progressCircle,
            progressPaint
        )

        // Hides the icon when the lucky point is 0 or was marked −1 by setLucky.
        if (luckyPointPosition <= 0) {
            return
        }
        val luckyBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_live_koi_lucky)
        // Centres the icon on the lucky point's height but keeps it inside the view. Example:
        // viewH 200, fraction 0.8 and icon height 40 give a centre of 40 and a top of 20. A point
        // within half an icon of either edge snaps the icon flush to that edge.
        var luckyTop = viewH * (1 - luckyPointPosition)
        luckyTop = if (luckyTop < luckyBitmap.height / 2) {
            0f
        } else if (luckyTop > viewH - luckyBitmap.height / 2f) {
            viewH.toFloat() - luckyBitmap.height
        } else {
            luckyTop - luckyBitmap.height / 2
        }
        canvas?.drawBitmap(luckyBitmap, (viewW - luckyBitmap.width) / 2f, luckyTop, Paint())
    }
}
