package com.live.voice_room.common

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.live.voice_room.util.Utils

/**
 * Image helpers for Fresco's SimpleDraweeView.
 */
object FrescoUtil {

    /**
     * Shows the image at url blurred: a box blur of radius blurRadius run iterations times. A
     * missing view or an empty url leaves the view as it is. Of a comma-separated list of images
     * only the first is shown.
     */
    @JvmStatic
    fun showUrlBlur(draweeView: SimpleDraweeView?, url: String?, iterations: Int, blurRadius: Int) {
        if (draweeView == null) return
        val imgUrl = Utils.handleImg(url)
        if (imgUrl.isEmpty()) return
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
            .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, blurRadius))
            .build()
        draweeView.controller = Fresco.newDraweeControllerBuilder()
            .setOldController(draweeView.controller)
            .setImageRequest(request)
            .build()
    }
}
