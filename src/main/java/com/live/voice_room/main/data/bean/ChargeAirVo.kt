/*
 * Holds a single user id, which stays 0 until it is set.
 */
package com.live.voice_room.main.data.bean

class ChargeAirVo {
    // 用户id
    var userId = 0L
}
