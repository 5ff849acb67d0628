/*
 * Carries a voice co-host seat notice. It holds the room id, seat number and maixuPersonNum, plus
 * a nested UserInfoBean profile of the user involved and an optional VoiceLianmaiBean.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean

class VoiceLianMaiNotice {
    var roomId: Long = 0
    var maixuPersonNum: Int = 0
    var userInfo: UserInfoBean? = null
    var seatNum: Int = 0
    var voiceLianmaiSimple: VoiceLianmaiBean? = null

    class UserInfoBean {
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var platformLevel: Int = 0
        var wealthLevel: Int = 0
        var charmLevel: Int = 0
        var headimgUrl: String = ""
    }

}
