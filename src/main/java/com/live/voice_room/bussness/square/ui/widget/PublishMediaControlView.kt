/*
 * Hosts image, voice and video child views from one layout and funnels their add and delete
 * callbacks into a single PublishMediaListener. The getters and setters hand off straight to the
 * matching child. showItem resets all three children.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.live.voice_room.R
import com.lzy.imagepicker.bean.ImageItem

import kotlinx.android.synthetic.main.square_widget_publish_media_control.view.*

class PublishMediaControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.square_widget_publish_media_control, this)
        initView()
    }

    // Because this is lateinit, it must be assigned before any child fires a callback; an earlier
    // callback throws UninitializedPropertyAccessException.
    lateinit var listener: PublishMediaListener

    private fun initView() {
        // The image child starts with a null list before its listener is attached.
        publishMediaImgView.addImages(null)
        publishMediaImgView.listener = object : PublishMediaImgView.PublishMediaImageListener {
            // Removing all images, clearing the voice clip and clearing the video all report the
            // same delMedia event, so the receiver cannot tell which kind was removed.
            override fun delAllImage() {
                listener.delMedia()
            }

            override fun addImage() {
                listener.addImage()
            }

        }
        publishMediaVoiceView.listener = object : PublishMediaVoiceView.PublishMediaVoiceListener {
            override fun delData() {
                listener.delMedia()
            }
        }
        publishMediaVideoView.listener = object : PublishMediaVideoView.PublishMediaVideoListener {
            override fun delData() {
                listener.delMedia()
            }

        }

    }

    // Hides the image child and clears the voice and video children; the same steps run for any
    // publishType.
    fun showItem(publishType: Int) {
        this.publishMediaImgView.hideView()
        this.publishMediaVoiceView.delData()
        this.publishMediaVideoView.delData()
    }

    fun showVoiceData(audioItem: PublishMediaVoiceView.AudioItem) {
        publishMediaVoiceView.showVoiceData(audioItem)
    }

    fun getVoiceData(): PublishMediaVoiceView.AudioItem? {
        return publishMediaVoiceView.getVoiceData()
    }

    fun getImageList(): List<ImageItem> {
        return publishMediaImgView.getImages()
    }

    fun addImages(paths: List<ImageItem>?) {
        publishMediaImgView.addImages(paths)
    }

    fun addVideo(videoItem: ImageItem) {
        publishMediaVideoView.showVideoData(videoItem)
    }

    fun stopAudio() {
        publishMediaVoiceView.stopAudio()
    }

    fun getVideoData(): ImageItem? {
        return publishMediaVideoView.getVideoData()
    }

    interface PublishMediaListener {
        fun addImage()
        fun delMedia()
    }

}
