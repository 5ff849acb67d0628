/*
 * Draws page-load progress as a bar. setProgress stores a clamped value and asks for a redraw.
 * onDraw then fills a rectangle as high as the view, whose length is that share of the width,
 * starting from the left, or from the right in right-to-left layouts.
 */
package com.privador.library.ui.common.web

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.privador.library.util.common.ViewUtil

/**
 * A 3dp line across the top of the page, filled from the start edge in proportion to the progress.
 */
class LineIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebIndicator(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF5A7B") }
    private var progress = 0

    override fun setProgress(progress: Int) {
        // Clamped so drawing never goes past the edges: 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(context, 3f))

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Float division keeps fractions: width 1080 at progress 40 gives 432.
        val end = width * progress / 100f
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            canvas.drawRect(width - end, 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            canvas.drawRect(0f, 0f, end, height.toFloat(), paint)
        }
    }
}
