/*
 * Builds Umeng share requests for a web link, an image or plain text, and sends each one to the
 * chosen platform, with the outcome reported through the caller's UMShareListener. The two public
 * shareWeb overloads only turn a File or an image URL into an optional UMImage thumbnail. Both
 * then pass it to the private overload, which assembles the UMWeb and runs the ShareAction. No
 * state is kept between shares.
 */
package com.live.voice_room.bussness.share.utils

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

object ShareUtils {

    /**
     * 分享url
     */
    fun  shareWeb(
            activity: Activity,
            title: String?,
            description: String,
            file: File,
            url: String,
            sharePlatform: SHARE_MEDIA,
            callback: UMShareListener) {
        //分享
        this.shareWeb(activity, title, description, UMImage(activity, file), url, sharePlatform, callback)

    }

    /**
     * 分享url
     */
    fun shareWeb(
            activity: Activity, title: String?,
            description: String,
            imgUrl: String?,
            url: String,
            sharePlatform: SHARE_MEDIA,
            callback: UMShareListener
    ) {
        // A null or empty imgUrl leaves umImage null, so the link is shared without a thumbnail
        // instead of building a UMImage from an empty address.
        var umImage: UMImage? = null
        if (!imgUrl.isNullOrEmpty())
            umImage = UMImage(activity, imgUrl)
        this.shareWeb(activity, title, description, umImage, url, sharePlatform, callback)

    }

    /**
     * 分享url
     */
    private fun shareWeb(
            activity: Activity, title: String?,
            description: String,
            umImage: UMImage?,
            url: String,
            sharePlatform: SHARE_MEDIA,
            callback: UMShareListener
    ) {
        val web = UMWeb(url)
        // The title and thumbnail are optional, but the description is always set, even when it is
        // an empty string.
        if (!title.isNullOrEmpty())
            web.setTitle(title)//标题
        if (umImage != null)
            web.setThumb(umImage)  //缩略图
        web.setDescription(description)//描述
        // The media, platform and callback are all attached before share(), which starts the
        // share, so the result comes back through callback.
        ShareAction(activity)
                .withMedia(web)
                .setPlatform(sharePlatform)
                .setCallback(callback)
                .share()
    }

    /**
     * 分享图片
     */
    fun shareImg(activity: Activity, text: String, sharePlatform: SHARE_MEDIA, imgUrl: String, thumbUrl: String, callback: UMShareListener) {
        // The full image comes from imgUrl, and a second UMImage built from thumbUrl becomes its
        // thumbnail. The text travels in the same ShareAction as the image.
        val img = UMImage(activity, imgUrl)
        val thumb = UMImage(activity, thumbUrl)
        img.setThumb(thumb)

        ShareAction(activity)
                .withText(text)
                .withMedia(img)
                .setPlatform(sharePlatform)
                .setCallback(callback)
                .share()
    }

    /**
     * 分享文本
     */
    fun shareText(activity: Activity, text: String,
                  sharePlatform: SHARE_MEDIA, callback: UMShareListener) {
        // Only text is attached here, with no media at all.
        ShareAction(activity).withText(text)

                .setPlatform(sharePlatform)
                .setCallback(callback)
                .share()
    }
}
