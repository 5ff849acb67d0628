/*
 * Pairs a play state with a square id, which defaults to empty.
 */
package com.live.voice_room.bussness.square.data.bean

data class VoiceStateVo(
        var playState: Int, var squareId: String = "")
