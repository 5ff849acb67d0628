/*
 * Holds one page of PK buddy anchors with a totalPage count; result stays null until set.
 */
package com.live.voice_room.bussness.live.data.bean

class PkBuddyAnchorListVo {
    /**
     * PK伴侣主播列表Vo
     */
    var totalPage = 0
    var result: List<PkBuddyAnchorVo>? = null


    /**
     * Each entry pairs userId with the buddy's ids, profile, sex and age.
     */
    class PkBuddyAnchorVo {
        var userId: Long = 0
        var buddyUserId: Long = 0
        var buddyNumId: Long = 0
        var buddyNickname = ""
        var id = ""
        var buddyHeadimgUrl = ""
        var buddySex = 0
        var buddyAge = 0
        var liveStatus = 0//0-休息中 1-直播中
    }
}
