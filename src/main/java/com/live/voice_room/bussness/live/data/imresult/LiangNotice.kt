/*
 * Holds two Long ids and an icon string, defaulting to 0L and empty.
 */
package com.live.voice_room.bussness.live.data.imresult

class LiangNotice {
    var numId:Long=0L
    var userId:Long=0L
    var liangTypeIcon=""
}
