/*
 * Combines the preset USDT recharge options with the custom-recharge limits. Both are null until
 * set.
 */
package com.live.voice_room.bussness.pay.data.bean

class RechargeUsdtVo {
    /** USDT充值金额列表 **/
    var rateList: List<RechargeBean>? = null
    /** 自定义充值选项 **/
    var customInfo: CustomInfoVo? = null
}
