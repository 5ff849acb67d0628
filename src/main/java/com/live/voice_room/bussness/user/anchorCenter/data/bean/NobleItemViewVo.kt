/*
 * Holds one noble item row; hasPermission defaults to true.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

data class NobleItemViewVo(
    var hasPermission: Boolean = true,
    var name: String = "",
    var icon: Int = 0,
    var desc: String = ""
)
