/*
 * Draws a horizontal progress bar from two images: a background image across the whole view, and a
 * foreground image of which only the left part, in proportion to the progress, is drawn on top.
 * init decodes both images and scales them to the view size. It does this only while the cached
 * foreground is null and the size is known, and onSizeChanged clears that cache so the images are
 * rebuilt at each new size.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.live.voice_room.R

class AudioPlayProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * view绘制的大小
     */
    private var viewW = 0
    private var viewH = 0

    /**
     * Fraction of the bar to fill, kept within 0..1 by setProgress.
     */
    private var currProgress = 0F

    /**
     * 缓存缩放后的图像
     */
    private var progressBitmap: Bitmap? = null
    private var bgBitmap: Bitmap? = null
    private var progressPaint: Paint = Paint()


    /**
     * init runs first so the images are built if the view was sized before they existed. Values
     * outside 0..1, including NaN since every comparison with it is false, and a repeat of the
     * current value return without a redraw; 1.2 is dropped, while 0.5 replaces 0 and invalidates.
     */
    fun setProgress(progress: Float) {
        init()
        if (progress == currProgress || !(progress >= 0 && progress <= 1)) {
            return
        }
        currProgress = progress
        invalidate()
    }

    /**
     * Decodes and scales both images once per view size. The null check on progressBitmap guards
     * both of them.
     */
    private fun init() {
        if (progressBitmap == null && viewW > 0 && viewH > 0) {
            progressBitmap = scanBitmap(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_square__voice_play_progress
                )
            )
            bgBitmap = scanBitmap(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_square__voice_play_progress_bg
                )
            )
        }
    }

    /**
     * Scales by viewW/width and viewH/height, so the result matches the view size whatever the
     * resource's own size; a null decode gives null.
     */
    private fun scanBitmap(oldBitmap: Bitmap?): Bitmap? {
        return if (oldBitmap != null) {
            val result: Bitmap
            val matrix = Matrix()
            if (viewW == 0) {
                matrix.postScale(
                    viewW.toFloat() / oldBitmap.width,
                    viewH.toFloat() / oldBitmap.height
                )
            } else {
                matrix.postScale(
                    viewW.toFloat() / oldBitmap.width,
                    viewH.toFloat() / oldBitmap.height
                )
            }
            result = Bitmap.createBitmap(
                oldBitmap,
                0,
                0,
                oldBitmap.width,
                oldBitmap.height,
                matrix,
                true
            )
            result
        } else {
            null
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewW <= 0 || viewH <= 0) {
            return
        }
        bgBitmap?.let {
            canvas.drawBitmap(
                it,
                0f,
                0f,
                progressPaint
            )
        }
        progressBitmap?.let {
            // The slice width is viewW times progress, truncated: with viewW 200 and progress 0.25
            // a 50-pixel strip from the left edge at full height is cut and drawn. A width that
            // truncates to 0 is skipped because createBitmap needs a positive width.
            if (currProgress > 0 && viewW > 0 && viewH > 0 && (viewW * currProgress).toInt() > 0) {
                val progressImg = Bitmap.createBitmap(
                    it,
                    0,
                    0,
                    (viewW * currProgress).toInt(),
                    viewH, null, false
                )
                canvas.drawBitmap(
                    progressImg,
                    0f,
                    0f,
                    progressPaint
                )
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewW = w
        this.viewH = h
        // bgBitmap is not cleared here but is overwritten by the same init call.
        progressBitmap = null
        init()
    }
}
