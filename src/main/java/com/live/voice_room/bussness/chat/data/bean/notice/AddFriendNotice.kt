/*
 * Holds a friend-add notice with receiving and other user ids, a nickname and avatar URL; status
 * and operateTime default to 1, not 0.
 */
package com.live.voice_room.bussness.chat.data.bean.notice

/**
 * 加好友的通知
 */
class AddFriendNotice {

    var numId: Long = 0
    var receiveUserId: Long = 0
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var status: Int = 1
    var operateTime: Long = 1

}
