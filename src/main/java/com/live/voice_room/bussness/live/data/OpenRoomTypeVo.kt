/*
 * Holds a room's access mode, charging mode and their settings. copyData returns a second instance
 * whose scalar fields can change on their own, while the companion supplies the mode codes and the
 * default minute lengths.
 */
package com.live.voice_room.bussness.live.data

import com.live.voice_room.BuildConfig

/**房间开播类型保存数据*/
class OpenRoomTypeVo {

    var roomMode = 1 // 房间开播类型 1:公开,2:有密码

    var paymentMode = 0 // 房间计费模式 0：免费  付费（1：门票   2：计时）

    //门票
    var ticketPrice: Long = 0L // 钻石

    var password = "" // 房间密码

    //计时
    var deductTime = defTimeModeData15 // 默认15分钟，单位分钟

    //会员
    var freeUserKey: Long = 0L // 会员id

    var freeFriendList: MutableList<Long> = arrayListOf() // 会员朋友列表

    //数据拷贝方法
    fun copyData(): OpenRoomTypeVo {
        // A new instance first takes deductTime from the companion default, 5 in debug builds or
        // 15 otherwise, and the next lines then overwrite it.
        val newData = OpenRoomTypeVo()
        newData.roomMode = this.roomMode
        newData.paymentMode = this.paymentMode
        newData.ticketPrice = this.ticketPrice
        newData.password = this.password
        newData.deductTime = this.deductTime
        newData.freeUserKey = this.freeUserKey
        // The list is shared, not copied, so a friend added through either instance shows up in
        // both.
        newData.freeFriendList = this.freeFriendList
        return newData
    }


    override fun toString(): String {
        return "OpenRoomTypeVo(roomMode=$roomMode, paymentMode=$paymentMode, ticketPrice=$ticketPrice, password='$password', deductTime=$deductTime, freeUserKey=$freeUserKey, freeFriendList=$freeFriendList)"
    }

    companion object {

        const val ROOM_TYPE_OPEN = 1 // 公开房间

        const val ROOM_TYPE_PSD = 2 // 密码房间

        const val CHARGE_MODE_FREE = 0 // 免费

        const val CHARGE_MODE_TICKETS = 1 // 门票

        const val CHARGE_MODE_TIME = 2 // 计时

        const val maxDiamond = 520000L // 门票钻石额度上限

        //计时模式
        var defTimeModeData15 = if (BuildConfig.DEBUG) 5 else 15

        //计时模式
        var defTimeModeData30 = if (BuildConfig.DEBUG) 10 else 30

    }

}
