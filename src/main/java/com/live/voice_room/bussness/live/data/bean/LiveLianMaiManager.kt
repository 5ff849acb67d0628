/*
 * Holds a room's mic-link settings: a duration limit and an on/off status code.
 */
package com.live.voice_room.bussness.live.data.bean

class LiveLianMaiManager {
    var roomId: Long = 0            /*直播间ID*/
    var lianmaiDuration: Int = 0         /*连麦时长，0时不限制*/
    var lianmaiStatus: Int = 0            /*1开启，2关闭*/
}
