/*
 * Holds the result of one lottery draw: the updated lucky values, the diamond balance, and the
 * gifts won.
 */
package com.live.voice_room.bussness.live.features.koi.data.bean

class KoiLottery {
    /**
     * nowLucky : 0
     * diamondAalance : 200
     * maxLucky : 999999
     * multiplier : 1048578
     * winDiamondWorth : 0
     * minLucky : 200000
     * luckyMultiplier : 10
     */
    var nowLucky = 0
    /**
     * The only Long here; it is declared Long even though the sample value is 200.
     */
    var diamondAalance: Long = 0
    var maxLucky = 0
    var multiplier = 0
    var winDiamondWorth = 0
    var minLucky = 0
    var luckyMultiplier = 0
    /**
     * Stays null when no win list is assigned.
     */
    var winRecord: MutableList<WinGift>? = null

    class WinGift {
        /**
         * giftId : 280
         * giftName : 测试物品255
         * giftNum : 3
         * diamondNum : 500
         * bigGift :   //礼物是否为大奖
         * giftIcon :
         */
        var giftId = 0
        var giftName = ""
        var giftNum = 0
        var diamondNum = 0
        var bigGift = 0
        var giftIcon = ""
    }
}
