/*
 * Holds the data huaweiPayDeduct sends, plus a retry count that starts at zero.
 */
package com.live.voice_room.bussness.pay.data.bean

class HuaweiPayOrderInfo {

    var requestNum: Int = 0//重试请求后台请求次数
    var orderId: String = "" //本地订单id
    var huaweiOrderId: String = "" //华为订单id
    var purchaseToken: String = "" //凭证
    var productId: String = "" //商品Id
}
