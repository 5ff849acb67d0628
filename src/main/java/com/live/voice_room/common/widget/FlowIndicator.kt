package com.live.voice_room.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of page dots, centred: one dot per page, the selected page's dot opaque and the others
 * translucent. The first dot is selected until setSeletion picks another.
 */
class FlowIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density
    private val gap = 6 * resources.displayMetrics.density
    private var selection = 0

    /** Number of dots; a selection past the new count goes back to the first dot. */
    var count = 0
        set(value) {
            field = value
            if (selection >= value) selection = 0
            requestLayout()
            invalidate()
        }

    fun setSeletion(position: Int) {
        selection = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dotsWidth = if (count > 0) count * 2 * radius + (count - 1) * gap else 0f
        val width = dotsWidth.toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dotsWidth = count * 2 * radius + (count - 1) * gap
        var cx = paddingLeft + (width - paddingLeft - paddingRight - dotsWidth) / 2 + radius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.WHITE else 0x66FFFFFF
            canvas.drawCircle(cx, cy, radius, paint)
            cx += 2 * radius + gap
        }
    }
}
