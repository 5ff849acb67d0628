package com.live.voice_room.bussness.live.features.packet.data

/**
 * Red packet settings from 'redPacket/get/config'.
 */
class PacketConfig {
    /**
     * Fee rate taken on a packet's value, 0 when free.
     */
    var handlingFee: Double = 0.0

    /**
     * Smallest diamond packet.
     */
    var minGiveDiaNum: Long = 0
}
