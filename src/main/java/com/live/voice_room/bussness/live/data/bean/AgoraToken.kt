package com.live.voice_room.bussness.live.data.bean

import java.io.Serializable

/**
 * 视频直播 Agora Token 相关
 */
class AgoraToken : Serializable {

    // 视频token
    var swToken: String? = ""
    /**
     * No serialVersionUID is declared, so adding or renaming a field changes the computed one and
     * old serialized data won't load.
     */
    var exPentTime: Long = 0L

}
