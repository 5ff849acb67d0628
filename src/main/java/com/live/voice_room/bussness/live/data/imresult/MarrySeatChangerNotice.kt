package com.live.voice_room.bussness.live.data.imresult

/**
 * A user moved from seatNum to upSeatNum (IM 577 and 'lianmai/heartbeat/seat/replace').
 */
class MarrySeatChangerNotice {
    var userId: Long = 0
    var seatNum: Int = 0
    var upSeatNum: Int = 0
}
