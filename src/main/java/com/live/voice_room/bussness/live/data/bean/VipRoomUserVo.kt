/*
 * Mutable record of a room user with an id, an expiry time, a platform level and an image URL.
 */
package com.live.voice_room.bussness.live.data.bean

class VipRoomUserVo {
    var id: Long = 0 //用户贵族id
    var userId: Long = 0 //用户ID
    var expireTime: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var platformLevel: Int = 0
    var headimgUrl: String = ""
}
