/*
 * Groups the integer codes and the order-creation path that the pay classes share: PayType picks
 * the channel sent with an order request and tags each PayResultEvent, and PayResultState gives
 * that event's outcome.
 */
package com.seldalia.module_common_business.pay

object PayConstant {
    /**
     * 支付类型
     */
    object PayType {
        const val Alipay = 1
        const val VChat = 2
        /**
         * paypal支付
         */
        const val Paypal = 3
    }

    /**
     * 支付结果状态
     */
    object PayResultState {
        const val success = 1
        const val failure = 2
        const val cancel = 3
    }

    /**
     * paypal h5 回调支付结果
     */
    object PaypalH5ResultState {
        /**
         * 成功
         */
        const val success = 1
        /**
         * 支付失败
         */
        const val failure = 2
        /**
         * 系统运行异常
         */
        const val sysFailure = 3
    }

    object PayApiConstan{
        const val payOrder = "app/order/createPayOrder"
    }
}
