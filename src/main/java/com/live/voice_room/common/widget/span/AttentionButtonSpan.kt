/*
 * Draws an inflated follow-button layout, holding a circular avatar, as a bitmap in a line of
 * text. The constructor starts a Glide load that stores the cropped avatar in MediaAssetManager
 * under imgSrc. Every draw inflates the layout again, takes the avatar from that cache or a
 * default image, and renders the view into a new bitmap. If some inflation missed the cache, the
 * load callback asks BitmapSpanListener to redraw. The span's size comes from one measurement
 * taken in the constructor.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.main.MediaAssetManager

/**
 * 关注按钮
 */
class AttentionButtonSpan() : ReplacementSpan() {
    private var viewW = 0
    private var viewH = 0
    private var imgSrc :String?= null
    /**
     * Set to true only when getView found no cached avatar and used the default image. Once set,
     * it is never cleared. loadImg reads it to decide whether a redraw notification is needed.
     */
    private var isDraw :Boolean= false
    private var context: Context? = null
    private var bitmapSpanListener : BitmapSpanListener?=null
    private lateinit var view: View

    /**
     * viewW and viewH come from measuring the layout once here. Later draws reuse them, even
     * though each draw builds a fresh view.
     */
    constructor(context: Context,imgSrc :String?,bitmapSpanListener : BitmapSpanListener?) : this() {
        this.context =context
        this.imgSrc = imgSrc
        this.isDraw =false
        loadImg()
        this.bitmapSpanListener = bitmapSpanListener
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
        // Only the width is reported. fm is left unchanged, so the line height comes from the
        // surrounding text.
        return viewW
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // A new view and bitmap are built on every draw, so the avatar appears as soon as
        // MediaAssetManager holds it.
        val bitmap = createBitmap(getView())
        if (bitmap != null && !bitmap.isRecycled){
            // The bitmap is drawn 2 dp above the line top. Example: with top = 100 and 2 dp = 4
            // px, the rect spans y 96 to 96 + viewH.
            try {
                //解决绘制回收bitmap导致的异常崩溃
                canvas.drawBitmap(bitmap, null, Rect(x.toInt(), top-ViewUtil.dip2px(2f),x.toInt() + viewW, top-ViewUtil.dip2px(2f) +viewH), Paint()               )
            }catch (exception:Exception){
                exception.printStackTrace()
            }
        }
    }

    private fun getView(): View {
        val view = View.inflate(context, R.layout.widget_attention_button_span, null)
        val img = view.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.img)
        // imgSrc must be non-null here, because it is used as the cache key.
        val imgBitmap = MediaAssetManager.getInstance().getMediaBitmap(imgSrc!!)
        if (imgBitmap==null){
            isDraw =true
            img.setImageResource(R.drawable.img_header_default_373443)
        }else{
            img.setImageBitmap(imgBitmap)
        }
        // measure(0, 0) passes unspecified specs, so the layout takes its natural wrap-content
        // size.
        view.measure(0, 0)
        return view
    }

    fun loadImg(){
        // The cache receives the circle-cropped bitmap, not the original image.
        Glide.with(context!!)
            .asBitmap()
            .load(ImageUtil.getHttps(imgSrc))
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(object : SimpleTarget<Bitmap>(){
                //实现SimpleTarget,相当于将bitmap 关联到span中
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    MediaAssetManager.getInstance().setMediaBitmap(imgSrc!!,resource)
                    // The listener is called only when a previous inflation fell back to the
                    // default image, because only then does the span need repainting.
                    if (isDraw){
                        //span bitmap 加载完毕后要重新绘制
                        bitmapSpanListener?.onLoading(true)
                    }
                }
            })
    }

    private fun createBitmap(v: View): Bitmap? {
        try {
            val w = v.measuredWidth
            val h = v.measuredHeight
            // The bitmap uses the view's measured size. layout() must run before draw so that the
            // children have positions.
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val c = Canvas(bmp)
            v.layout(0, 0, w, h)
            if (bmp.isRecycled) {
                return null
            }
            v.draw(c)
            return bmp
        } catch (e: Throwable) {
        }
        // Any throwable ends in null, for example the one thrown when the measured size is zero,
        // and draw then skips painting.
        return null
    }
}
