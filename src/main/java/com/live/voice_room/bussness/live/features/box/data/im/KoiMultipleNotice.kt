/*
 * Mutable holder for a room's multiplier notice; every field defaults to zero until it is
 * assigned.
 */
package com.live.voice_room.bussness.live.features.box.data.im

class KoiMultipleNotice {
    var roomId: Long = 0
    var scene: Int = 0
    var multiplier: Int = 0
    var minLucky: Int = 0
    var maxLucky: Int = 0
    var overDuration: Int = 0
    var multiplierEndTime: Long = 0
}
