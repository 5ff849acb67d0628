/*
 * Shows a placeholder drawable inline in a TextView's text, then swaps it for a picture fetched by
 * Glide. The caller attaches the span to the TextView's text first; loadImg must run after that,
 * because the Glide callback looks this span up in tv.text to find where the new image goes. When
 * the download finishes, this span is removed and a plain ImageSpan holding the fetched drawable
 * takes over the same range.
 */
package com.live.voice_room.common.widget.span

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil

/**
 * @describe : 自定义imageSpan
 */
class ImageSpanNew(
    context: Context,
    private var tv: TextView,
    private var url: String,
    drawable: Drawable
) :
    ImageSpan(drawable
    ) {
    private var context: Context? = context


    /**
     * 联网获取到图片,替换
     */
    fun loadImg() {
        if (context == null) {
            return
        }
        // Glide.with rejects an Activity that is already destroyed, so loading stops here instead.
        if (context is Activity) {
            val activity = context as Activity
            if (activity.isDestroyed) return
        }
        Glide.with(context!!).load(ImageUtil.getHttps(url)).dontAnimate() //直接设置显示图片,不要动画
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(object : CustomTarget<Drawable?>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?
                ) {
                    (tv.text as? Spannable)?.let {
                        //获取旧的imageSpan所在的start和end
                        val start = it.getSpanStart(this@ImageSpanNew)
                        val end = it.getSpanEnd(this@ImageSpanNew)
                        if (start == -1 || end == -1) return
                        //重新给新的image设置setBounds
                        resource.setBounds(
                            0,
                            0,
                            ViewUtil.dip2px(20f),
                            ViewUtil.dip2px(20f)
                        )
                        //重新设置Span
                        it.removeSpan(this@ImageSpanNew)
                        it.setSpan(
                            ImageSpan(resource),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

            }
            )
    }
}
