/*
 * Message payload that names a sender, room and wealth level, with its text in content.
 */
package com.live.voice_room.bussness.chat.data.bean

class ThousandMsgVo {
    var userId = 0L
    var numId = 0L
    var roomId = 0L
    var wealthLevel = 0
    var nickname = ""
    var content = ""
}
