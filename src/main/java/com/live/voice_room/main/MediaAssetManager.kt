/*
 * Fetches all medals from PersonalizedApi, retrying up to three times. Each icon is then loaded
 * through Glide as a bitmap 20dp high and animScaleRate times as wide. The bitmaps are cached in
 * memory, keyed by the https form of the icon URL. getMediaBitmap returns null until the matching
 * load finishes, and errors or empty lists leave the cache unchanged.
 */
package com.live.voice_room.main

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.personalized.data.bean.PersonalizedMadel
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi

/**
 * 资源管理器
 *
 * 主要管理勋章动效
 *
 */
class MediaAssetManager {

    companion object {
        fun getInstance(): MediaAssetManager {
            return HolderInstance.instance
        }
    }

    /**
     * Keys are the strings returned by ImageUtil.getHttps, so lookups must use the same converted
     * URL, not the raw iconFile.
     */
    private val medalsBitmapMap: MutableMap<String, Bitmap> = mutableMapOf()

    fun getAllMadel() {
        PersonalizedApi.getInstance()
            .getAllMadel().retry(3)
            .subscribe(object : HttpObserver<List<PersonalizedMadel>>() {
                override fun onSuccess(t: List<PersonalizedMadel>) {
                    if (t.isNotEmpty()) {
                        reloadGiftImgPath(t)
                    }
                }

                // A failure after the retries is ignored, and the cache keeps whatever it already
                // held.
                override fun onError(e: HttpErrorException?) {
                }
            })
    }

    private fun reloadGiftImgPath(t: List<PersonalizedMadel>) {
        // For example, if 20dp is 60px and animScaleRate is 2.5, the override below requests a
        // 150x60 bitmap.
        val imgHeight = ViewUtil.dip2px(20f)
        t.forEach {
            val imgUrl: String = ImageUtil.getHttps(it.iconFile)
            Glide.with(MyApp.mContext)
                .asBitmap()
                .load(imgUrl)
                .override((imgHeight * it.animScaleRate).toInt(), imgHeight)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        // Loads finish asynchronously and each one stores its own URL, so the
                        // cache fills in whatever order the downloads complete.
                        setMediaBitmap(imgUrl, resource)
                    }
                })
        }
    }

    fun setMediaBitmap(src: String, bitmap: Bitmap) {
        // For an existing key, removing and then putting gives the same result as a plain
        // overwrite.
        if (medalsBitmapMap.containsKey(src)) {
            medalsBitmapMap.remove(src)
            medalsBitmapMap[src] = bitmap
        } else {
            medalsBitmapMap[src] = bitmap
        }
    }

    fun removeMediaBitmap(src: String) {
        if (medalsBitmapMap.containsKey(src)) {
            medalsBitmapMap.remove(src)
        }
    }

    fun getMediaBitmap(src: String): Bitmap? {
        // Returns null for a missing key, which is the same result a plain map lookup gives.
        return if (medalsBitmapMap.containsKey(src)) {
            medalsBitmapMap[src]
        } else {
            null
        }
    }

    object HolderInstance {
        val instance = MediaAssetManager()
    }
}
