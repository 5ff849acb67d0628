/*
 * Maps the JSON field isBan onto banned, which defaults to 0.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean

import com.alibaba.fastjson.annotation.JSONField

class CheckBannedVo {
    @JSONField(name = "isBan")
    var banned: Int = 0
}
