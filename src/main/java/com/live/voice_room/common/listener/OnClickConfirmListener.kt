/*
 * Callback that hands a confirm action's results over as an array of nullable values.
 */
package com.live.voice_room.common.listener

interface OnClickConfirmListener {
    fun onConfirm(obj: Array<Any?>)
}
