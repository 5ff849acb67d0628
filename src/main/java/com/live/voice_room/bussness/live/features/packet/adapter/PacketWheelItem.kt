/*
 * Describes one wheel entry by display type, treasure-box kind (matched against the companion
 * constants) and time; fields a constructor omits keep type 1, treasureType 0 and time 0.
 */
package com.live.voice_room.bussness.live.features.packet.adapter

class PacketWheelItem {

    var type: Int = 1

    var treasureType: Int = 0 //宝箱类型

    var time: Long =  0L//时间

    companion object {
        const val treasureTypeTimeCount: Int = 0    //倒计时类型
        const val treasureTypeValid: Int = 1        //钥匙可打开
    }

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, treasureType: Int, time: Long) {
        this.type = type
        this.treasureType = treasureType
        this.time = time
    }

    constructor(type: Int, time: Long) {
        this.type = type
        this.time = time
    }
}
