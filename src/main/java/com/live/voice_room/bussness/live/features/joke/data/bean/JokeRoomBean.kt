/*
 * Carries one user's profile fields and an optional prank list. isFold is local fold state that is
 * kept out of serialized output.
 */
package com.live.voice_room.bussness.live.features.joke.data.bean

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

/**
 * 看恶作剧的房间
 */
class JokeRoomBean : Serializable {
    var userId: Long = 0
    var headimgUrl: String = ""
    var nickname: String = ""
    /**
     * Null until it is set, so readers must handle a missing list.
     */
    var prankList: List<JokeItemBean>? = null
    @JSONField(serialize = false)
    var isFold: Boolean = false
}
