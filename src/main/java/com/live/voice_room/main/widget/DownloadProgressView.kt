/*
 * Draws a horizontal progress bar: a rounded grey track inset by half the view height at each end,
 * with a gradient fill over the progress fraction of that track. setProgress clamps the value and
 * invalidates, and onDraw then uses the size stored by onSizeChanged.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.live.voice_room.R

class DownloadProgressView : View {

    private var viewW = 0
    private var viewH = 0
    private var progress = 0f
    private lateinit var bgPaint: Paint
    private lateinit var progressPaint: Paint

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        bgPaint = Paint()
        bgPaint.isAntiAlias = true

        progressPaint = Paint()
        progressPaint.isAntiAlias = true
    }

    fun setProgress(progress: Float) {
        this.progress = when {
            // Clamped to 0..1 so the fill never runs past the track.
            progress <= 0 -> 0f
            progress >= 1 -> 1f
            else -> progress
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val r = viewH / 2f
        val right = viewW - r
        val mLineHeight = viewH.toFloat()
        bgPaint.color = ContextCompat.getColor(context, R.color.color_text_black_trans_4)
        canvas.drawRoundRect(RectF(r, 0f, right, mLineHeight), r, r, bgPaint)

        // For a 200x20 view, r is 10 and the track runs from 10 to 190; progress 0.5 gives
        // progressX = 10 + 180 * 0.5 = 100.
        val progressX = r + (right - r) * progress

        // The gradient spans only the filled part, so the full color range shows at any progress.
        val linearGradient = LinearGradient(r, 0f, progressX, mLineHeight, intArrayOf(
                ContextCompat.getColor(context, R.color.color_main_1),
                ContextCompat.getColor(context, R.color.color_main_2)), null, Shader.TileMode.CLAMP)
        progressPaint.shader = linearGradient
        canvas.drawRoundRect(RectF(r, 0f, progressX, mLineHeight), r, r, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewW = w
        viewH = h
    }
}
