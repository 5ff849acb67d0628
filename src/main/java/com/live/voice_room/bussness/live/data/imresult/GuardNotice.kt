/*
 * Notice tying a user to anchorUserId in a room. It carries the noble type, style and expiry along
 * with the anchor's heart rate and charm. It also holds a heartbeat-process snapshot typed by
 * LiveRoomInfo.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo

class GuardNotice {

    /**
     * 是否管理员
     */
    private var isManager=0
    var icon:String?=null
    var nobleConfig: NobleConfig? = null

    var roomId: Long = 0
    var userId: Long = 0
    var nobleType = 0
    var expireTime: Long = 0
    var anchorUserId: Long = 0
    var deadlineDuration = 0

    /**
     * 主播心率
     */
    var anchorHeartRate = 0

    /**
     * 主播魅力值
     */
    var anchorCharmNum = 0

    /**
     * 心动值过程
     */
    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null

    /**
     * 勋章动画缩放比例，默认1.79
     */
    var medalAnimScaleRate = 1.79f

    /**
     * 用户信息
     */
    var userInfo: UserInfo? = null

    fun isManager(): Int {
        return isManager
    }

    fun setManager(isManager: Int) {
        this.isManager = isManager
    }

    /**
     * Repeats the follower fields of AttentionAnchorNotice.UserInfo but has no medal or red-name
     * check.
     */
    class UserInfo {
        /**
         * 用户自身信息
         */

        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var charmLevel = 0
        var wealthLevel = 0
        var platformLevel = 0
    }
}
