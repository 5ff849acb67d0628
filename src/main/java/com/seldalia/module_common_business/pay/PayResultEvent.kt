package com.seldalia.module_common_business.pay

/**
 * Posted on the default EventBus. The payExtraInfo field is empty on success.
 */
data class PayResultEvent(
        var payType: Int,//支付当前方式 (见 PayConstant.PayType)
        var payResult: Int,//支付结果( 1成功 2失败 3取消)
        var payExtraInfo: String?, // 额外的支付结果信息
)
