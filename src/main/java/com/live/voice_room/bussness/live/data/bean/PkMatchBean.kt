/*
 * Holds a match wait time, two nullable AgoraTokens and a target room id string.
 */
package com.live.voice_room.bussness.live.data.bean

class PkMatchBean {
    /**
     * pk匹配API接口主播请求返回结构
     */

    //等待时间
    var waitTime = 0
    var srcToken: AgoraToken? = null

    var descToken: AgoraToken? = null
    var targetRoomId: String? = ""

}
