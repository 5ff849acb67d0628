/*
 * Draws a number as three digit images inside text. The constructor inflates a layout, puts one
 * digit picture in each of its three ImageViews, measures it unconstrained and caches the measured
 * width and height. getSize reports that width plus an 8px right gap. draw renders the same cached
 * view into a fresh bitmap on every call and fits it into the reserved box.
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

import com.live.voice_room.R

/**
 * 将三位数字以图片形式显示的span
 */
class LuckMachineSpan : ReplacementSpan {
    private var context: Context? = null
    private var marginRight = 8
    private lateinit var view: View
    private var viewW: Int = 0
    private var viewH: Int = 0
    private var num: Int = 0

    /**
     * Leaves view uninitialized; only the two-argument constructor prepares a span that can be
     * drawn.
     */
    constructor() {}

    constructor(context: Context, num: Int) {
        this.context = context
        this.num = num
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
        val bitmap = createBitmap(view)
        // The bitmap is placed from the line top at x; getSize leaves the font metrics alone, so
        // line height still comes from the text.
        canvas.drawBitmap(bitmap, null, Rect(x.toInt(), top, x.toInt() + viewW, top + viewH), Paint())
    }

    /**
     * 布局文件转view
     */
    @SuppressLint("InflateParams") private fun getView(): View {
        val view = View.inflate(context, R.layout.widget_haoyunji_layout, null)
        // Digits come from integer arithmetic: for 472, 472/100 = 4, 472%100/10 = 7 and 472%10 =
        // 2.
        view.findViewById<ImageView>(R.id.img1).setImageResource(getImageResource(num / 100))
        view.findViewById<ImageView>(R.id.img2).setImageResource(getImageResource(num % 100 / 10))
        view.findViewById<ImageView>(R.id.img3).setImageResource(getImageResource(num % 10))
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its natural content size,
        // which the constructor caches as viewW and viewH.
        view.measure(0, 0)

        return view
    }


    /**
     * Maps a single digit to its picture; any other value, such as a hundreds digit of 10 for
     * 1000, yields resource id 0.
     */
    private fun getImageResource(num: Int): Int {
       return when (num) {
            0 -> R.mipmap.jj0
            1 -> R.mipmap.jj1
            2 -> R.mipmap.jj2
            3 -> R.mipmap.jj3
            4 -> R.mipmap.jj4
            5 -> R.mipmap.jj5
            6 -> R.mipmap.jj6
            7 -> R.mipmap.jj7
            8 -> R.mipmap.jj8
            9 -> R.mipmap.jj9
            else -> 0
        }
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
