/*
 * Gates beauty features; isEnableBeauty returns false, so PhaseVideoManager.start and stop return
 * early.
 */
package com.live.voice_room.bussness.live.features.beauty

object LiveBeautyConfig {
    fun isEnableBeauty(): Boolean {
        return false
    }
}
