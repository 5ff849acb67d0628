/*
 * Carries one chat message with its sender's profile, decorations and text. Unlike ChatAtMessage,
 * userId is a String here and there is no mention list.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

class ChatMessage {
    var sendUserId: Long = 0
    var userId: String = "0"
    var nickname: String = ""
    var platformLevel: Int = 0
    var wealthLevel = 0
    var charmLevel = 0
    var sex: Int = 0
    var headimgUrl: String = ""
    var userType: Int = 0
    var numId: Long = 0//靓号
    var headimgInfo: HeadimgInfo? = null
    var userMedal: Medal? = null
    var bubbleInfo: BubbleInfo? = null
    var nobleConfig: NobleConfig? = null
    var nobleType = 0
    var mess: String = ""

    /**
     * The JSON key isRoomGuardian is read into this field, and isManager into roomManager below,
     * each as "1" or "0".
     */
    @JSONField(name = "isRoomGuardian")
    var roomGuardian = "0" //是否房间守护，1是，0否
    @JSONField(name = "isManager")
    var roomManager = "0" //是否房间管理，1是，0否
    var redNameIcon: String = "" //红名icon

    /**
     * The property delegates to isRedName(), which is true only when redNameIcon is non-empty.
     * JvmName prevents a clash with the function, and serialize = false keeps the function out of
     * JSON output.
     */
    @get:JvmName("isRedNameValue") val isRedName: Boolean get() = isRedName()
    @JSONField(serialize = false)
    fun isRedName(): Boolean {
        return !redNameIcon.isNullOrEmpty()
    }
}
