package com.live.voice_room.bussness.live.features.koi.data.im

/**
 * Carries the same multiplier, minLucky, maxLucky and overDuration fields as KoiConfig, plus an
 * end time and room.
 */
class KoiMultipleNotice {
    /**
     * scene:              int
     * multiplierEndTime:  long
     * multiplier:
     * minLucky:
     * maxLucky:
     * overDuration:
     * roomId:
     */

    var scene = 0
    var multiplierEndTime: Long = 0
    var multiplier = 0
    var minLucky = 0
    var maxLucky = 0
    var overDuration = 0
    var roomId: Long = 0

}
