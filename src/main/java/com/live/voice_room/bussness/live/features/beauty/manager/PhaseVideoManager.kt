/*
 * Singleton that owns a CameraVideoManager, which passes frames through a PreprocessorFaceUnity.
 * initPhaseVideo must run before start, stop or setRenderEnable, because those act on
 * mVideoManager and its preprocessor. start and stop return early unless LiveBeautyConfig enables
 * beauty. isStartCapture records whether start reached the capture step.
 */
package com.live.voice_room.bussness.live.features.beauty.manager

import android.content.Context
import com.live.voice_room.bussness.live.features.beauty.LiveBeautyConfig
import com.live.voice_room.bussness.live.features.beauty.video.PreprocessorFaceUnity
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import io.agora.capture.video.camera.CameraVideoManager

class PhaseVideoManager {
    var mVideoManager: CameraVideoManager? = null
    var isStartCapture = false
    fun initPhaseVideo(context: Context) {
        // A freshly built manager has not captured yet, so the flag is reset before replacing
        // mVideoManager.
        isStartCapture = false
        val processor = PreprocessorFaceUnity(context)
        val videoManager = CameraVideoManager(context, processor)
        // Capture is 1280x720 at 30 fps, with facing and preview mirror both passed as 0.
        videoManager.setPictureSize(1280, 720)
        videoManager.setFrameRate(30)
        videoManager.setFacing(0)
        videoManager.setLocalPreviewMirror(0)
        mVideoManager = videoManager
    }

    fun start() {
        if (!LiveBeautyConfig.isEnableBeauty()) {
            return
        }
        mVideoManager?.let {
            isStartCapture = true
            // Render state is re-read from the user's beauty setting on each start, so a setting
            // change takes effect at the next start.
            val beautyEnable: Boolean = LiveSettingManager.instance.liveBeautyEnable()
            (it.preprocessor as PreprocessorFaceUnity).setRenderEnable(beautyEnable)
            it.startCapture()
        }
    }

    fun stop() {
        if (!LiveBeautyConfig.isEnableBeauty()) {
            return
        }
        // Teardown runs only when a manager with a preprocessor exists; the FaceUnity render is
        // released before capture stops.
        if (mVideoManager?.preprocessor != null) {
            isStartCapture = false
            (mVideoManager?.preprocessor as PreprocessorFaceUnity).releaseFURender()
            mVideoManager?.stopCapture()
        }
    }

    /**
     * Defaults to enabling rendering; the preprocessor is cast to the PreprocessorFaceUnity type
     * installed by initPhaseVideo.
     */
    fun setRenderEnable(enable: Boolean = true) {
        (mVideoManager?.preprocessor as PreprocessorFaceUnity).setRenderEnable(enable)
    }

    fun switchCamera() {
        mVideoManager?.switchCamera()
    }

    companion object {
        val instance: PhaseVideoManager
            get() = HolderInstance.instance
    }

    object HolderInstance {

        var instance = PhaseVideoManager()
    }
}
