/*
 * Holds one VIP offer, Serializable: price, currency symbol, duration in months and a hot mark.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

import java.io.Serializable

class VipVo:Serializable {
    var id: Long = 0L //id
    var moneyTotal: Double = 0.0 //金额
    var moneyCurrency: String = ""  //货币符号(¥ ₲ $)
    var durationNum: Long = 0 //开通时长（月）
    var hotMark: Int = 0
}
