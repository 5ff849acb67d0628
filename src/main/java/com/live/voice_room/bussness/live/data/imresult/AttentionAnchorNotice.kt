/*
 * Notice sent when a user follows an anchor. It pairs the follower's UserInfo with the anchor's
 * FollowUserInfo for one room. Both nested classes carry the same id, name, avatar and level
 * fields, but only the follower side has a medal and the red-name check.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/**
 * 用户 关注主播 后台消息通知
 */
class AttentionAnchorNotice {
    /**
     * 主播 其相关信息
     */
    var followUserInfo: FollowUserInfo? = null

    /**
     * 用户 其相关信息
     */
    var userInfo: UserInfo? = null
    var roomId=0L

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
        var userMedal: Medal? = null
        @get:JvmName("isRedNameValue") val isRedName: Boolean get() = isRedName()
        /**
         * A user counts as red-named when userId and numId differ; when both are left at 0, the
         * result is false.
         */
        fun isRedName(): Boolean {
            return userId != numId
        }
    }

    class FollowUserInfo {
        /**
         * 主播 用户信息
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
