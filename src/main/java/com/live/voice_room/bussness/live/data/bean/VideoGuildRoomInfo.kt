/*
 * Serializable room state with a control flag and three nullable participant records: the host,
 * the paimai anchor and the lianmai user. Each id getter reads its record through a safe call and
 * returns 0 when that record is null. The nested classes also implement Serializable, which Java
 * serialization needs for these fields when the outer object is written.
 */
package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

import java.io.Serializable

class VideoGuildRoomInfo : Serializable {
    var controlPaimai = 0 // 控麦   0：没控麦  1：控麦
    var durationOver = 0 //是否超过30秒没有拍卖主播上台 0：超过   1：没有超过

    var hostUserInfo: HostUserInfo? = null
    var paimaiAnchorUserInfo: PaimaiAnchorUserInfo? = null
    var videoLiveLianmaiSimple: VideoLiveLianmaiSimple? = null

    /**
     * 是否控麦
     */
    fun isMikeConcorl(): Boolean {
        // Only the value 1 counts as controlled; 0 and any other value give false.
        return controlPaimai == 1
    }

    fun getHostUserId(): Long {
        // A null host and a host whose userId is still 0 both give 0.
        return hostUserInfo?.userId ?: 0
    }


    fun getWheatAnchorUserId(): Long {
        return paimaiAnchorUserInfo?.userId ?: 0
    }

    /**
     * Reads the userId of the lianmai record, not of the paimai anchor.
     */
    fun getWheatAudienceUserId(): Long {
        return videoLiveLianmaiSimple?.userId ?: 0
    }


    class PaimaiAnchorUserInfo : Serializable {
        var numId: Long = 0
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
    }

    class HostUserInfo : Serializable {
        var bubbleInfo: BubbleInfo? = null
        var charmLevel = 0
        var headimgInfo: HeadimgInfo? = null
        var hostUserMedal: Medal? = null
        var numId: Long = 0
        var platformLevel = 0
        var userId: Long = 0
        var wealthLevel = 0
        var nickname: String = ""
        var headimgUrl: String = ""
    }

    /**
     * This class is nested, so an instance holds no enclosing VideoGuildRoomInfo and
     * can be created on its own.
     */
    class VideoLiveLianmaiSimple : Serializable {
        var controlLianmai: Int = 0
        var isManager: Int = 0 // 连麦主持人是否公会主播
        var lianmaiType: Int = 0
        var numId: Long = 0
        var roomId: Long = 0
        var startTime: Long = 0
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
    }

}
