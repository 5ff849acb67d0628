/*
 * A data class carrying one isOpen flag, false unless set.
 */
package com.live.voice_room.bussness.live.data.bean

data class MysteryManStatusVo(
    var isOpen: Boolean = false
)
