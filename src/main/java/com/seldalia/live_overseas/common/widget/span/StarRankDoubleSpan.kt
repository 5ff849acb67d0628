/*
 * Draws a label of doubleStr plus the localized multiple text, over a background image, inline in
 * text by rendering an offscreen TextView into a bitmap. The two-argument constructor builds and
 * measures the view once and caches its size. getSize reports that width, and draw rasterizes the
 * view at the span's x and top. draw needs the view, so only spans from the two-argument
 * constructor can be drawn.
 */
package com.seldalia.live_overseas.common.widget.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class StarRankDoubleSpan : ReplacementSpan {

    private lateinit var view: View

    private var viewW = 0

    private var viewH = 0

    private var context: Context? = null

    private var doubleStr = ""

    constructor()

    constructor(context: Context, doubleStr: String) {
        this.context = context
        this.doubleStr = doubleStr
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Only the width is reported and fm is left untouched, so line height comes from the
        // surrounding font, not viewH.
        return viewW
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // A new bitmap is rendered on every draw; the destination rect equals the measured size,
        // so it is not scaled.
        val bitmap = createBitmap(view)
        canvas.drawBitmap(
            bitmap,
            null,
            Rect(
                x.toInt(),
                top,
                x.toInt() + viewW,
                top + viewH
            ),
            Paint()
        )
    }

    private fun getView(): View {
        val textView = TextView(context)
        textView.text = doubleStr + context?.getString(R.string.multiple)
        textView.setTextColor(Color.parseColor("#FFF0B2"))
        textView.textSize = 12f
        textView.includeFontPadding = false
        textView.setPaddingRelative(0, 0, ViewUtil.dip2px(6f), 0)
        textView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        textView.setBackgroundResource(R.mipmap.ic_live_star_rank_double_bg)
        // UNSPECIFIED lets the view take its natural size from text, padding and background; the
        // constructor reads this result.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return textView
    }

    private fun createBitmap(v: View): Bitmap {
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // layout must precede draw so the view has bounds; measure alone does not give it any.
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

}
