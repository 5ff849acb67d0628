/*
 * Noble-related notice carrying a level mark, the user, the room and a jump link.
 */
package com.live.voice_room.bussness.live.data.imresult

/**
 * 贵族相关消息
 */
class GrandNotice {
    /**
     * 等级标记
     */
    var levelMark = 0
    var userId: Long = 0
    var nickName: String = ""
    var roomId: Long = 0
    var jumpLink = ""

}
