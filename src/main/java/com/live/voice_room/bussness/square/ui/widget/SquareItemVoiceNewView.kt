/*
 * A voice-clip player row: it shows a play/stop icon, a progress bar and the seconds left, and
 * drives the shared AudioPlayerAdvanced player. A tap on the row picks start, resume or pause from
 * playState. startVoice stops any other clip and video, then starts playback on a new thread.
 * Player callbacks arrive off the main thread and are posted to uiHandler before they touch views.
 * setPlayState is the only writer of playState; it swaps the icon and tells the listener.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.util.AudioPlayerAdvanced
import com.shuyu.gsyvideoplayer.GSYVideoManager

class SquareItemVoiceNewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var voicePath = ""
    private var voiceTime = 0L
    /**
     * Starts at 0, which matches none of the three constants, so a tap does nothing until initData
     * (or another setPlayState call) sets a real state.
     */
    private var playState = 0
    private var mVoicePlayListener: VoicePlayListener? = null

    /**
     * Main-looper handler used by the playback callbacks to move view updates back onto the UI
     * thread.
     */
    private val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        const val VOICE_STATA_STOP = 1
        const val VOICE_STATA_PAUSE = 2
        const val VOICE_STATA_PLAYING = 3
    }



    init {
        inflate(context,R.layout.square_widget_voice_player_new,this)
        findViewById<HConstraintLayout>(R.id.rl_voice).setClickNotDoubleListener {
            when (playState) {
                VOICE_STATA_STOP -> {
                    startVoice()
                }

                VOICE_STATA_PAUSE -> {
                    resumeVoice()
                }

                VOICE_STATA_PLAYING -> {
                    pauseVoice()
                }
            }
        }
    }

    fun initData(
        headUrl: String,
        voicePath: String,
        voiceTime: Long,
        bgColor: Int = 0,
        initPlayState: Int = VOICE_STATA_STOP
    ) {
        this.voicePath = voicePath
        this.voiceTime = voiceTime
        // false keeps the initial state from reaching the listener; if the state equals the
        // current one, setPlayState returns at once and the icon is left as it was.
        setPlayState(initPlayState, false)
        this.voiceTime = voiceTime

        // voiceTime is divided as milliseconds with integer division, e.g. 15500 shows 15".
        findViewById<HTextView>(R.id.voiceTimeTv).setText("${voiceTime/1000}\"")

    }

    fun setVoicePlayListener(voicePlayListener: VoicePlayListener?) {
        mVoicePlayListener = voicePlayListener
    }

    private fun resetUI() {
        // Clears the bar, goes to STOP (this one does notify the listener) and restores the full
        // clip length in place of the countdown.
        findViewById<AudioPlayProgressView>(R.id.progressView).setProgress(0f)
        setPlayState(VOICE_STATA_STOP)
        findViewById<HTextView>(R.id.voiceTimeTv).setText("${voiceTime/1000}\"")

    }

    /*语音暂停*/
    fun pauseVoice() {
        AudioPlayerAdvanced.getInstance().pausePlay()
        setPlayState(VOICE_STATA_PAUSE)
    }

    /* 停止播放*/
    fun stopVoice(isStopVoice: Boolean = true) {
        // With false, only this view's UI is reset and the shared player keeps running.
        if(isStopVoice){
            AudioPlayerAdvanced.getInstance().stopPlay(false)
        }

        resetUI()
    }


    private fun startVoice() {
        // Inside a live room playback is refused with a toast, and the state stays STOP.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            ToastUtil.showMsg(context.getString(R.string.live_mute_play))
            return
        }
        /** 停止其他语音 */
        AudioPlayerAdvanced.getInstance().stopPlay(false)
        // Also releases every GSY video, so audio and video never play together.
        GSYVideoManager.releaseAllVideos()


        // startPlay runs on its own thread; all callbacks below may come from that thread.
        Thread {
            AudioPlayerAdvanced.getInstance().startPlay(
                voicePath,
                object : AudioPlayerAdvanced.Callback {
                    override fun onCompletion(success: Boolean?) {
                        // Resets on any completion, whether success is true, false or null.
                        uiHandler.post {
                            resetUI()
                        }
                    }

                    override fun onInfo(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
                        return false
                    }

                    // The state becomes PLAYING only once the player is prepared, so progress
                    // reported earlier is dropped by the check in process.
                    override fun onPrepared(mediaPlayer: MediaPlayer?) {
                        uiHandler.post {
                            setPlayState(VOICE_STATA_PLAYING)
                        }
                    }

                    override fun process(position: Int, duration: Int) {
                        // playState is read on the callback thread; while paused or stopped,
                        // progress updates are ignored and the bar stays put.
                        if (playState != VOICE_STATA_PLAYING) {
                            return
                        }
                        uiHandler.post {
                            // Example: position 3000 and duration 12000 give progress 0.25 and a
                            // label of (12000-3000)/1000 = 9".
                            findViewById<AudioPlayProgressView>(R.id.progressView).setProgress(position.toFloat()/duration)
                            findViewById<HTextView>(R.id.voiceTimeTv).setText("${(duration-position)/1000}\"")


                        }
                    }
                }

            )
        }.start()

    }


    /* 继续播放*/
    private fun resumeVoice() {
        // Same live-room rule as startVoice, so a paused clip cannot resume while in a room.
        if (LiveRoomManager.getInstance().isLiveRoom) {
            ToastUtil.showMsg(context.getString(R.string.live_mute_play))
            return
        }
        AudioPlayerAdvanced.getInstance().resumePlay()
        setPlayState(VOICE_STATA_PLAYING)
    }



    private fun setPlayState(playState: Int,hasListener:Boolean=true) {
        // Repeating the current state does nothing, so the listener is not called again and the
        // icon is not reset.
        if (this.playState == playState) {
            return
        }
        this.playState = playState
        // hasListener false only suppresses the callback; the icon still changes below.
        if(hasListener)mVoicePlayListener?.playStateChange(playState)
        when (playState) {
            // STOP and PAUSE share the start icon; only PLAYING shows the stop icon.
            VOICE_STATA_STOP, VOICE_STATA_PAUSE -> {
                findViewById<ImageView>(R.id.voiceControlImg)?.setImageResource(R.mipmap.ic_square_record_voice_start)
            }

            VOICE_STATA_PLAYING -> {
                findViewById<ImageView>(R.id.voiceControlImg)?.setImageResource(R.mipmap.ic_square_record_voice_stop)
            }
        }
    }


    /**
     * Receives each new state value that setPlayState actually applies.
     */
    interface VoicePlayListener {
        fun playStateChange(playState: Int)
    }



}
