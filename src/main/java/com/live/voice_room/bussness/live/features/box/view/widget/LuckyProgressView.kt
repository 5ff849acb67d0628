/*
 * Draws a vertical lucky meter: a stretched background image, a gradient bar filling upward from
 * the bottom, and an optional icon marking a target level. setLucky turns raw counts into
 * fractions of the threshold and requests a redraw. onSizeChanged records the size and builds both
 * bitmaps once. onDraw maps the fractions onto that size, so the view must be laid out before the
 * bar and icon land in place.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class LuckyProgressView : View {

    /**
     * Shared by init, setLucky and onDraw; bgBitmap and luckyBitmap stay null until the first
     * onSizeChanged, and onDraw skips each while it is null.
     */
    private var progressBgPaint: Paint? = null
    private var progressPaint: Paint? = null
    private var progressThresholdPaint: Paint? = null
    private var bgBitmap: Bitmap? = null
    private var luckyBitmap: Bitmap? = null
    /**
     * Fill fraction of the bar, normally 0 to 1; it becomes NaN when setLucky gets a zero
     * threshold.
     */
    private var position = 0f
    /**
     * Icon level as a fraction of the threshold; -1 or 0 means no icon is drawn.
     */
    private var luckyPointPosition = 0f

    private val progressWidth = ViewUtil.dip2px(12f)
    private val padding = ViewUtil.dip2px(4f)
    private var viewW: Int = 0
    private var viewH: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 初始化画笔
     */
    private fun init() {
        progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressBgPaint?.style = Paint.Style.FILL
        progressBgPaint?.color = Color.parseColor("#66000000")
        progressBgPaint?.isAntiAlias = true

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressPaint?.style = Paint.Style.FILL
        progressPaint?.isAntiAlias = true

        progressThresholdPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        progressThresholdPaint?.style = Paint.Style.FILL
        progressThresholdPaint?.isAntiAlias = true

    }

    /**
     * 图片拉伸至控件大小
     */
    private fun scanBitmap(oldBitmap: Bitmap?): Bitmap? {
        if (null != oldBitmap) {
            val matrix = Matrix()
            // The two scale factors differ, so the image is stretched to exactly viewW by viewH
            // without keeping its aspect ratio; it relies on onSizeChanged having set the size
            // first.
            matrix.postScale((viewW / oldBitmap.width.toFloat()), (viewH / oldBitmap.height.toFloat()))
            return Bitmap.createBitmap(
                    oldBitmap,
                    0,
                    0,
                    oldBitmap.width,
                    oldBitmap.height,
                    matrix,
                    true
            )
        }
        return null
    }

    fun setLucky(lucky: Int, threshold: Int, luckyPoint: Int) {
        // Caps lucky at threshold so the bar never overflows: lucky 150, threshold 100 gives
        // position 1.0, and lucky 30 gives 0.3.
        val nowLucky = if (lucky > threshold) {
            threshold
        } else {
            lucky
        }
        position = nowLucky / threshold.toFloat()
        // A luckyPoint above the threshold hides the icon by storing -1, which onDraw treats as
        // off; luckyPoint 50 with threshold 100 gives 0.5.
        if (luckyPoint > threshold) {
            luckyPointPosition = -1f
        } else {
            luckyPointPosition = luckyPoint / threshold.toFloat()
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
        // Each bitmap is built only on the first size change, so later resizes keep the earlier
        // scaling.
        if (bgBitmap == null) {
            val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_live_box_lucky_progress_bg)
            bgBitmap = scanBitmap(bitmap)
        }
        if (luckyBitmap == null) {
            val matrix = Matrix()
            val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_live_koi_lucky)
            // Uses the same factor on both axes, so the icon keeps its aspect ratio and ends up
            // exactly as wide as the view.
            matrix.postScale((viewW / bitmap.width.toFloat()), (viewW / bitmap.width.toFloat()))
            luckyBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (bgBitmap != null && canvas != null) {
            canvas.drawBitmap(bgBitmap!!, 0F, 0F, progressBgPaint)
        }

        // Centres a bar progressWidth wide horizontally.
        val left = (viewW - progressWidth) / 2f
        // The bar travels between the padding insets: with viewH 200, padding 4 and position 0.3,
        // top is 200 - 4 - 192 * 0.3 = 138.4.
        var top = viewH - padding - (viewH - padding * 2) * position
        // A zero threshold makes position NaN, so a fixed top is used in place of the computed
        // one.
        if (top.isNaN()) {
            top = ViewUtil.dip2px(8f).toFloat()
        }
        // The gradient runs from the bar's top down to the view bottom, so its colour stops shift
        // as the bar grows.
        val positionGradient = LinearGradient(
                0f,
                top,
                0f,
                viewH.toFloat(),
                intArrayOf(
                        Color.parseColor("#FFFFFF"),
                        Color.parseColor("#4EDCFF"),
                        Color.parseColor("#5780DF")
                ),
                floatArrayOf(0.1f, 0.2f, 0.7f),
                Shader.TileMode.CLAMP
        )
        progressPaint?.shader = positionGradient
        //绘制渐变
        val progressRect = RectF(left, top, viewW - left, viewH.toFloat() - padding)
        canvas?.drawRect(progressRect, progressPaint!!)

        // Stops here when no icon level is set or the icon bitmap is not built yet.
        if (luckyPointPosition <= 0 || luckyBitmap == null) return
        // 幸运点图标居中于目标位置，并限制在控件上下边界内
        val startLuckyY = viewH * (1 - luckyPointPosition)
        val realY = when {
            startLuckyY < luckyBitmap!!.height / 2 -> {
                0f
            }
            startLuckyY > viewH - luckyBitmap!!.height / 2f -> {
                viewH - luckyBitmap!!.height.toFloat()
            }
            else -> {
                startLuckyY - luckyBitmap!!.height / 2
            }
        }
        canvas?.drawBitmap(
                luckyBitmap!!,
                (viewW - luckyBitmap!!.width) / 2f,
                realY,
                Paint()
        )
    }

}
