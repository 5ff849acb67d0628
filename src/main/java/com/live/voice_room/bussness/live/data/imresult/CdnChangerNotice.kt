/*
 * Notice of a CDN switch for a room. It gives the new cdnType, pull URLs in RTMP, FLV and HLS
 * formats, and the push URL.
 */
package com.live.voice_room.bussness.live.data.imresult

/**
 * Cdn链路切换通知
 */
class CdnChangerNotice {
    /**
     * cdn类型
     */
    var cdnType = 0
    var roomId: Long = 0
    var userId: Long = 0
    /**
     * 拉流url(RTMP格式)
     */
    var rtmpPullStreamUrl = ""
    /**
     * 拉流url(FLV格式)
     */
    var flvPullStreamUrl = ""
    /**
     * 拉流url(HLS格式)
     */
    var hlsPullStreamUrl = ""
    /**
     * 推流流地址
     */
    var pushStreamUrl = ""

}
