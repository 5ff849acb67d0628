/*
 * Pairs a local order id with a product id. Both start empty.
 */
package com.live.voice_room.bussness.pay.data.bean

class HuaweiPrePayOrderInfo {
    var orderId: String = "" //本地订单id
    var productId: String = "" //商品Id
}
