package com.live.voice_room.bussness.square.data.bean

import java.io.Serializable

/**
 * A square topic label. sysLabel marks the labels set up by the platform (only those send their
 * id when publishing); check is the local selection state on the publish screen.
 */
class LabelBean : Serializable {
    var id: Int = 0
    var labelName: String = ""
    var isSysLabel: Boolean = false
    var usedNum: Int = 0
    var check: Boolean = false
}
