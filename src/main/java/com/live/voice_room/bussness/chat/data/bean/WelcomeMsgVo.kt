/*
 * Welcome text paired with anchor info; reading liveUserInfo before it is set throws.
 */
package com.live.voice_room.bussness.chat.data.bean

import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo

class WelcomeMsgVo {
    var welcomeMsg = ""
    lateinit var liveUserInfo: LiveAnchorInfo
}
