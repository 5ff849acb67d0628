/*
 * Previews one recorded voice clip with a play control and lets the user remove it. showVoiceData
 * stores the clip, gives it a random background color from five presets and initializes
 * squareVoiceView with the user's head image. delData stops playback, clears the clip, hides the
 * view and notifies the optional listener. Once playback has reached the playing state, detaching
 * the view posts a stop event on the shared bus.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.LiveDataBus
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.square_widget_publish_media_voice.view.*

import kotlin.random.Random

class PublishMediaVoiceView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.square_widget_publish_media_voice, this)
        initView()
    }

    var listener: PublishMediaVoiceListener? = null

    private var audioItem: AudioItem? = null
    /**
     * Set once the player reports the playing state and never cleared, so it records whether
     * playback ever started in this view.
     */
    private var isPlayVoice = false
    private val colorResourceList = listOf(
        "#5E7EB3",
        "#5EB3B1",
        "#5EB376",
        "#B38A5E",
        "#B35E5E"
    )

    interface PublishMediaVoiceListener {
        fun delData()
    }

    private fun initView() {
        delBtn.setOnClickListener {
            delData()
        }

        squareVoiceView.setVoicePlayListener(object : SquareItemVoiceNewView.VoicePlayListener {
            override fun playStateChange(playState: Int) {
                if (playState == SquareItemVoiceNewView.VOICE_STATA_PLAYING) {
                    isPlayVoice = true
                }
            }
        })
    }

    fun showVoiceData(audioItem: AudioItem) {
        this.audioItem = audioItem
        visibility = View.VISIBLE

        // nextInt(5) yields 0..4, which matches the five colors. The choice is written back into
        // the caller's AudioItem, so getVoiceData returns it with that color.
        val randomNum = Random.nextInt(5)
        audioItem.bgColor = colorResourceList[randomNum]
        squareVoiceView.initData(
            UserUtil.getHeadImg(),
            audioItem.path,
            audioItem.time.toLong(),
            Color.parseColor(audioItem.bgColor)
        )
    }

    fun getVoiceData() = audioItem

    fun delData() {
        stopAudio()
        if (this.audioItem != null) {
            this.audioItem = null
        }
        visibility = View.GONE
        listener?.delData()
    }

    /**
     * 停止播放音频
     */
    fun stopAudio() {
        // Does nothing when no clip is held, which includes the time after delData.
        if (audioItem == null) {
            return
        }
        squareVoiceView.stopVoice()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Posts VoiceStateVo(1) on the square_voice_stop channel only if playback started while
        // this view was alive.
        if (isPlayVoice) {
            LiveDataBus.sInstance.with("square_voice_stop").value = VoiceStateVo(1)
        }
    }

    data class AudioItem(
        var path: String,
        var time: Int,
        var bgColor: String,
    )

}
