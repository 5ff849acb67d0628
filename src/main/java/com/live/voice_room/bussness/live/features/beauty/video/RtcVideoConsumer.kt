package com.live.voice_room.bussness.live.features.beauty.video

import io.agora.rtc.mediaio.IVideoSource

/**
 * Custom video source given to the RTC engine for a video anchor; the engine starts and stops it
 * with the channel, and the camera capture feeds it while it is started.
 */
class RtcVideoConsumer : IVideoSource {

    var isStarted = false
        private set

    override fun onInitialize(): Boolean {
        isStarted = false
        return true
    }

    override fun onStart(): Boolean {
        isStarted = true
        return true
    }

    override fun onStop() {
        isStarted = false
    }

    override fun onDispose() {
        isStarted = false
    }
}
