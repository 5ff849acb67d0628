/*
 * Holds a bank card record whose account reads back masked.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

class BankCardVo {
    var id: Long = 0L  // 银行卡ID
    var bankName: String = "" // 银行名称
    var cardAccount: String = ""  //银行账户
        get() {
            // Over four chars keeps the last four: 1234567890 reads as 7890.
            return if (field.length > 4) {
                field.substring(field.length - 4)
            } else field
        }  //银行账户后四位
    var bankIcon: String = "" //银行标识
}
