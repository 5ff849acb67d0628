package com.live.voice_room.bussness.live.features.koi.data.im

class KoiWinNotice {
    /**
     * userInfo : {"userId":1,"numId":123,"headimgUrl":"",
     * "nickname":"测试用户","wealthLevel":0,"charmLevel":0,"platformLevel":0}
     * giftInfo : {"giftId":280,"giftIcon":"",
     * "giftName":"测试物品255","giftNum":1,"diamondNum":1}
     * scene :
     * multiplier :  //放大倍数
     * largeIs :  //是否为大奖
     * lotteryType :  // 1 单抽  2 连抽
     * bigGift :
     * roomId:
     */
    var roomId: Long = 0
    /**
     * userInfo and giftInfo are null until assigned, so check both before use.
     */
    var userInfo: UserInfo? = null
    var giftInfo: WinGift? = null
    var scene = 0
    var multiplier = 0
    var largeIs = 0
    var lotteryType = 0
    var bigGift = 0

    class UserInfo {
        /**
         * userId : 1
         * numId : 123
         * headimgUrl :
         * nickname : 测试用户
         * wealthLevel : 0
         * charmLevel : 0
         * platformLevel : 0
         */
        var userId: Long = 0
        /**
         * In the sample, numId 123 differs from userId 1, so the two are separate ids.
         */
        var numId: Long = 0
        var headimgUrl = ""
        var nickname = ""
        var wealthLevel = 0
        var charmLevel = 0
        var platformLevel = 0
    }

    /**
     * This class is separate from KoiLottery.WinGift and has no bigGift. Here that flag sits on
     * the notice itself.
     */
    class WinGift {
        /**
         * giftId : 280
         * giftIcon :
         * giftName : 测试物品255
         * giftNum : 1
         * diamondNum : 1
         */
        var giftId = 0
        var giftIcon = ""
        var giftName = ""
        var giftNum = 0
        var diamondNum = 0

    }
}
