/*
 * Keeps one RTC engine for the whole process, along with the list of EventHandlers. Engine
 * callbacks reach rtcEventHandler, and dispatch reposts each one to the main looper, where every
 * registered handler is called in the order it was added. The join helpers call initEngine, set up
 * audio, video and role, and then join with the room id and user id. The other methods pass
 * straight to the engine and do nothing while it is null. onDestroy releases the engine but keeps
 * the handlers, so a later initEngine keeps delivering to them.
 */
package com.live.voice_room.bussness.live

import android.os.Handler
import android.os.Looper
import com.privador.library.util.common.LogUtil
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.listener.EventHandler
import com.live.voice_room.util.UserUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the one RTC engine of the app: creates it, joins and leaves the room's channel and hands
 * the engine's events to the registered EventHandlers on the main thread.
 */
class LiveEngine private constructor() {

    /**
     * The engine, null until initEngine and after onDestroy.
     */
    var mRtcEngine: RtcEngine? = null
        private set

    /**
     * A copy-on-write list lets a handler add or remove itself during dispatch without a
     * concurrent modification error, and the loop works on the list as it was when it started.
     */
    private val eventHandlers = CopyOnWriteArrayList<EventHandler>()
    /**
     * Engine callbacks may arrive on another thread. Posting them to the main looper lets handlers
     * touch views.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun dispatch(event: (EventHandler) -> Unit) {
        // The list is read when the posted block runs, not when the event arrived, so a handler
        // removed in between does not get the event.
        mainHandler.post {
            for (handler in eventHandlers) {
                event(handler)
            }
        }
    }

    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            dispatch { it.onJoinChannelSuccess(channel, uid, elapsed) }
        }

        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            dispatch { it.onRejoinChannelSuccess(channel, uid, elapsed) }
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            dispatch { it.onLeaveChannel(stats) }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            dispatch { it.onUserJoined(uid, elapsed) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            dispatch { it.onUserOffline(uid, reason) }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            dispatch { it.onConnectionStateChanged(state, reason) }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            dispatch { it.onNetworkQuality(uid, txQuality, rxQuality) }
        }

        override fun onRequestToken() {
            dispatch { it.onRequestToken() }
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {
            dispatch { it.onTokenPrivilegeWillExpire(token) }
        }

        override fun onTranscodingUpdated() {
            dispatch { it.onTranscodingUpdated() }
        }

        override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
            dispatch { it.onRtmpStreamingStateChanged(url, state, errCode) }
        }

        override fun onLocalVideoStateChanged(localVideoState: Int, error: Int) {
            dispatch { it.onLocalVideoStateChanged(localVideoState, error) }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            dispatch { it.onRemoteVideoStateChanged(uid, state, reason, elapsed) }
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            dispatch { it.onRemoteAudioStateChanged(uid, state, reason, elapsed) }
        }

        override fun onAudioVolumeIndication(speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            // The array is copied before posting because the block runs later. The copy is
            // shallow, so the AudioVolumeInfo entries are shared.
            val copy = speakers?.let { arrayOf(*it) }
            dispatch { it.onAudioVolumeIndication(copy, totalVolume) }
        }

        override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
            dispatch { it.onChannelMediaRelayStateChanged(state, code) }
        }

        override fun onChannelMediaRelayEvent(code: Int) {
            dispatch { it.onChannelMediaRelayEvent(code) }
        }
    }

    /**
     * Creates the engine once, in live-broadcasting mode with volume reports every 500 ms.
     */
    fun initEngine() {
        // Returns at once if an engine already exists, which lets every join helper call this
        // first.
        if (mRtcEngine != null) return
        try {
            // If creation throws, the catch leaves mRtcEngine null, every wrapper below does
            // nothing, and joinChannel only logs a null result.
            mRtcEngine = RtcEngine.create(MyApp.mContext, LiveConstance.agoraAppId, rtcEventHandler)
            // 1: live broadcasting
            mRtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            // Reports volumes every 500 ms with a smoothing factor of 3; false turns off local
            // voice detection.
            mRtcEngine?.enableAudioVolumeIndication(500, 3, false)
        } catch (e: Exception) {
            LogUtil.live("initEngine failed: ${e.message}")
            mRtcEngine = null
        }
    }

    fun registerEventHandler(handler: EventHandler) {
        // A handler that is already in the list is not added again, so it gets each event only
        // once.
        if (!eventHandlers.contains(handler)) eventHandlers.add(handler)
    }

    fun removeEventHandler(handler: EventHandler?) {
        if (handler != null) eventHandlers.remove(handler)
    }

