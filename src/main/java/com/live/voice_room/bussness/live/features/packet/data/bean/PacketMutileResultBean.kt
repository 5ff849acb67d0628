/*
 * Holds one page of opened packets plus the overall count.
 */
package com.live.voice_room.bussness.live.features.packet.data.bean

class PacketMutileResultBean {

    var result: List<PacketOneResultBean>? = null
    var totalCount: Int = 0

}
