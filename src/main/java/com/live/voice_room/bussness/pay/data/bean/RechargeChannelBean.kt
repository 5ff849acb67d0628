/*
 * Describes one payment channel, with its logo, provider, sort order and a UI check flag.
 */
package com.live.voice_room.bussness.pay.data.bean

class RechargeChannelBean {
    /**
     * These hand-written accessors coexist with the property because its generated accessors are
     * renamed to idValue and idSetValue. Java callers therefore use getId() and setId().
     */
    fun getId(): Int = id
    fun setId(v: Int) { id = v }
    @get:JvmName("idValue") @set:JvmName("idSetValue")
    var id:Int = 0
    var name:String = ""
    var payLogo:String = ""
    var accessProvider:String = ""
    var accessCode:String = ""
    var seq:Int = 0//排序
    var isCheck:Boolean = false
    /**
     * These use the same renaming as id: Java sees getTransferType() and setTransferType(), and
     * the property's own accessors become transferTypeValue and transferTypeSetValue.
     */
    fun getTransferType(): Int = transferType
    fun setTransferType(v: Int) { transferType = v }
    @get:JvmName("transferTypeValue") @set:JvmName("transferTypeSetValue")
    var transferType:Int = 0 //支付类型
}
