package com.live.voice_room.bussness.pay.data.bean

/**
 * Reply for an order status look-up: orderStatus 0 = unpaid, 1 = paid, 2 = failed.
 */
class OrderResult {
    var orderStatus: Int = 0
}
