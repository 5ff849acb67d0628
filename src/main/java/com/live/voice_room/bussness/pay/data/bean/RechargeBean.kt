/*
 * Describes one recharge option, as listed by getRechargeList or in RechargeUsdtVo.rateList.
 */
package com.live.voice_room.bussness.pay.data.bean

class RechargeBean {
    var id:Int = 0
    var money:Double = 0.toDouble()
    var handlingFee:Double = 0.toDouble()
    var moneyCurrency:String = ""
    var diamondsBaseNum:Int = 0
    var diamondsGiveNum:Int = 0
    var rate:Double = 0.toDouble()
    var moneyTotal:Double = 0.toDouble()
    var vipDurationNum:Long = 0
}
