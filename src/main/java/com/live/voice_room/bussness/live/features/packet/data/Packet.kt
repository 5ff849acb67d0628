package com.live.voice_room.bussness.live.features.packet.data

/**
 * One backpack gift of a gift red packet, sent as JSON in 'redPacket/handsel' details.
 */
class Packet {
    var giftId: Int = 0
    var giftQuantity: Long = 0
}
