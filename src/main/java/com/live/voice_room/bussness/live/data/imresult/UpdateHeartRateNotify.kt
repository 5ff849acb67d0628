/*
 * Holds heart-rate and charm values; userId is a nullable list of ids.
 */
package com.live.voice_room.bussness.live.data.imresult

class UpdateHeartRateNotify {
    var heartRate = 0
    var charmNum = 0
    var heartRateLastUpdateTime: Long = 0L
    var roomId: Long = 0
    var userId: List<Long>? = null
}
