package com.privador.library.util.glide

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader
import java.io.File

/**
 * The image picker's thumbnails and previews, loaded with Glide from local paths or content URIs.
 */
class GlideLoader(private val activity: Activity) : ImageLoader {

    private fun model(path: String): Any = if (path.startsWith("content://")) Uri.parse(path) else File(path)

    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        if (ImageUtil.isDestroy(activity)) return
        Glide.with(activity).load(model(path)).override(width, height).centerCrop().into(imageView)
    }

    override fun displayImagePreview(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        if (ImageUtil.isDestroy(activity)) return
        Glide.with(activity).load(model(path)).override(width, height).into(imageView)
    }

    override fun clearMemoryCache() {
        Glide.get(activity).clearMemory()
    }
}
