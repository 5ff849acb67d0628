/*
 * Room message that carries a list of per-user voice volumes, one VolumeBean per user.
 */
package com.live.voice_room.bussness.chat.data.bean

class LiveVolumeChatMessage {
    var userId = 0L
    var numId = 0L
    var sendUserId = 0L

    var userType = 0
    var voiceArr: List<VolumeBean>? = null
    class VolumeBean {
        var userId = 0L
        var userNumId = 0L
        var voiceVolume = 0
    }
}
