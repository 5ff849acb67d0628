/*
 * Wraps an optional nested OfficialNotive (title, content, cover and link URLs) with the notice's
 * time, type code, message text and face image.
 */
package com.live.voice_room.bussness.chat.data.bean.notice

/**
 * 官方消息通知
 */
class OfficialNotice {

    class OfficialNotive {
        var title: String = ""
        var content: String = ""
        var coverUrl: String = ""
        var linkUrl: String = ""
    }

    var msgTime: Long = 0
    var officialNotive: OfficialNotive? = null
    var type: Int = 0
    var mess: String = ""
    var faceImg: String = ""
}
