/*
 * Holds the live room's RTC and CDN mode in a shared instance kept in HolderInstance.instance,
 * which the companion accessors return. isLiveCdnEnable is true for any CDN type other than
 * CdnTypeNone.
 */
package com.live.voice_room.bussness.live.manager

class LiveSdkOwnerManager {

    object HolderInstance {
        var instance: LiveSdkOwnerManager = LiveSdkOwnerManager()

        const val RtcTypeARTC = 1
        const val RtcTypeTRTC = 2
        const val CdnTypeNone = 0
        const val CdnTypeTCDN = 1
        const val CdnTypeWCDN = 2
    }

    private var currRtcType = HolderInstance.RtcTypeARTC
    private var currCdnType = HolderInstance.CdnTypeNone

    fun setLiveMode(rtcType: Int?, cdnType: Int?) {
        // A null argument leaves that mode as it is, so setLiveMode(null, CdnTypeTCDN) changes
        // only the CDN type and the RTC type stays at its current value.
        rtcType?.let { currRtcType = it }
        cdnType?.let { currCdnType = it }
    }

    @get:JvmName("currLiveCdnValue") val currLiveCdn get() = getCurrLiveCdn()
    fun getCurrLiveCdn() = currCdnType

    @get:JvmName("isLiveCdnEnableValue") val isLiveCdnEnable: Boolean get() = isLiveCdnEnable()
    fun isLiveCdnEnable(): Boolean = currCdnType != HolderInstance.CdnTypeNone


    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveSdkOwnerManager
            get() = HolderInstance.instance
    }

}