    fun removeAllEventHandler() {
        eventHandlers.clear()
    }

    /**
     * Joins channel (the room id) as uid, with the room's RTC token.
     */
    fun joinChannel(channel: String, uid: Int) {
        initEngine()
        val token = LiveRoomManager.instance.getAgoraToken()?.swToken
        // A missing or empty token is passed as null. The empty string is the optional info field.
        val result = mRtcEngine?.joinChannel(if (token.isNullOrEmpty()) null else token, channel, "", uid)
        LogUtil.live("joinChannel{channel=$channel, uid=$uid, result=$result}")
    }

    /**
     * The anchor opens the room: broadcaster role with the microphone on.
     */
    fun anchorRtcJoinChannel() {
        initEngine()
        enableAudio()
        // A voice-only room, so the local camera stays off.
        enableLocalVideo(false)
        setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        // The role is set and the microphone and remote audio are unmuted before joining, which
        // clears any muting left from an earlier session.
        muteLocalAudioStream(false)
        muteAllRemoteAudioStreams(false)
        joinChannel(LiveRoomManager.instance.roomId.toString(), UserUtil.getUserId().toInt())
    }

    /**
     * A listener enters the room: audience role, hearing everyone.
     */
    fun audienceRtcJoinChannel() {
        initEngine()
        enableAudio()
        enableLocalVideo(false)
        // An audience member does not publish, so the local microphone is not unmuted here.
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        muteAllRemoteAudioStreams(false)
        joinChannel(LiveRoomManager.instance.roomId.toString(), UserUtil.getUserId().toInt())
    }

    fun leaveChannel() {
        // Only the channel is left; the engine stays for the next join.
        mRtcEngine?.leaveChannel()
    }

    fun renewToken(token: String?) {
        // An empty or null token is ignored, and the engine keeps its current token.
        if (token.isNullOrEmpty()) return
        mRtcEngine?.renewToken(token)
    }

    /**
     * 1 broadcaster, 2 audience.
     */
    fun setClientRole(role: Int) {
        mRtcEngine?.setClientRole(role)
    }

    fun setAudioProfile(profile: Int, scenario: Int) {
        mRtcEngine?.setAudioProfile(profile, scenario)
    }

    fun enableAudio() {
        mRtcEngine?.enableAudio()
    }

    fun disableAudio() {
        mRtcEngine?.disableAudio()
    }

    fun enableVideo() {
        mRtcEngine?.enableVideo()
    }

    fun enableLocalVideo(enabled: Boolean) {
        mRtcEngine?.enableLocalVideo(enabled)
    }

    fun muteLocalAudioStream(muted: Boolean) {
        mRtcEngine?.muteLocalAudioStream(muted)
    }

    fun muteLocalVideoStream(muted: Boolean) {
        mRtcEngine?.muteLocalVideoStream(muted)
    }

    fun muteAllRemoteAudioStreams(muted: Boolean) {
        mRtcEngine?.muteAllRemoteAudioStreams(muted)
    }

    /**
     * Silences (or restores) what this device plays of the channel.
     */
    fun setMuteVolume(mute: Boolean) {
        // Playback volume 0 silences everything heard on this device, and 100 is the normal level;
        // the microphone and what is published are not affected.
        mRtcEngine?.adjustPlaybackSignalVolume(if (mute) 0 else 100)
    }

    fun switchCamera() {
        mRtcEngine?.switchCamera()
    }

    fun addPublishStreamUrl(url: String, transcoding: Boolean) {
        mRtcEngine?.addPublishStreamUrl(url, transcoding)
    }

    fun removePublishStreamUrl(url: String) {
        mRtcEngine?.removePublishStreamUrl(url)
    }

    /**
     * Leaves the channel and releases the engine; the handlers stay registered.
     */
    fun onDestroy() {
        if (mRtcEngine == null) return
        mRtcEngine?.leaveChannel()
        // The reference is cleared before the engine is destroyed, so from then on the wrappers do
        // nothing until initEngine runs again.
        mRtcEngine = null
        RtcEngine.destroy()
    }

    companion object {
        /**
         * The instance is created on first access; Kotlin's lazy is synchronized by default.
         */
        private val sInstance: LiveEngine by lazy { LiveEngine() }

        /**
         * Java callers reach the property as instance(), and getInstance gives the same object.
         */
        @get:JvmName("instance")
        val instance: LiveEngine
            get() = sInstance

        @JvmStatic
        fun getInstance(): LiveEngine = sInstance
    }
}
