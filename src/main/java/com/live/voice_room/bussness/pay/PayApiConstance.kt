/*
 * Holds the relative endpoint paths for payment requests. They cover the order lookup, the
 * recharge country, rate, channel and USDT lists, the keyword lookup and its usage logging, the
 * check for users without channel data, and the Huawei pay check.
 */
package com.live.voice_room.bussness.pay

object PayApiConstance {
    const val rechargeOrder: String = "app/order/seeThePayOrder"

    /**
     * 获取充值中心列表
     */
    const val rechargeCountryList: String = "sys/pay/country/list"

    /**
     * 获取充值中心 信息列表
     */
    const val rechargeList: String = "recharge/rate/list"

    /**
     * 根据国家总ID获取该地区的支付列表
     */
    const val rechargeChannelList: String = "sys/pay/type/list"

    /**
     * 充值中心 USDT汇率信息
     */
    const val rechargeUSDTInfo: String = "recharge/rate/new/info"


    //沒有數據的支付方式檢測
    const val checkOnlyStorePay: String = "sys/pay/find/user"

    //獲取填寫關鍵字相關的列表
    const val rechargeGetChannelKey: String = "sys/pay/list/keyword"

    //增加關鍵字使用記錄
    const val rechargeAddChannel: String = "sys/pay/add/user"

    //华为支付检测
    const val huaweiPayOrder: String = "notify/pay/huawei/huaweiPayDeduct"
}
