/*
 * Carries a chat message that mentions other users. It holds the sender's profile, levels, noble,
 * medal and bubble data, the text, and atUserList. fastjson maps the JSON keys isRoomGuardian and
 * isManager onto roomGuardian and roomManager, which hold "1" or "0". The two check methods are
 * marked serialize = false so they add no fields when the message is written out.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.live.data.imresult.NobleConfig
import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import com.live.voice_room.util.UserUtil

class ChatAtMessage {
    var sendUserId: Long = 0
    var userId: Long =0
    var nickname: String = ""
    var platformLevel: Int = 0
    var wealthLevel = 0
    var charmLevel = 0
    var sex: Int = 0
    var headimgUrl: String = ""
    var userType: Int = 0
    var nobleType = 0
    var numId: Long = 0
    var headimgInfo: HeadimgInfo? = null
    var userMedal: Medal? = null
    var nobleConfig: NobleConfig? = null
    var mess: String = ""
    var atUserList: List<ReceiverUser>? = null

    @JSONField(name = "isRoomGuardian")
    var roomGuardian = "0" //是否房间守护，1是，0否
    @JSONField(name = "isManager")
    var roomManager = "0" //是否房间管理，1是，0否
    var redNameIcon: String = "" //红名icon
    var bubbleInfo: BubbleInfo? = null

    /**
     * One mentioned user: id, display name and red-name flag.
     */
    class ReceiverUser {
        var atUserID: Long = 0
        var atUserName: String = ""
        var isRedName: Boolean = false
    }

    @JSONField(serialize = false)
    fun isRedName(): Boolean {
        // Any non-empty redNameIcon counts as a red name; the default "" gives false.
        return !redNameIcon.isNullOrEmpty()
    }

    /**
     * True only when sendUserId equals UserUtil.getUserId(). JvmName avoids a getter clash with
     * isSend().
     */
    @get:JvmName("isSendValue") val isSend: Boolean get() = isSend()
    @JSONField(serialize = false)
    fun isSend(): Boolean {
        return sendUserId == UserUtil.getUserId()
    }
}
