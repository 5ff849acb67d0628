/*
 * Mutable event payload holding a type code, a dialog flag and string data.
 */
package com.live.voice_room.bussness.live.data.bean

data class PropBusVo(var type: Int = 0, var isShowDialog: Boolean = false, var data: String = "")
