/*
 * Wraps an optional NobleInfo (user, noble type, expiry) with the notice's time, type code and
 * message text.
 */
package com.live.voice_room.bussness.chat.data.bean.notice

/**
 * 贵族通知
 */
class NobleNotice {

    class NobleInfo {
        var expireTime: Long = 0
        var nobleType: Int = 0
        var userId: Long = 0
    }

    var msgTime: Long = 0
    var nobleInfo: NobleInfo? = null
    var type: Int = 0
    var mess: String = ""

}
