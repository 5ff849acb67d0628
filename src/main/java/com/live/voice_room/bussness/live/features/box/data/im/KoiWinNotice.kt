/*
 * Mutable holder for a room's win notice. Numeric fields default to zero and strings to empty. The
 * nested gift and user records stay null until they are assigned, so readers must null-check
 * giftInfo and userInfo before using them.
 */
package com.live.voice_room.bussness.live.features.box.data.im

class KoiWinNotice {
    var roomId: Long = 0
    var scene: Int = 0
    var lotteryType: Int = 0
    var multiplier: Int = 0
    var bigGift: Int = 0
    var largeIs: Int = 0
    var giftInfo: WinGift? = null
    var userInfo: UserInfo? = null

    class UserInfo {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var platformLevel: Int = 0
        var wealthLevel: Int = 0
        var charmLevel: Int = 0
        var headimgUrl: String = ""
    }

    class WinGift {
        var giftId: Int = 0
        var giftName: String = ""
        var giftIcon: String = ""
        var giftNum: Int = 0
        var diamondNum: Int = 0
    }
}
