/*
 * Routes camera, mute, mirror, video-view and sound-effect requests for a live room to the RTC
 * engine held by LiveEngine.instance, or to PhaseVideoManager when its video manager is set. Every
 * engine call goes through the nullable mRtcEngine, so while no engine exists these calls do
 * nothing and return no error. Sound effects follow preload, play, stop and unload, keyed by each
 * entry's soundRawId from LiveConstance.effectList. prepareRtcVideo picks the renderer by role: an
 * anchor with beauty enabled gets a TextureView fed by PhaseVideoManager, and every other case
 * gets an engine renderer view bound with setupLocalVideo or setupRemoteVideo.
 */
package com.live.voice_room.bussness.live

import android.view.TextureView
import android.view.View
import com.privador.library.util.common.LogUtil
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.live.features.beauty.LiveBeautyConfig
import com.live.voice_room.bussness.live.features.beauty.manager.PhaseVideoManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import io.agora.rtc.Constants
import io.agora.rtc.IAudioEffectManager
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas

/**
 * Live sdk's  Helper
 *
 */
object LiveSdkHelper {


    fun switchCamera() {
        // A non-null video manager means PhaseVideoManager drives the camera, so the switch must
        // go there rather than to the engine.
        if (PhaseVideoManager.instance.mVideoManager != null) {
            PhaseVideoManager.instance.switchCamera()
        } else {
            LiveEngine.instance.switchCamera()
        }
    }

    // intentionally does nothing
    fun setBeautyEffectOptions(enableBeauty: Boolean, option: BeautyOptions) {

    }

    /**
     * 静音开关
     */
    fun setLocalMute(mute: Boolean) {
        LiveEngine.instance.setMuteVolume(mute)
    }

    //preview mirror

    /**
     * 镜像开关
     */
    fun setMirror(enable: Boolean) {
        // render mode hidden (1); mirror mode 1 when enabled, disabled otherwise
        if (enable) {
            LiveEngine.instance.mRtcEngine?.setLocalRenderMode(
                VideoCanvas.RENDER_MODE_HIDDEN,
                1
            )
        } else {
            LiveEngine.instance.mRtcEngine?.setLocalRenderMode(
                VideoCanvas.RENDER_MODE_HIDDEN,
                Constants.VIDEO_MIRROR_MODE_DISABLED
            )
        }
    }

    /**
     * Creates the render view for the local preview or for the remote user [uid].
     */
    fun prepareRtcVideo(uid: Int, local: Boolean): View {
        // Three cases produce the view: local anchor with beauty, other local preview, or remote
        // user; each returns the view it bound.
        val surfaceView: View = if (local) {
            if (LiveRoomManager.instance.isAnchor) {
                //主播时 美颜与不美颜的渲染器不一样
                if (LiveBeautyConfig.isEnableBeauty()) {
                    val textureView = TextureView(MyApp.mContext)
                    // If mVideoManager is null, the TextureView is still returned but no preview
                    // is attached to it.
                    PhaseVideoManager.instance.mVideoManager?.setLocalPreview(textureView)
                    textureView
                } else {
                    val surfaceView = RtcEngine.CreateRendererView(MyApp.mContext)
                    // Uid 0 in the canvas refers to the local user for setupLocalVideo.
                    LiveEngine.instance.mRtcEngine?.setupLocalVideo(
                        VideoCanvas(
                            surfaceView,
                            VideoCanvas.RENDER_MODE_HIDDEN,
                            0, LiveConstance.videoMirrorModes[0]
                        )
                    )
                    surfaceView
                }
            } else {
                //观众
                val surfaceView = RtcEngine.CreateRendererView(MyApp.mContext)
                // Viewers take the same local engine preview path as an anchor without beauty.
                LiveEngine.instance.mRtcEngine?.setupLocalVideo(
                    VideoCanvas(
                        surfaceView,
                        VideoCanvas.RENDER_MODE_HIDDEN,
                        0, LiveConstance.videoMirrorModes[0]
                    )
                )
                surfaceView
            }
        } else {
            val surfaceView = RtcEngine.CreateRendererView(MyApp.mContext)
            // Passing the remote uid makes the engine render that user's stream into this view.
            LiveEngine.instance.mRtcEngine?.setupRemoteVideo(
                VideoCanvas(
                    surfaceView,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    uid, LiveConstance.videoMirrorModes[0]
                )
            )
            surfaceView
        }
        return surfaceView
    }


    ///////////////////////////////////////////////////////////
    // SOUND EFFECTS
    ///////////////////////////////////////////////////////////

    /**
     *  used SOUND : [LiveConstance.effectList]
     */
    fun preloadEffect() {//加载音效文件
        // Null when no engine exists, in which case the loop below skips every preload.
        val audioEffectManager: IAudioEffectManager? =
            LiveEngine.instance.mRtcEngine?.audioEffectManager

        // 加载音效文件到内存中
        LiveConstance.effectList.forEachIndexed { _, effect ->
            audioEffectManager?.preloadEffect(effect.soundRawId, effect.soundPath)
        }
    }

    fun playEffect(effectId: Int, effectPath: String) {
        val audioEffectManager: IAudioEffectManager? =
            LiveEngine.instance.mRtcEngine?.audioEffectManager
        // Arguments in order: loop count 0 (play once), pitch 1.0, pan 0.0 (centre), gain 100.0,
        // and publish true so remote users hear it; result is null when no engine exists.
        val result = audioEffectManager?.playEffect(
            effectId, effectPath,
            0, 1.0, 0.0, 100.0, true
        )
        LogUtil.live("playEffect: [result=$result, effectId=$effectId, effectPath=$effectPath]")
    }

    /**
     * 停止正在播放的所有音效文件
     */
    fun stopAllEffects() {
        LiveEngine.instance.mRtcEngine?.audioEffectManager?.stopAllEffects()
    }

    /**
     * 释放所有的预加载音效文件
     */
    fun unloadAllEffects() {
        // Without an engine there is nothing loaded to free.
        if (LiveEngine.instance.mRtcEngine == null) {
            return
        }
        val audioEffectManager =
            LiveEngine.instance.mRtcEngine?.audioEffectManager
        // Only ids listed in effectList are unloaded, matching what preloadEffect loaded.
        LiveConstance.effectList.forEachIndexed { _, effect ->
            audioEffectManager?.unloadEffect(effect.soundRawId)
        }
    }

}
