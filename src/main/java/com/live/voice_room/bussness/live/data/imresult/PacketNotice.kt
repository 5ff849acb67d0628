/*
 * Holds a room id, two packet counts, display text and icon, and optional giver and receiver user
 * records.
 */
package com.live.voice_room.bussness.live.data.imresult

class PacketNotice {
    var roomId: Long = 0
    var giftRedPacketNum = 0
    var diamondRedPacketNum = 0
    var copywriting: String = ""
    var redIcon: String = ""
    var giveUserInfo: UserInfoBean? = null
    var receiveUserInfo: UserInfoBean? = null

    /**
     * Both giveUserInfo and receiveUserInfo use this type, and its level fields default to 0.
     */
    class UserInfoBean {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var platformLevel = 0
        var wealthLevel = 0
        var charmLevel = 0
        var headimgUrl: String = ""
    }
}
