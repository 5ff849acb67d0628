package com.live.voice_room.bussness.live.features.beauty.video

import io.agora.rtc.mediaio.IVideoFrameConsumer
import io.agora.rtc.mediaio.IVideoSource

/**
 * Custom video source given to the RTC engine for a video anchor: the camera capture pushes its
 * frames to the consumer the engine hands over here.
 */
class RtcVideoConsumer : IVideoSource {

    var consumer: IVideoFrameConsumer? = null
        private set
    var isStarted = false
        private set

    override fun onInitialize(consumer: IVideoFrameConsumer?): Boolean {
        this.consumer = consumer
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
        consumer = null
    }

    /**
     * 2: texture buffers.
     */
    override fun getBufferType(): Int = 2

    /**
     * 1: camera.
     */
    override fun getCaptureType(): Int = 1

    /**
     * 0: no content hint.
     */
    override fun getContentHint(): Int = 0
}
