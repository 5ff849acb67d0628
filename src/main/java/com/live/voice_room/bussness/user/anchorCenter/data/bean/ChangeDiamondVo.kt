/*
 * Carries a user's diamond balance before conversion and the withdrawable remainder after it.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

class ChangeDiamondVo {
    var userId: Long = 0L  // 用户ID
    var diamondBalance: Long = 0L  // 转换前钻石余额
    var withdrawableOverDiamond: String =  "0"  // 转换后剩余可提现钻石数
}
