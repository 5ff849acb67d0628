/*
 * Gathers live-room constants: the Agora app id, selectable encoder dimensions and mirror modes,
 * the sound effect catalog, fixed video sizes, integer codes for room type, audience link mode and
 * state, microphone state and PK acceptance, and level-to-name maps. videoDimensions,
 * videoMirrorModes, effectList, the pc video lists and the pkState fields can be changed at
 * runtime and are shared process-wide, so a write is seen by every reader.
 */
package com.live.voice_room.bussness.live

import com.live.voice_room.R
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog
import io.agora.rtc.video.VideoEncoderConfiguration

object LiveConstance {
    const val agoraAppId = "YOUR_AGORA_APP_ID"

    /**
     * Ordered from smallest to largest; the fifth entry is built directly as 854x480, the same
     * pair as VideoSetting's videoHeight and videoWidth.
     */
    var videoDimensions = arrayOf(
        VideoEncoderConfiguration.VD_320x240,
        VideoEncoderConfiguration.VD_480x360,
        VideoEncoderConfiguration.VD_640x360,
        VideoEncoderConfiguration.VD_640x480,
        VideoEncoderConfiguration.VideoDimensions(854, 480),
        VideoEncoderConfiguration.VD_1280x720
    )

    var videoMirrorModes = intArrayOf(0, 1, 2)

    /**
     * Returns the same list as the property; the JvmName below renames the generated getter to
     * effectListValue so it does not clash on the JVM with this explicit getEffectList.
     */
    fun getEffectList() = effectList
    /**
     * Each item holds a string resource, an id numbered 1 to 13 in list order, an asset path,
     * false, and a trailing number between 1500 and 7000.
     */
    @get:JvmName("effectListValue")
    var effectList = listOf(
        SoundEffectDialog.SoundEffectItem(R.string.dj_effect, 1, "/assets/effect/music_dj.mp3", false,4400),
        SoundEffectDialog.SoundEffectItem(R.string.spring_effect, 2, "/assets/effect/music_tanhuang.mp3", false,3000),
        SoundEffectDialog.SoundEffectItem(R.string.applaud_effect, 3, "/assets/effect/music_guzhang.mp3", false,5000),
        SoundEffectDialog.SoundEffectItem(R.string.sing_effect, 4, "/assets/effect/music_huanchang.mp3", false,5000),
        SoundEffectDialog.SoundEffectItem(R.string.cheer_effect, 5, "/assets/effect/music_huanhui.mp3", false,5000),
        SoundEffectDialog.SoundEffectItem(R.string.answer_error_effect, 6, "/assets/effect/music_error.mp3", false,1500),
        SoundEffectDialog.SoundEffectItem(R.string.applaud_fierce_effect, 7, "/assets/effect/music_relie.mp3", false,5000),
        SoundEffectDialog.SoundEffectItem(R.string.smile_effect_play, 8, "/assets/effect/music_jianxiao.mp3", false,3000),
        SoundEffectDialog.SoundEffectItem(R.string.masses_effect, 9, "/assets/effect/music_qunzhong.mp3", false,5000),
        SoundEffectDialog.SoundEffectItem(R.string.crow_effect, 10, "/assets/effect/music_wuya.mp3", false,3500),
        SoundEffectDialog.SoundEffectItem(R.string.kiss_effect, 11, "/assets/effect/music_xiangwen.mp3", false,2000),
        SoundEffectDialog.SoundEffectItem(R.string.evil_smile_effect, 12, "/assets/effect/music_xiee.mp3", false,7000),
        SoundEffectDialog.SoundEffectItem(R.string.drop_effect, 13, "/assets/effect/music_yuanbao.mp3", false,3000),
    )

    /**
     * videoHeight 854 over videoWidth 480 describes a portrait frame, while the pk pair is
     * landscape, 640 wide by 480 high.
     */
    object VideoSetting {
        const val videoHeight = 854

        const val videoWidth = 480

        const val pkVideoWidth = 640

        const val pkVideoHeight = 480

        const val pkTopMargin = 76f

        const val linkerSmallVideoWidth = 96

        const val linkerSmallVideoHeight = 128

        // Width comes first here, and being mutable lists their contents can be changed by any
        // holder.
        val pcVideo_640_480 = mutableListOf(640, 480)
        val pcVideo_1280_720 = mutableListOf(1280, 720)

    }

    object RoomType {
        const val video = 1
        const val voice = 2
    }

    object AudienceLinkerType {
        const val close = 0
        const val video = 1
        const val voice = 2
    }

    object AudienceLinkerState {
        const val noneState = 0
        const val upMicroState = 1
        const val waitMicroState = 2
        const val linkMicroState = 3
    }

    object MicroState {
        const val closeState = 0
        const val openState = 1
    }


    /**
     * Unlike the sibling groups these are var fields, so any code can reassign the accept codes.
     */
    object pkState {
        var notAccept = 0
        var accept = 1
    }

    object LiveVoiceMarryConstance {

        /**
         * Keys are levels 1 to 3; looking up any other level returns null.
         */
        val marryHatManLevel = mapOf(
            Pair(1, "mz_nan_xm"),
            Pair(2, "mz_nan_mz"),
            Pair(3, "mz_nan_hg")
        )
        val marryHatWomanLevel = mapOf(
            Pair(1, "mz_nv_tz"),
            Pair(2, "mz_nv_mz"),
            Pair(3, "mz_nv_hg")
        )
    }
}
