package com.live.voice_room.bussness.live.features.beauty.video

import android.content.Context
import com.privador.library.util.common.LogUtil
import io.agora.capture.framework.modules.processors.IPreprocessor

/**
 * Frame preprocessor handed to the camera capture for the beauty effect. No beauty renderer is
 * part of this app, so frames pass through unchanged; it only keeps whether beauty is wanted.
 */
class PreprocessorFaceUnity(private val context: Context) : IPreprocessor {

    var isRenderEnable = false
        private set

    fun setRenderEnable(enable: Boolean) {
        isRenderEnable = enable
        LogUtil.live("PreprocessorFaceUnity renderEnable=$enable")
    }

    fun releaseFURender() {
        isRenderEnable = false
    }

    override fun enablePreProcess(enabled: Boolean) {
        setRenderEnable(enabled)
    }

    override fun releasePreprocessor() {
        releaseFURender()
    }
}
