/*
 * Holds the data for a follow-anchor button. The constructor copies the three anchor values, nulls
 * included; roomId is not a constructor parameter and starts at 0.
 */
package com.live.voice_room.bussness.live.data.imresult

/**
 * 关注主播按钮消息
 */
class AttentionAnchorButton(anchorId: Long?, anchorHeaderSrc: String?, anchorNickname: String?) {
    var roomId=0L
    var anchorId: Long? = 0L
   var anchorHeaderSrc: String? = ""
   var anchorNickname: String? = ""
    init {
        this.anchorId = anchorId
        this.anchorHeaderSrc = anchorHeaderSrc
        this.anchorNickname = anchorNickname
    }
}
