/*
 * Singleton for beauty render settings. setAgoraRender writes brightness and contrast into a
 * BeautyOptions held by this instance. bindCurrentRenderer queries PhaseAssetManager for the mode
 * asset.
 */
package com.live.voice_room.bussness.live.features.beauty.manager

import io.agora.rtc.video.BeautyOptions

class PhaseRenderManager {
    fun initBeautyData() {
    }

    fun bindCurrentRenderer() {
        PhaseAssetManager.instance.modeAssetIsExist()
    }

    @Synchronized
    fun clearPropDataCheck(effectType: Int) {
    }

    fun resetBeautyParam() {}
    fun onDestroyBeautyData() {}

    private var option = BeautyOptions()

    @Deprecated(message = "自采集暂不支持声网美颜使用")
    fun setAgoraRender(brightness: Float, contrast: Int) {
        // Negative arguments leave the existing option untouched; for example, setAgoraRender(-1f,
        // 2) updates only the contrast level.
        if (brightness >= 0) {
            option.lighteningLevel = brightness
        }
        if (contrast >= 0) {
          option.lighteningContrastLevel = contrast
        }
    }

    companion object {
        fun getInstance() = instance
        /**
         * Renamed for Java so the property getter does not clash with getInstance().
         */
        @get:JvmName("instanceValue")
        val instance: PhaseRenderManager
            get() = HolderInstance.instance
    }

    object HolderInstance {

        var instance = PhaseRenderManager()
    }
}
