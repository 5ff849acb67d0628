/*
 * Keeps in-memory live-room settings in a shared instance reached through HolderInstance.instance
 * and the companion accessors. A video quality index picks an Agora VideoEncoderConfiguration
 * preset from videoConfigMap. The beauty flag is the exception: it is persisted per user in
 * SharedPreUtils. onDestroy restores the in-memory defaults, but screenSelPos is not reset.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.util.common.SharedPreUtils
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.main.data.bean.Label
import com.live.voice_room.util.UserUtil
import io.agora.rtc.video.VideoEncoderConfiguration

/**
 * <pre>
 *     desc  : 直播间内设置管理
 * </pre>
 */
class LiveSettingManager private constructor() {

    object HolderInstance {
        var instance: LiveSettingManager = LiveSettingManager()
    }

    companion object {
        /**
         *  标清视频
         */
        const val standardVideoConfig = 0

        /**
         * 顺畅视频
         */
        const val smoothVideoConfig = 1

        /**
         * The standard preset uses the third entry of LiveConstance.videoDimensions at 15 fps and
         * 800 Kbps; the smooth preset uses 480x270 at 10 fps and 410 Kbps; both are fixed
         * portrait.
         */
        val videoConfigMap: Map<Int, VideoEncoderConfiguration> = mapOf(
            standardVideoConfig to VideoEncoderConfiguration(
                LiveConstance.videoDimensions[2],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 800, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            ),
            smoothVideoConfig to VideoEncoderConfiguration(
                VideoEncoderConfiguration.VideoDimensions(480, 270),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10, 410, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )

        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveSettingManager
            get() = HolderInstance.instance

        fun getByVideoConfig(type: Int): VideoEncoderConfiguration {
            // For a type missing from the map, such as 5, this builds a new configuration with the
            // standard preset's values instead of returning null.
            return videoConfigMap[type] ?: VideoEncoderConfiguration(
                LiveConstance.videoDimensions[2],
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 800, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        }
    }

    /**
     * 当前视频的配置， 标清 ｜ 顺畅
     */
    var currVideoConfig = standardVideoConfig

    /**
     * 直播间是否加密
     */
    fun setRoomPassword(v: Boolean) { isRoomPassword = v }
    /**
     * Only the setter is renamed, because Kotlin's default setter for isRoomPassword would clash
     * on the JVM with the explicit setRoomPassword(Boolean).
     */
    @set:JvmName("roomPasswordSetValue")
    var isRoomPassword = false

    /**
     * 观众本地静音
     */
    fun getVideoAudienceLocalMute() = videoAudienceLocalMute
    fun setVideoAudienceLocalMute(v: Boolean) { videoAudienceLocalMute = v }
    /**
     * Both accessors are renamed so they don't clash on the JVM with the explicit
     * getVideoAudienceLocalMute and setVideoAudienceLocalMute above.
     */
    @get:JvmName("videoAudienceLocalMuteValue") @set:JvmName("videoAudienceLocalMuteSetValue")
    var videoAudienceLocalMute = false

    /**
     * 简洁模式 false | 性能模式 true
     */
    var conciseMode = false

    /**
     * 是否开启直播网络检测，始终关闭
     */
    val isLiveNetworkCheck: Boolean
        get() = false

    /**
     * 观众中的标签缓存， 不需要请求多次
     */
    private var voiceClassificationLabel: MutableList<Label>? = null

    /**
     * 清屏
     * 0 | 显示清屏按钮（非主播）
     * 1 | 不显示清屏按钮
     */
    var screenSelPos = 1

    /**
     * 直播 是否能开启美颜
     */
    fun liveBeautyEnable(): Boolean = SharedPreUtils.getInstance().getBoolean("beautyEnable" + UserUtil.getUserId(), true)

    /**
     * The key is "beautyEnable" plus the user id, so each user keeps a separate flag, and
     * liveBeautyEnable returns true when none has been stored.
     */
    fun setLiveBeautyEnable(enable: Boolean){
        SharedPreUtils.getInstance().putBoolean("beautyEnable" + UserUtil.getUserId(), enable)
    }

    private fun initVideoSetting() {
        // The cached list is emptied in place rather than set to null.
        voiceClassificationLabel?.clear()
        isRoomPassword = false
        currVideoConfig = standardVideoConfig
        conciseMode = false
        videoAudienceLocalMute = false
        isMicroOpen = true
    }


    fun isShowClearScreenView() = isShowClearScreenView
    @get:JvmName("isShowClearScreenViewValue")
    val isShowClearScreenView: Boolean
        get() {
            // Anchors never get the button; other users see it only when screenSelPos is 0, so the
            // default of 1 hides it.
            return if (LiveRoomManager.instance.isAnchor()) false else screenSelPos == 0
        }


    /**
     * 麦是否开启
     */
    fun setMicroOpen(v: Boolean) { isMicroOpen = v }
    @set:JvmName("microOpenSetValue")
    var isMicroOpen = true

    /**
     * Only the fields reset in initVideoSetting change here; the stored beauty preference and
     * screenSelPos keep their values.
     */
    fun onDestroy(){
        initVideoSetting()
    }

}
