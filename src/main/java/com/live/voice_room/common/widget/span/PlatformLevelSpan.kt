/*
 * Draws a user's platform level badge, a medal image optionally followed by a titled label, as one
 * inline element in text. Both filled constructors store the level info and show-text flag before
 * inflating, because getView reads them. The measured size is cached once, and getSize returns it
 * plus an 8px gap. draw inflates and measures a fresh view on each call, then paints its bitmap
 * into the box sized by the cached values.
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
import android.widget.ImageView
import android.widget.TextView

import com.live.voice_room.R
import com.live.voice_room.common.data.GetPlatformInfo

/**
 * @describe : 用户平台等级
 */
class PlatformLevelSpan : ReplacementSpan {
    private lateinit var context: Context
    private var marginRight = 8
    private lateinit var view: View
    private var viewW: Int = 0
    private var viewH: Int = 0
    private lateinit var platformInfo: GetPlatformInfo.PlatformInfo
    //是否展示文字
    private var isShowText:Boolean = false

    constructor() {}

    constructor(
        context: Context, platformInfo: GetPlatformInfo.PlatformInfo
    ) {
        this.context = context
        this.platformInfo = platformInfo
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight

    }

    /**
     * isShowText must be assigned before getView runs, or the label would be measured as hidden.
     */
    constructor(
        context: Context, platformInfo: GetPlatformInfo.PlatformInfo,isShowText:Boolean
    ) {
        this.context = context
        this.platformInfo = platformInfo
        this.isShowText = isShowText
        view = getView()
        viewW = view.measuredWidth
        viewH = view.measuredHeight

    }


    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return viewW + marginRight
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int,
        y: Int, bottom: Int, paint: Paint
    ) {
        // Draws a newly built view rather than the cached one; the destination rectangle still
        // uses the cached viewW and viewH, so the bitmap is scaled to that box.
        val bitmap = createBitmap(getView())
        canvas.drawBitmap(bitmap, null, Rect(x.toInt(), top, x.toInt() + viewW, top + viewH), Paint())
    }

    /**
     * 布局文件转view
     */
    @SuppressLint("InflateParams") private fun getView(): View {
        val view = View.inflate(context, R.layout.widget_user_platform_level, null)

        val platformImg = view.findViewById<ImageView>(R.id.platformImg)
        val platformTv = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.platformTv)
        // When text is hidden, GONE drops the label from measurement, so the span is only as wide
        // as the medal.
        if (isShowText){
            platformTv.visibility = View.VISIBLE
            platformTv.setBackgroundResource(platformInfo.bg)
            platformTv.text = platformInfo.title.toString()
        }else{
            platformTv.visibility = View.GONE
        }

        platformImg.setImageResource(platformInfo.medal)
        view.measure(0, 0)

        return view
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
