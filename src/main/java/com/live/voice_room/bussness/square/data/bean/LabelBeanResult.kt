/*
 * Wraps the label list returned by the label request; result may be null.
 */
package com.live.voice_room.bussness.square.data.bean

class LabelBeanResult {
    var result: List<LabelBean>? = null
}
