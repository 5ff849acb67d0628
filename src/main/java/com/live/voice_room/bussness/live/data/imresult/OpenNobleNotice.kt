/*
 * Holds room and user ids, expiry, two type codes, an optional NobleConfig and an optional nested
 * user record.
 */
package com.live.voice_room.bussness.live.data.imresult

class OpenNobleNotice {
    var roomId: Long = 0
    var userId: Long = 0
    var expireTime: Long = 0
    var nobleOpenType: Long = 0
    var nobleType: Int = 0
    var nobleConfig: NobleConfig? = null
    var userInfo: UserInfoBean? = null

    /**
     * This is a separate type from PacketNotice.UserInfoBean despite the shared name.
     */
    class UserInfoBean {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var diamondAalance: Long = 0
    }
}
