/*
 * Records one Google Play purchase by time, order id, token and purchase id.
 */
package com.live.voice_room.bussness.pay.data.bean

class GooglePlayOrderVo {
    var time: Long = 0
    var orderId : String = ""
    var purchaseToken : String = ""
    var purchaseId : String = ""
}
