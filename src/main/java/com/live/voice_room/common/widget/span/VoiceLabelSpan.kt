/*
 * Draws a text label as a tag with a background drawable inside text. The constructor builds a
 * TextView with the label, white 9sp text and padding, measures it unconstrained and caches its
 * size. getSize reports just that width, and draw renders the cached view to a new bitmap each
 * time.
 */
package com.live.voice_room.common.widget.span

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * 语音房列表标签 标签
 */
class VoiceLabelSpan : ReplacementSpan {
    private var context: Context? = null
    private var marginRight = ViewUtil.dip2px(4f)
    private lateinit var view: View
    private var viewW: Int = 0
    private var viewH: Int = 0
    private var labelName:String = ""

    constructor() {}

    constructor(context: Context, labelName:String) {
        this.context = context
        this.labelName = labelName
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {

        // Unlike the level spans, no right margin is added to the reported width.
        return viewW
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int,
        y: Int, bottom: Int, paint: Paint
    ) {
        val bitmap = createBitmap(view)
        // The top edge moves down 1.5dp while the bottom stays at top + viewH, so the bitmap is
        // squeezed into fewer rows. With viewH 40 and a 4px offset, it fills 36 rows.
        canvas.drawBitmap(bitmap, null, Rect(x.toInt(), top+ ViewUtil.dip2px(1.5f), x.toInt() + viewW, top + viewH), Paint())
    }

    /**
     * 生成标签view
     */
    @SuppressLint("InflateParams") private fun getView(): View {
        val tv = TextView(context)
        tv.text = labelName
        tv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        // Setting textSize through the property uses sp units.
        tv.textSize = 9f
        tv.setPaddingRelative(ViewUtil.dip2px(8f),ViewUtil.dip2px(2f),ViewUtil.dip2px(8f),ViewUtil.dip2px(2f))
        tv.setBackgroundResource(R.drawable.voice_label_bg)
        tv.measure(0, 0)
        return tv
    }

    /**
     * view转bitmap
     */
    private fun createBitmap(v: View): Bitmap {
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

}
