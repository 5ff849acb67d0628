/*
 * Carries an anchor-list update for a room and user with profile images and paimai duration;
 * paimaiAnchorCount defaults to -1 rather than 0.
 */
package com.live.voice_room.bussness.chat.data.bean.video_wheat

/**
 * 主播列表更新通知
 */
class UpdateAnchorListNotice {

    var numId: Long = 0
    var roomId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
    var coverImg: String = ""
    var userId: Long = 0
    var paimaiDuration: Int = 0
    var paimaiAnchorCount: Int = -1
}
