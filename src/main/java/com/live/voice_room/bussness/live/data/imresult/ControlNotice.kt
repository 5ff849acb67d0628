/*
 * Identifies a user within one room for a control notice, along with display details and levels.
 */
package com.live.voice_room.bussness.live.data.imresult

class ControlNotice {
    var userId = 0L
    var nickname = ""
    var headimgUrl = ""
    var wealthLevel = 0
    var charmLevel = 0
    var platformLevel = 0
    var roomId = 0L
    var numId = 0L
}
