/*
 * One friend list entry filled by fastjson; isShare is a local selection flag that is excluded
 * from serialization, so it never goes back to the server.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * 好友列表项
 */
class FriendBean {
    var age = 0
    var headimgUrl = ""

    /**
     * 用户ID
     */
    var userId = 0L

    /**
     * 用户 numId
     */
    var numId = 0L

    /**
     * 用户昵称
     */
    var nickname = ""

    /**
     * 性别
     */
    var sex = 0

    var isHide = false

    /**
     * 直播房间ID
     */
    var enterRoomId = 0L

    /**
     * 好友的标签
     */
    var userFollowTag = 0L

    /**
     * 拼音
     */
    var pinyins = ""

    /**
     * 是否分享
     */
    @JSONField(serialize = false)
    var isShare = false
}
