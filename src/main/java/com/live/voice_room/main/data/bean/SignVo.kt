/*
 * Holds sign-related values, each with a default until it is filled in.
 */
package com.live.voice_room.main.data.bean

class SignVo {
    var transferType = 1
    var diamondFun = 0
    var hasGet = 0
    var userId = 0L
    var taskId = ""
    var linkUrl: String = ""

}
