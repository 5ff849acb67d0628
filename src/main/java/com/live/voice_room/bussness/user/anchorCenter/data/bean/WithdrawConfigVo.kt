/*
 * Holds withdrawal settings: an open flag, bank card, USD rate and withdrawable diamonds.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

class WithdrawConfigVo {
    var cashOpen: Int = 0
    var info: BankCardVo? = null
    var usdToDIArate: Long = 0 //钻石与美元汇率
    var withdrawableOverDiamond: Long = 0
}
