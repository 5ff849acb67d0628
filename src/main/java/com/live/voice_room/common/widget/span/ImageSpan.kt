/*
 * Draws a fixed-size bitmap, taken from a drawable resource or a URL, followed by marginRight
 * pixels of empty space. Resource images are decoded right away in preload. For URL images,
 * preload first takes any bitmap in MediaAssetManager when isCache is true. It then loads the URL
 * with Glide at viewW×viewH, replacing the bitmap and updating that shared cache. While no bitmap
 * is present, or if it has been recycled, draw paints a default mipmap icon in the same rect.
 */
package com.live.voice_room.common.widget.span

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.main.MediaAssetManager

class ImageSpan() : ReplacementSpan() {
    /**
     * The default is 12 px. Only the five-argument resource constructor changes it.
     */
    private var marginRight = 12
    private var viewW = 0
    private var viewH = 0
    private var imgResources = 0
    /**
     * An empty string makes preload use imgResources. The URL constructors set this field.
     */
    private var imgUrl :String = ""
    private lateinit var context: Context
    private var bitmap:Bitmap?=null
    /**
     * Only the (Context, String, Boolean) constructor can set this to false. Then the shared cache
     * is not read at start, but Glide's result is still written to it.
     */
    private var isCache =true

    constructor(context: Context, imgResources: Int) : this() {
        this.context =context
        this.imgResources = imgResources
        // The default size is a 20 dp square, converted to pixels.
        this.viewW = ViewUtil.dip2px(20f)
        this.viewH = ViewUtil.dip2px(20f)
        preload()
    }

    constructor(context: Context, imgResources: Int, imgWidth: Int, imgHeight: Int) : this() {
        this.context =context
        this.imgResources = imgResources
        this.viewW = imgWidth
        this.viewH = imgHeight
        preload()
    }

    constructor(context: Context, imgResources: Int, imgWidth: Int, imgHeight: Int,marginRight: Int) : this() {
        this.context =context
        this.imgResources = imgResources
        this.viewW = imgWidth
        this.viewH = imgHeight
        this.marginRight = marginRight
        preload()
    }

    constructor(context: Context, imgUrl: String, imgWidth: Int, imgHeight: Int) : this() {
        this.context =context
        this.imgUrl = imgUrl
        this.viewW = imgWidth
        this.viewH = imgHeight
        preload()
    }
    /**
     * isCache is assigned before preload, because preload reads it.
     */
    constructor(context: Context, imgUrl: String,isCache: Boolean) : this() {
        this.isCache = isCache
        this.context =context
        this.imgUrl = imgUrl
        this.viewW = ViewUtil.dip2px(20f)
        this.viewH = ViewUtil.dip2px(20f)
        preload()
    }
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Example: 20 dp at density 2 is 40 px, plus 12 gives a 52 px advance.
        return viewW+marginRight
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
           try {
               // The fallback icon is decoded again on every draw that lacks a usable bitmap.
               if (bitmap == null || bitmap!!.isRecycled){
                   val defaultBitmap = BitmapFactory.decodeResource(context.resources,R.mipmap.ghql_icon_face)
                   canvas.drawBitmap(defaultBitmap, null, Rect(x.toInt() , top, x.toInt()+viewW, viewH +top), Paint())
               }else{
                   //解决绘制回收bitmap导致的异常崩溃
                   canvas.drawBitmap(bitmap!!, null, Rect(x.toInt() , top, x.toInt()+viewW, viewH +top), Paint())
               }
           }catch (exception:Exception){
           }
    }

    private fun preload() {
        if (imgUrl.isEmpty()){
            // Resources are decoded from MyApp.mContext rather than the span's context, and no
            // Glide request is made for them.
            bitmap = BitmapFactory.decodeResource(MyApp.mContext.resources, imgResources)
            return
        }

        if (isCache){
            // A cached bitmap can be drawn at once. The Glide request below still runs and
            // replaces it.
            bitmap = MediaAssetManager.getInstance().getMediaBitmap(imgUrl)
        }

        // For a destroyed Activity the request is skipped. The span then draws the cached bitmap
        // or the default icon.
        if (context is Activity) {
            if ((context as Activity).isDestroyed)
                return
        }
        Glide.with(context)
                .asBitmap()
                .load(ImageUtil.getHttps(imgUrl))
                .override(viewW,viewH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(object : SimpleTarget<Bitmap>(){
                    //实现SimpleTarget,相当于将bitmap 关联到span中
                    override  fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bitmap = resource
                        // The shared cache is keyed by the raw imgUrl, not by the https form
                        // passed to load.
                        MediaAssetManager.getInstance().setMediaBitmap(imgUrl,resource)
                    }

                override fun onLoadCleared(placeholder: Drawable?) {
                    // When Glide clears the target, the cache entry and the local reference are
                    // both dropped, so draw falls back to the default icon.
                    bitmap?.let {
                        MediaAssetManager.getInstance().removeMediaBitmap(imgUrl)
                        bitmap = null
                    }
                    super.onLoadCleared(placeholder)
                }
                })
    }
}
