/*
 * Shows a user's wealth level as an inline text badge, built from an inflated layout and painted
 * as a bitmap. Each constructor inflates the layout once, sets the medal and optional title, and
 * stores the measured size. getSize reserves that width plus a gap. draw inflates a fresh copy,
 * renders it to a bitmap and fits it into the stored size at the line's top.
 */
package com.live.voice_room.common.widget.span

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.live.voice_room.R
import com.live.voice_room.common.data.GetWealthInfo

/**
 * 用户财富等级徽章
 */
class WealthLevelSpan() : ReplacementSpan() {

    constructor(context: Context, wealthInfo: GetWealthInfo.WealthInfo) : this() {
        this.context = context
        this.wealthInfo = wealthInfo
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight
    }

    constructor(context: Context, wealthInfo: GetWealthInfo.WealthInfo, isShowText: Boolean) : this() {
        this.context = context
        this.wealthInfo = wealthInfo
        this.isShowText = isShowText
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight
    }

    private var marginRight = 8
    private lateinit var context: Context
    private var isShowText = true
    private lateinit var wealthInfo: GetWealthInfo.WealthInfo
    private var viewW = 0
    private var viewH = 0
    private lateinit var view: View

    /**
     * The width is the badge plus 8 canvas units of gap. Font metrics are not touched, so the
     * badge never changes the line height.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            viewW + marginRight

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val bitmap = createBitmap(getView())
        // The fresh bitmap is scaled into the rectangle sized when the span was built. It starts
        // at the span's x and the line top, not the baseline.
        canvas.drawBitmap(bitmap, null, Rect(x.toInt(), top, x.toInt() + viewW, top + viewH), Paint())
    }

    private fun getView(): View {
        val view = View.inflate(context, R.layout.widget_user_wealth_level, null)
        val wealthTv = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.wealthTv)
        val wealthImg = view.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.wealthImg)
        wealthImg.setImageResource(wealthInfo.medal)
        if (isShowText) {
            wealthTv.visibility = View.VISIBLE
            wealthTv.text = wealthInfo.title.toString()
            wealthTv.setBackgroundResource(wealthInfo.bg)
        } else {
            wealthTv.visibility = View.GONE
        }
        // Passing 0 for both specs means UNSPECIFIED, so the view takes its content size. A GONE
        // title narrows the measured width.
        view.measure(0, 0)
        return view
    }

    private fun createBitmap(v: View): Bitmap {
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // The view must be laid out at its measured size before draw, or its children have no
        // bounds and nothing is painted.
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }
}
