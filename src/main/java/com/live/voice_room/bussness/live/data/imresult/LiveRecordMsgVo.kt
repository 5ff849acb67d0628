/*
 * Maps the JSON key isSupportScreen onto supportScreen, which starts at 1.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.alibaba.fastjson.annotation.JSONField

class LiveRecordMsgVo {
    @JSONField(name = "isSupportScreen")
    var supportScreen = 1
}
