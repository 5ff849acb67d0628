/*
 * Pairs a room id with a lastStartTime value; both default to zero.
 */
package com.live.voice_room.bussness.live.data.bean

class OpenLiveTimeVo {
    var roomId: Long = 0
    var lastStartTime: Long = 0
}
