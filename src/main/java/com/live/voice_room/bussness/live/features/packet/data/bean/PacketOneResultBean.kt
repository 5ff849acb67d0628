/*
 * Holds the outcome of opening one red packet: sender and receiver, diamond total, and gift lines
 * for gift packets.
 */
package com.live.voice_room.bussness.live.features.packet.data.bean

class PacketOneResultBean {

    var type: Int = 0     //类型;------------1;礼物 0现金
    var diamondTotalNum: Int = 0    //钻石总金额
    var details: List<PacketBean>? = null      //礼物时候的

    var id: Int = 0
    var giveUserId: Long = 0 //发送者Id
    var receiveUserId: Long = 0 //领取者Id
    var giveNickname: String = ""  //发送者的名字
    var giveHeadimgUrl: String = ""
    var giveNumId: Int = 0   //"sn": 1   房间内红包序号(自然增长且唯一)

    fun giftPacket() : Boolean {
        // Only type 1 counts as a gift packet, so 0 or any other value returns false.
        return type == 1
    }

    /**
     * As an inner class, each PacketBean needs an enclosing result instance to be created.
     */
    inner class PacketBean {
        var id: Int = 0
        var recordId: Int = 0
        var giftId: Int = 0;
        var giftName: String = "" //礼物名称
        var giftQuantity: Int = 0 //数量
        var giftIcon: String = "" //icon
    }



}
