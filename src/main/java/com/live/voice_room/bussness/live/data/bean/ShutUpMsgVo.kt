/*
 * Mutable record of one user in one room, with wealth and charm levels.
 */
package com.live.voice_room.bussness.live.data.bean

class ShutUpMsgVo {
    var roomId: Long = 0
    var userId: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var wealthLevel = 0
    var charmLevel = 0
}
