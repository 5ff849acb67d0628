/*
 * Mutable holder for a lucky goddess notice, giving the room, host, winner, result and game timing
 * in one object.
 */
package com.live.voice_room.bussness.live.data.imresult

class LuckyGoddessComeVo {
    var liveRoomId = 0L
    var liveUserId = 0L
    var userId = 0L
    var userName = ""
    var userIcon = ""
    var resultName = ""
    var resultIcon = ""
    var resultType = ""
    var liveUserIcon = ""
    var liveUserName = ""
    var goddessId = 0L

    /**
     * These two counts are strings, unlike the Int and Long counts elsewhere, so callers must
     * parse them before doing any arithmetic.
     */
    var resultDiamondsNum = ""
    var resultNum = ""
    var winningType = 0
    var bigPrize = 0
    var gameEndTime = 0L
    var gameStartTime = 0L
    var bettingLength = 0L
    var firstTimeLength = 0L
    var secondTimeLength = 0L
    var noticeType = 0
    var noticeContent = ""
}
