package com.live.voice_room.bussness.live.manager

import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.util.UserUtil
import io.agora.rtc.video.ChannelMediaInfo
import io.agora.rtc.video.ChannelMediaRelayConfiguration

/**
 * State of the anchor-to-anchor PK of the current room, read from the room info
 * (pkStatus: 0 none, 1 running, 2 ended, 3 random matching, 4 invited, 5 cancelled), and the
 * channel media relay that sends this room's stream to the opponent's channel during a PK.
 */
class LiveAnchorPkManager private constructor() {

    private var relayTargetRoomId = 0L
    private var isRelaying = false

    private fun pkStatus(): Int = LiveRoomManager.instance.roomInfo?.pkStatus ?: 0

    /**
     * The opponent's room, 0 when there is none.
     */
    val targetRoomId: Long
        get() {
            if (relayTargetRoomId > 0) return relayTargetRoomId
            if (isPkNone) return 0L
            return LiveRoomManager.instance.roomInfo?.livePKSimple?.otherRoomId ?: 0L
        }

    /**
     * No PK is running or being matched.
     */
    val isPkNone: Boolean
        get() = pkStatus().let { it == 0 || it == 2 || it == 5 }

    /**
     * A PK is running.
     */
    @get:JvmName("isPkStateValue")
    val isPkState: Boolean
        get() = isPkState()

    fun isPkState(): Boolean = pkStatus() == 1

    /**
     * The pk mark sent with gifts: 1 while a PK runs, else 0.
     */
    fun getCurrPkState(): Int = if (isPkState()) 1 else 0

    /**
     * Relays this room's stream into the opponent's channel.
     */
    fun startChannelMedia(targetRoomId: String) {
        val engine = LiveEngine.instance.mRtcEngine ?: return
        val roomId = LiveRoomManager.instance.roomId
        val target = targetRoomId.toLongOrNull() ?: return
        if (target <= 0 || roomId <= 0) return
        relayTargetRoomId = target
        val pkSimple = LiveRoomManager.instance.roomInfo?.livePKSimple
        val config = ChannelMediaRelayConfiguration()
        config.setSrcChannelInfo(ChannelMediaInfo(roomId.toString(), pkSimple?.srcToken?.swToken, 0))
        config.setDestChannelInfo(
            targetRoomId,
            ChannelMediaInfo(targetRoomId, pkSimple?.descToken?.swToken, UserUtil.getUserId().toInt())
        )
        val result = if (isRelaying) engine.updateChannelMediaRelay(config) else engine.startChannelMediaRelay(config)
        isRelaying = isRelaying || result == 0
        LogUtil.live("startChannelMedia{target=$targetRoomId, result=$result}")
    }

    fun stopChannelMedia() {
        relayTargetRoomId = 0L
        if (!isRelaying) return
        isRelaying = false
        LiveEngine.instance.mRtcEngine?.stopChannelMediaRelay()
    }

    fun onDestroy() {
        stopChannelMedia()
        relayTargetRoomId = 0L
    }

    companion object {
        private val sInstance: LiveAnchorPkManager by lazy { LiveAnchorPkManager() }

        @get:JvmName("instance")
        val instance: LiveAnchorPkManager
            get() = sInstance

        @JvmStatic
        fun getInstance(): LiveAnchorPkManager = sInstance
    }
}
