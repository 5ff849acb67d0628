/*
 * Holds a ban applied to a user in a room. isCountBan is true only when bannedType is 2.
 */
package com.live.voice_room.bussness.live.data.bean

class LiveBanIM {
    var userId: Long = 0  //	被禁用户id
    var roomId: Long = 0
    var bannedType: Int? = 1//被禁类型: 1 - 永久禁， 2 - 限时禁
    @get:JvmName("isCountBanValue") val isCountBan: Boolean get() = isCountBan()
    /**
     * A null bannedType compares unequal to 2, so it reads as not time-limited.
     */
    fun isCountBan(): Boolean = bannedType?.toInt() == 2  //是否是限时禁
}
