/*
 * Carries two nullable ranking lists, one for anchors and one for PK. The nested entry type is
 * also Serializable, so the whole object can go through Java serialization.
 */
package com.live.voice_room.bussness.live.data.bean

import java.io.Serializable

class PkTop3InfoVo : Serializable {
    var roomRanks: List<PkTopUserInfoVo>? = null // 主播排行
    var pkRoomRanks: List<PkTopUserInfoVo>? = null //pk排行

    class PkTopUserInfoVo : Serializable {
        var userId: Long = 0L
        var diamondTotal = 0
        var numId: Long = 0L
        var nickname:String = ""
        var headimgUrl: String = ""
        var roomId: Long = 0L

        /**
         * 是否需要隐藏
         */
        var mysteryFlag = 1

        constructor()
    }
}
