/*
 * Carries an event code, one of the companion constants, with a string payload.
 */
package com.live.voice_room.bussness.live.data.bean

class EventBusVo {

    companion object {

        const val LIVE_DELAY_TIME = 10001 //追加时长

        const val SHOW_UN_BACK_LOGIN_DIALOG = 10002 //显示UnBackLoginDialog

        const val DISMISS_LOGIN_DIALOG = 10003 //关闭登录弹窗


    }

    /**
     * The default of 0 matches none of the codes.
     */
    var type = 0
    var data = ""
}
