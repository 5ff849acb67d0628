/*
 * Previews one selected video in an embedded player and lets the user remove it. showVideoData
 * stores the item, shows the view and sets the player up on the item path. delData is also wired
 * to the delete button: it releases the player, hides the view and notifies the optional listener,
 * after which getVideoData returns null.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.DateUtil
import com.live.voice_room.R
import com.lzy.imagepicker.bean.ImageItem
import kotlinx.android.synthetic.main.square_widget_publish_media_video.view.*

class PublishMediaVideoView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.square_widget_publish_media_video, this)
        initView()
    }

    var listener: PublishMediaVideoListener? = null

    // The item last passed to showVideoData; null before any call and after delData.
    private var currVideoData: ImageItem? = null

    interface PublishMediaVideoListener {
        fun delData()
    }

    private fun initView() {
        delBtn.setOnClickListener {
            delData()
        }
    }

    fun showVideoData(imageItem: ImageItem) {
        currVideoData = imageItem
        visibility = View.VISIBLE
        // addTime is divided by 1000 before formatting, so 65000 becomes 65, and the same text
        // goes to both the label and the player.
        timeTv.text =
            DateUtil.getTimeMSString(((imageItem.addTime) / 1000).toInt())
        videoPlayer.setVideoTime(
            DateUtil.getTimeMSString(((imageItem.addTime) / 1000).toInt())
        )
        videoPlayer.loadCoverImage(imageItem.path)
        videoPlayer.setUpLazy(imageItem.path, true, null, null, null)
        videoPlayer.titleTextView.text = ""
        videoPlayer.backButton.visibility = View.GONE
        videoPlayer.fullscreenButton.setOnClickListener { videoPlayer.startWindowFullscreen(context, false, true) }
        videoPlayer.setAutoFullWithSize(true)
        videoPlayer.setReleaseWhenLossAudio(false)
        videoPlayer.setShowFullAnimation(true)
        videoPlayer.setIsTouchWiget(false)
    }

    fun delData() {
        if (currVideoData != null) {
            currVideoData = null
        }
        if (videoPlayer != null) {
            videoPlayer.release()
        }
        visibility = View.GONE
        listener?.delData()
    }

    fun getVideoData() = currVideoData
}
