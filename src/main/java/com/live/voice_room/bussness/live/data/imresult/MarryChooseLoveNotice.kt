package com.live.voice_room.bussness.live.data.imresult

/**
 * A user's heartbeat choice: the seat the user picked.
 */
class MarryChooseLoveNotice {
    var userId: Long = 0
    var optSeatNum: Int = 0
}
