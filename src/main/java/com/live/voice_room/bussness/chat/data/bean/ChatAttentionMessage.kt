/*
 * Holds the fields of a follow message: user and sender ids, profile levels, sex, avatar URL and
 * text, all defaulting to zero or empty.
 */
package com.live.voice_room.bussness.chat.data.bean

/**
 * 关注
 */
class ChatAttentionMessage {
    var userId: Long = 0
    var userType: Int = 0
    var sendUserId: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var platformLevel: Int = 0
    var wealthLevel = 0
    var charmLevel = 0
    var sex: Int = 0
    var headimgUrl: String = ""
    var mess: String = ""
}
