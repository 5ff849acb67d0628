/*
 * Holds room and user ids, display strings, and a levelMark starting at 1.
 */
package com.live.voice_room.bussness.live.data.imresult

class SparkleStarNotice {
    var roomId: Long = 0
    var userId: Long = 0
    var nickName: String = ""
    var headimgUrl: String = ""
    var iconFile: String = ""
    var jumpLink: String = ""
    var levelMark = 1
}
