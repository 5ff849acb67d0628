package com.live.voice_room.bussness.user.anchorCenter.data.bean

/**
 * 推广员流水
 */
class PromoterRechargeVo {
        var age = 0// 年龄
        var createTimeYM: String = ""  //用户充值年月
        var headimgUrl: String = ""  //用户赠送头像
        var nickname: String = "" //用户赠送昵称
        var numId: Long = 0 //用户发送ID
        /**
         * payMoney is a Double, so sums of many payments may show binary rounding.
         */
        var payMoney: Double =//用户充值金额美元
                0.0
        var payTime: Long = 0 //用户赠送时间
        var moneyCurrency: String = "" //货币符号(¥ ₲ $)
        var sex = 0 //用户赠送性别
        var userId: Long = 0 //用户赠送用户ID

}
