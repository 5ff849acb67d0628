/*
 * Shows a charm medal image, plus an optional title label with a background, as a bitmap inside
 * text. Both come from a GetCharmInfo.CharmInfo. Each draw inflates, measures and renders the
 * layout again. The span's width stays fixed to the constructor's measurement plus marginRight.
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
import com.live.voice_room.common.data.GetCharmInfo

/**
 * 魅力等级
 */
class CharmLevelSpan() : ReplacementSpan() {
    private lateinit var context: Context
    private lateinit var charmInfo: GetCharmInfo.CharmInfo
    private var viewW = 0
    private var viewH = 0
    /**
     * These are extra pixels after the image. They are added only in getSize and never painted.
     */
    private var marginRight = 8
    private lateinit var view: View
    /**
     * This must be set before getView runs. The three-argument constructor sets it before
     * inflating, so the measured width includes the label when it is shown.
     */
    private var isShowText = false
    constructor(context: Context, charmInfo: GetCharmInfo.CharmInfo) : this() {
        this.context =context
        this.charmInfo = charmInfo
        view = getView()
        viewW =view.measuredWidth
        viewH =view.measuredHeight
    }

    constructor(context: Context, charmInfo: GetCharmInfo.CharmInfo,isShowText: Boolean) : this() {
        this.context =context
        this.charmInfo = charmInfo
        this.isShowText = isShowText
        view = getView()
        viewW =view.measuredWidth
        viewH =view.measuredHeight
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Example: a measured width of 60 px makes the span advance 68 px.
        return viewW + marginRight
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val bitmap = createBitmap(getView())
        // The bitmap is drawn from the line top using the constructor's size. A view that measures
        // differently later is scaled into this rect.
        canvas.drawBitmap(bitmap!!, null, Rect(x.toInt(), top, x.toInt() + viewW, top+viewH), Paint())
    }

    private fun getView(): View {
        val view = View.inflate(context, R.layout.widget_user_charm_level, null)
        val charmImg = view.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.charmImg)
        val charmTv = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.charmTv)
        if (isShowText){
            charmTv.visibility = View.VISIBLE
            // bg, title and medal are used as Android resource ids.
            charmTv.setBackgroundResource(charmInfo.bg)
            charmTv.text =context.getString(charmInfo.title)
        }else{
            charmTv.visibility = View.GONE
        }
        charmImg.setImageResource(charmInfo.medal)
        // Unspecified specs make the layout take its wrap-content size.
        view.measure(0, 0)
        return view
    }

    private fun createBitmap(v: View): Bitmap? {
        val w = v.measuredWidth
        val h = v.measuredHeight
        // Bitmap.createBitmap throws if the measured width or height is zero.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }
}
