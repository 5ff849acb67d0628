package com.live.voice_room.bussness.chat.data.bean

import com.live.voice_room.bussness.live.data.bean.Expression
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

/**
 * Room emoji message, sent as a group custom message (userType 4) and posted on EventBus to the
 * seat grid and the public screen.
 */
class EmojiBean {
    /**
     * Emoji kind index (type - 1): 1 is the all-seats prop, 2 dice, 3 luck machine.
     */
    var notify: Int = 0
    var seat: Seat = Seat()
    var userMedal: Medal? = null
    var userId: Long = 0
    var userType: Int = 0
    var sendUserId: Long = 0
    var nickname: String = ""
    var platformLevel: Int = 0
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var sex: Int = 0
    var headimgUrl: String = ""
    var ownIcon: Int = 0
    var emoji: Expression = Expression()

    class Seat {
        /**
         * Dice face or luck machine value.
         */
        var resultPoit: Int = 0
        var startIndex: Int = 0
        var endIndex: Int = 0
    }
}
