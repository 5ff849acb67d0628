package com.live.voice_room.bussness.live.data.bean

/**
 * One seat of the heartbeat (marry) round as polled by the anchor.
 */
class MarryPollingResult {
    var userId: Long = 0
    var controlLianmai: Int = 0
    var optSeatNum: Int = 0
    var seatNum: Int = 0
}
