/*
 * Holds three pull-stream addresses in rtmp, flv and hls form. Each is an empty string until it is
 * set.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField

class PullUrlResult {
    /**
     * rtmp 拉流地址
     */
    var rtmpPullStreamUrl: String = ""

    /**
     * flv 拉流地址
     */
    var flvPullStreamUrl: String = ""

    /**
     * hls 拉流地址
     */
    var hlsPullStreamUrl: String = ""

    /**
     * Left out of fastjson output, and always returns the rtmp address.
     */
    @get:JSONField(serialize = false)
    val pullStreamUrl: String
        get() = rtmpPullStreamUrl
}
