/*
 * A ConstraintLayout that holds one LivePlayerKit and forwards its playback, layout and sound
 * calls to it. initVoiceMediaPlay must run first: until then the kit reference is null and every
 * forwarding method silently does nothing. A kit already held by LiveVoiceBackGroundManager is
 * reused, so several views can drive the same player. The view registers playerUIListener on the
 * kit, which hands the kit this layout as its container and relays the kit's size-change callback
 * to onMediaVideoListener.
 */
package com.live.voice_room.bussness.live.view.widget.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import androidx.constraintlayout.widget.ConstraintLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager

class MediaPlayerView : ConstraintLayout {
    /**
     * Set only by initVoiceMediaPlay; each method below uses a safe call, so before initialisation
     * they all do nothing.
     */
    private var livePlayerKit: LivePlayerKit? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initVoiceMediaPlay() {
        // Reuse the kit already kept by the background manager, otherwise create and register a new one
        if (LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit != null) {
            livePlayerKit = LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit
            // Reassigned on reuse so the shared kit's callbacks reach this view's listener.
            livePlayerKit?.onPlayerUIListener = playerUIListener
            return
        }
        livePlayerKit = LivePlayerKit(context)
        // Only a newly created kit gets initMediaPlayKit; a reused kit is not initialised again.
        livePlayerKit?.initMediaPlayKit()
        livePlayerKit?.onPlayerUIListener = playerUIListener
        // Registered after setup, so any later initVoiceMediaPlay call takes the reuse branch
        // above.
        LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit = livePlayerKit
    }


    fun getPlayerKit(): LivePlayerKit? {
        return livePlayerKit
    }

    fun stopPlay() {
        livePlayerKit?.stopPlay()
    }

    fun setPcPlayerView() {
        livePlayerKit?.setPcPlayerView()
    }

    fun setPkPlayerView() {
        livePlayerKit?.setPkPlayerView()
    }

    fun setFullPlayerView() {
        livePlayerKit?.setFullPlayerView()
    }

    private fun createFullScreenView(): SurfaceView {
        val surfaceView = SurfaceView(context)
        surfaceView.id = R.id.surfaceView
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(surfaceView, layoutParams)
        return surfaceView
    }

    /**
     * Receives the size change relayed from the kit; while it is null the callback is dropped.
     */
    var onMediaVideoListener: OnMediaVideoListener? = null

    // The kit lays out this view for the PC, PK and full-screen streams and reports size changes.
    private val playerUIListener = object : LivePlayerKit.OnPlayerUIListener {
        override fun onSizeChanger() {
            onMediaVideoListener?.onSizeChanger()
        }

        // Hands the kit this layout as the container it lays its views into.
        override fun getParentView(): ConstraintLayout = this@MediaPlayerView
    }
    interface OnMediaVideoListener {
        fun onSizeChanger()
    }

    /**
     * The flag is passed unchanged to the kit's muteVoice.
     */
    fun mute(enable: Boolean) {
        livePlayerKit?.muteVoice(enable)
    }

    @Deprecated("目前没有相关需求")
    fun setVoice(volume: Int) {
        livePlayerKit?.adjustVoiceVolume(volume);
    }

    fun netEnableEvent(netEnable: Boolean) {
        livePlayerKit?.netEnableEvent(netEnable)
    }


    /**
     * Releases the kit through destroyKit; does nothing if initVoiceMediaPlay never ran.
     */
    fun destroy() {
        livePlayerKit?.destroyKit()
    }
}
