/*
 * Holds a shared live room's id, type, title and cover, its anchor's id, name and image, the
 * recipient, share time, message and instruction text.
 */
package com.live.voice_room.bussness.chat.data.bean.custom

/**
 * 分享直播间自定义消息
 */
class ShareCustomMessage {

    var anchorUserId: Long = 0
    var resUserId: Long = 0
    var roomId: Long = 0
    var roomType: Int = 0
    var shareTime: Long = 0 //分享直播间的时间
    var roomTitle: String = ""
    var roomCover: String = ""
    var anchorName: String = ""
    var anchorImg: String = ""
    var shareMsg: String = ""
    var shareInstruct: String = ""

}
