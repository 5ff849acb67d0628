/*
 * Draws a pill-shaped bar whose length is a fraction of the view width, filled from a bitmap
 * resource through a BitmapShader. The bitmap is scaled to the view's exact size, so it can only
 * be built once a size is known. onSizeChanged records the size and calls init, and setProgress
 * also calls init; both build the bitmap if it is still missing or has been recycled. onDraw
 * rebuilds the path from the current fraction on every frame, and under right-to-left layout the
 * bar grows from the right edge.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.privador.library.util.common.RTLUtils
import com.live.voice_room.R

class LoveProgressNew @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var viewW = 0
    private var viewH = 0
    /**
     * Fraction of the width to fill, kept within 0 to 1.
     */
    private var currProgress = 0.0f
    private var progressPaint = Paint()
    private var progressBitmap: Bitmap? = null
    private var mShader: BitmapShader? = null
    private var mPath: Path? = null

    /**
     * Values outside 0..1, and values equal to the current one, are ignored without a redraw.
     */
    fun setProgress(progress: Float) {
        init()
        if (progress != currProgress && progress in 0.0f..1.0f){
            currProgress = progress
            invalidate()
        }
    }

    fun getProgress(): Float {
        return currProgress
    }

    /**
     * Loads the bitmap only when it is missing or recycled. While the size is still zero,
     * scanBitmap returns null, so the bitmap stays null and a later call tries again. Once the
     * bitmap exists, a new size keeps it unless it has been recycled.
     */
    private fun init() {
        progressBitmap ?: kotlin.run {
            progressBitmap = scanBitmap(
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_love_new_value_pg)
            )
            if (progressBitmap != null) {
                mShader = BitmapShader(progressBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                progressPaint.isAntiAlias = true
                progressPaint.style = Paint.Style.FILL
                progressPaint.shader = mShader
            }
        }
        if (progressBitmap?.isRecycled == true){
            progressBitmap = scanBitmap(
                BitmapFactory.decodeResource(context.resources, R.mipmap.ic_love_new_value_pg)
            )
            if (progressBitmap != null) {
                mShader = BitmapShader(progressBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                progressPaint.isAntiAlias = true
                progressPaint.style = Paint.Style.FILL
                progressPaint.shader = mShader
            }
        }
    }

    /**
     * Scales the source to exactly viewW × viewH, returning null when there is no size yet. For
     * example, a 300×40 source in a 600×20 view is scaled by 2 horizontally and 0.5 vertically.
     */
    private fun scanBitmap(bitmap: Bitmap?): Bitmap? {
        var scaleBitmap: Bitmap? = null
        bitmap ?: return null
        if (viewW > 0 && viewH > 0) {
            val matrix = Matrix()

            if (viewW == 0) {
                matrix.postScale(viewW.toFloat() / bitmap.width, viewH.toFloat() / bitmap.height)
            } else {
                matrix.postScale(viewW.toFloat() / bitmap.width, viewH.toFloat() / bitmap.height)
            }
            // Filtering is on, so the scaled bitmap is smoothed rather than sampled pixel by
            // pixel.
            scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        return scaleBitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until a bitmap exists, which also keeps the mPath!! below from running
        // on a null path.
        if (progressBitmap == null) return

        setProgressPath()

        canvas.drawPath(mPath!!, progressPaint)
    }

    /**
     * The corner radius is half the height, which makes both ends round. With viewW 200 and
     * progress 0.3, the bar is 60 wide: x 0..60 from the left, or x 140..200 under right-to-left
     * layout. The shader bitmap is the same size as the view, so the image is revealed in place
     * rather than squeezed into the bar.
     */
    private fun setProgressPath() {
        if (mPath == null) {
            mPath = Path()
        }
        mPath?.run {
            reset()
            val progressW = currProgress * viewW
            if (RTLUtils.isRTL()) {
                val rect = RectF(
                    viewW - progressW,
                    0.0f,
                    viewW.toFloat(),
                    viewH.toFloat()
                )
                addRoundRect(rect, viewH / 2.0f, viewH / 2.0f, Path.Direction.CW)
            } else {
                val rect = RectF(
                    0.0f,
                    0.0f,
                    progressW,
                    viewH.toFloat()
                )
                addRoundRect(rect, viewH / 2.0f, viewH / 2.0f, Path.Direction.CW)
            }
            close()
        }

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The size must be stored before init, because scanBitmap scales to these values.
        viewW = w
        viewH = h
        init()
    }
}
