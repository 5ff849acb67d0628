/*
 * Mutable record for a live room and its user; multiplier and doubly are strings, and both times
 * are longs.
 */
package com.live.voice_room.bussness.live.data.bean

class StarRankMultipleNotice {
    var liveRoomId:Long = 0
    var liveUserId:Long = 0
    var nickname:String = ""
    var multiplier:String = ""
    var doubly:String = ""
    var lastTime:Long = 0
    var endTime:Long = 0
}
