/*
 * Chat permission check result: ban flag read from isBan, plus verification.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.alibaba.fastjson.annotation.JSONField

class CheckChatEnableResult {
    @JSONField(name = "isBan")
    var ban = 0
    var verification = 1
}
