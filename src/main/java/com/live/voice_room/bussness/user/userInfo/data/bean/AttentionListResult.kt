package com.live.voice_room.bussness.user.userInfo.data.bean

/**
 * One page of the users someone follows, or of their fans.
 */
class AttentionListResult {
    var result: List<AttentionBean> = ArrayList()

    /**
     * One followed user or fan. userFollowTag is the id of the room the user is live in, 0 when
     * not live; headimgUrl may list several images separated by ",".
     */
    class AttentionBean {
        var userId: Long = 0
        var followUserId: Long = 0
        var userFollowTag: Long = 0
        var headimgUrl: String = ""
        var nickname: String = ""
        var personalSign: String = ""
        var sex: Int = 0
        var age: Int = 0
    }
}
