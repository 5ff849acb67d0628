/*
 * Carries addDiaNum for a room together with the affected user ids.
 */
package com.live.voice_room.bussness.live.data.imresult

class VoiceRoomEarningMsgVo {
    var addDiaNum: Int = 0
    var roomId: Long = 0
    var userId: MutableList<Long> = mutableListOf()
}
