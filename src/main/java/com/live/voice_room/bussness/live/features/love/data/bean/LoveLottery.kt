/*
 * Plain data holder for one draw's result: every property is mutable and starts at zero or an
 * empty string, and nothing here computes or checks them.
 */
package com.live.voice_room.bussness.live.features.love.data.bean

class LoveLottery {
    var giftId = 0
    var winNum = 0
    var giftName = ""
    var lotteryNum = 0

    /**
     * 账户余额，砖石数量
     */
    var diamondAalance = 0

    var fullCourage = 0

    /**
     * 展示类型
     */
    var showType = 0

    /**
     * 每次抽取消耗多少钻
     */
    var costDiamondNum = 0

    /**
     * 总的累计勇气值
     */
    var cumulationCourage = 0
    var activityConfigId = 0

    /**
     * 中奖钻石，奖励
     */
    var winDiamondWorth = 0

    /**
     * 礼物icon
     */
    var giftIconUrl = ""

    /**
     * A separate count that starts at 0; no code here links it to diamondAalance or
     * winDiamondWorth.
     */
    var activitiyCoin = 0
}
