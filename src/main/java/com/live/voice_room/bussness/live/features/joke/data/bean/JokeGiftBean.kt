/*
 * Holds one gift offered by the prank feature, in the form fastjson reads and writes. prankType
 * decides its kind: 1 is a prank gift, 2 is a save gift. Any other value makes both isJokeGift and
 * isSaveGift false. isSelect, giftNumber and the two kind checks are marked serialize = false, so
 * they stay out of JSON output.
 */
package com.live.voice_room.bussness.live.features.joke.data.bean

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class JokeGiftBean : Serializable {
    var animScaleRate: Float = 0f
    var animationBase: Int = 0
    var batterEffect: Int = 0
    var diamondNum: Int = 0
    var giftId: Int = 0
    var giftLableId: Int = 0
    var giftType: Int = 0
    var isvip: Int = 0
    var prankType: Int = 0 //1 是恶作剧礼物 2 是 save 礼物
    var showArea: Int = 0
    var validEndTime: Long = 0L
    var validStartTime: Long = 0L
    var wealthLevel: Int = 0
    var giftName: String = ""
    var animationUrl: String = ""
    var giftLable: String = "" // 礼物标签
    var iconUrl: String = ""
    var animationCode: String = ""
    @JSONField(serialize = false)
    var isSelect: Boolean = false
    @JSONField(serialize = false)
    var giftNumber: Int = 1

    @JSONField(serialize = false)
    fun isJokeGift(): Boolean {
        return prankType == 1
    }

    @JSONField(serialize = false)
    fun isSaveGift(): Boolean {
        return prankType == 2
    }
}
