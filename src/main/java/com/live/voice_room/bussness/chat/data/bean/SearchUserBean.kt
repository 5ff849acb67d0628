/*
 * User search results: a total count and a nullable list whose rows also carry friend request data
 * such as applyTime, addWording and state.
 */
package com.live.voice_room.bussness.chat.data.bean

class SearchUserBean {
    var totalCount = 0
    var result: List<UserBean>? = null

    class UserBean {
        var age = 0
        var headimgUrl = ""
        var userId = 0L
        var numId = 0L
        var nickname = ""
        var sex = 0
        var userVerifiedStatus = 0
        var applyTime = 0L
        var addWording = ""
        var state = 0
        var isShowTime = false //默认不显示时间
    }
}
