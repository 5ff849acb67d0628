/*
 * Holds one public chat message that mentions other users: the sender's levels, medal, noble,
 * bubble and avatar data, plus the mentioned users in atUserList. Both derived checks are marked
 * so fastjson skips them when serializing.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import com.live.voice_room.util.UserUtil

class ChatPublicAtMessage {
    var userId = 0L
    var numId = 0L
    var sendUserId = 0L
    var nickname = ""
    var mess = ""
    var sex = 0
    var userType = 0
    var platformLevel = 0
    var wealthLevel = 0
    var charmLevel = 0
    var nobleType = 0
    var userMedal: Medal? = null

    /**
     * The JSON keys isRoomGuardian and isManager map to string fields that default to "0".
     */
    @JSONField(name = "isRoomGuardian")
    var roomGuardian = "0"
    @JSONField(name = "isManager")
    var roomManager = "0"
    var nobleConfig: NobleConfig? = null
    var bubbleInfo: BubbleInfo? = null
    var headimgInfo: HeadimgInfo? = null
    var atUserList: List<ChatAtMessage.ReceiverUser>? = null

    var headimgUrl = ""

    /**
     * 非空表示为红名用户
     */
    var redNameIcon = ""


    /**
     * Renamed JVM getter so this property does not clash with isRedName(); true whenever
     * redNameIcon is non-empty.
     */
    @get:JvmName("isRedNameValue") val isRedName: Boolean get() = isRedName()
    @JSONField(serialize = false)
    fun isRedName(): Boolean = redNameIcon.isNotEmpty()

    /**
     * Compares against the logged-in user's id from UserUtil on each call.
     */
    @JSONField(serialize = false)
    fun isSend(): Boolean = sendUserId == UserUtil.getUserId()
}
