/*
 * Holds the limits for a custom recharge amount. Every field defaults to zero.
 */
package com.live.voice_room.bussness.pay.data.bean

class CustomInfoVo {
    /** 钻石自定义充值基数 **/
    var diamondsBaseNum: Int = 0
    /** 最小自定义充值人民币数量 **/
    var minPayAmount: Double = 0.0
    /** 最大自定义充值人民币数量 **/
    var maxPayAmount: Double = 0.0
}
