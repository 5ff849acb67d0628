/*
 * Holds one chat or notification record: message type, user id and type, notification titles,
 * time, a mark and a raw data string. isGroupMessage() compares userType with
 * ChatConstant.ChatType.groupChat.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.live.voice_room.bussness.chat.ChatConstant

/**聊天*/
class BaseChat {
    var type = 0 // 消息类型
    var userId = "0"
    var userType = 0
    var notifyTitle: String = ""
    var notifySecTitle: String = ""
    var data: String? = ""
    var notifySameMark: String? = ""
    var notifyTime: Long = 0

    // userType 为 2 表示群消息
    @get:JvmName("isGroupMessageValue") val isGroupMessage: Boolean get() = isGroupMessage()
    fun isGroupMessage():Boolean{
        return userType == ChatConstant.ChatType.groupChat
    }
}
