/*
 * Payload posted on the js_interface bus: action code, id, room type.
 */
package com.privador.library.ui.common.web

data class JsDataVo(
    var mType: Int = 0,
    var roomId: Long = 0,
    var roomType: Int = 1,// 跳转房间的类型
)
