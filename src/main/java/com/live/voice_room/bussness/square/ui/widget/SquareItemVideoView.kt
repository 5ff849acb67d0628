/*
 * Shows a square post's video in a card, with a player and a cover image sized to the video's
 * shape. bindData splits the comma-separated url into a cover (first entry) and a video source
 * (second entry). It sizes both views from the width and height in the JSON ext. It then loads the
 * cover in a post and passes tag, landscape lock and list position to the player.
 * getVideoPlayerView returns that same player to callers.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.alibaba.fastjson.JSONObject
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.VideoExt
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import com.live.voice_room.common.CommonDateFormatUtil

/**
 * @Description: 视频UI
 */
class SquareItemVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.square_widget_item_video, this)

        // Set once at inflate time; bindData only changes per-post size, source and tags.
        findViewById<MyVideoPlayer>(R.id.videoPlayer)?.apply {
            fullscreenButton.setClickNotDoubleListener {
                findViewById<MyVideoPlayer>(R.id.videoPlayer).startWindowFullscreen(context, false, false)
            }

            // 设置本地视频支持全屏尺寸比例
            setAutoFullWithSize(true)
            // 失去音频焦点时不释放
            setReleaseWhenLossAudio(false)
            // 显示全屏动画
            setShowFullAnimation(true)
            // 是否可以滑动界面改变进度，声音等
            setIsTouchWiget(false)
        }
    }


    fun bindData(square: Square?, playPosition: Int) {
        if (square == null || square.url.isNullOrEmpty()) {
            return
        }
        // A url without a comma gives one entry, which is used only as the cover.
        val urlList = square.url.split(",").toTypedArray()
        if (urlList.isEmpty()) {
            return
        }
        findViewById<MyVideoPlayer>(R.id.videoPlayer).setVideoTime(
            CommonDateFormatUtil.getMediaTime(
                square.videoTime
            )
        )

        // Stays false when ext is null or fails to parse, so such posts are not locked to
        // landscape.
        var isLandVideo = false
        //视频布局
        square.ext?.apply {
            try {
                val ext = JSONObject.parseObject(
                    square.ext, VideoExt::class.java
                )
                // Only strictly wider than tall counts as landscape; a square video takes the
                // portrait branch.
                isLandVideo = ext.videoWidth.toFloat() > ext.videoHeight.toFloat()
                val layoutParams: FrameLayout.LayoutParams?
                if (isLandVideo) {
                    // Landscape fills the card width at a fixed height: 205 dp for the detail item
                    // type, 164 dp otherwise.
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        ViewUtil.dip2px(if (square.itemType == SquareItem.dynamicDetails) 205F else 164F)
                    )
                } else {
                    // Portrait keeps a 150 dp width and scales the height by aspect ratio: 1080
                    // wide by 1920 high gives 1920 / 1080 * 150 ≈ 266.7 dp.
                    val height = ext.videoHeight.toFloat() / ext.videoWidth.toFloat() * 150
                    layoutParams = FrameLayout.LayoutParams(
                        ViewUtil.dip2px(150F), ViewUtil.dip2px(height)
                    )
                }
                // The player and the cover share the same params, so the cover covers exactly the
                // player area.
                findViewById<MyVideoPlayer>(R.id.videoPlayer).layoutParams = layoutParams
                findViewById<AppCompatImageView>(R.id.iv_cover).layoutParams = layoutParams
            } catch (e: Exception) {
                // A bad ext is only logged, and both views keep the layout params they already
                // had.
                e.printStackTrace()
            }
        }
        // Posted so the cover loads after any new layout params are applied; a post without a
        // readable ext keeps the default size and still gets its cover.
        findViewById<MyVideoPlayer>(R.id.videoPlayer).post {
            findViewById<MyVideoPlayer>(R.id.videoPlayer).loadCoverImage(urlList[0])
            //loading或者封面
            ImageUtil.loadRoundImg(
                context,
                findViewById(R.id.iv_cover),
                urlList[0],
                0,
                R.drawable.img_loading_default_275_164,
                R.drawable.img_video_error_275_164
            )
        }


        // With no second entry, no source is set here and the card shows only its cover.
        if (urlList.size > 1) {// 设置播放 URL
            findViewById<MyVideoPlayer>(R.id.videoPlayer).setUpLazy(
                urlList[1],
                true,
                null,
                null,
                null
            )
        }

        // 清空标题
        findViewById<MyVideoPlayer>(R.id.videoPlayer).titleTextView.text = ""
        // 隐藏返回键
        findViewById<MyVideoPlayer>(R.id.videoPlayer).backButton.visibility = GONE

        // The whole url string, cover entry included, is used as the tag.
        findViewById<MyVideoPlayer>(R.id.videoPlayer).setPlayTag(square.url)
        findViewById<MyVideoPlayer>(R.id.videoPlayer).setLockLand(isLandVideo)
        findViewById<MyVideoPlayer>(R.id.videoPlayer).setPlayPosition(playPosition)
    }

    fun getVideoPlayerView(): MyVideoPlayer {
        return findViewById(R.id.videoPlayer)
    }

}
