/*
 * Mutable holder for a win notice, with the user's details held in a nested UserInfo.
 */
package com.live.voice_room.bussness.live.data.imresult

class LoveWinNotice {
    var roomId = 0L
    /**
     * Stays null until a UserInfo is assigned, so readers must null-check it.
     */
    var userInfo: UserInfo? = null
    var giftId = 0
    var showType   = 0
    var lotteryNum = 0
    var   winNum   = 0
    var   costDiamondNum = 0
    var   winDiamondWorth   = 0
    var   giftName = ""

    class UserInfo {
        var wealthLevel = 0
        var charmLevel = 0
        var userId = 0L
        var numId=0L
        var headimgUrl = ""
        var nickname = ""
        var platformLevel = 0
    }
}
