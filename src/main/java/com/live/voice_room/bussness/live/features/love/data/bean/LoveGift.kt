/*
 * Plain data holder for one gift: every property is mutable and starts at zero, 0.0 or an empty
 * string, with no logic.
 */
package com.live.voice_room.bussness.live.features.love.data.bean

class LoveGift{
    var giftId = 0
    var giftName = ""
    var giftDiamondNum = 0
    var giftIconUrl = ""
    var status = 0
    var showType = 0
    var chanceRate = 0.0
    var everyUseDia = 0
    var cumulationCourage = 0
    var fullCourage = 0
    var activityConfigId = 0
}
