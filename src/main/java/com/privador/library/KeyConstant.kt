/*
 * Holds shared string keys and integer codes as compile-time constants in a companion object, so
 * callers read them as KeyConstant.NAME without creating an instance. Because they are const,
 * Kotlin callers get the values inlined when compiled.
 */
package com.privador.library

class KeyConstant {
    companion object {
        /**
         * Each key_ value differs from the others, so two of these keys never clash when stored
         * side by side.
         */
        const val ID = "key_id"
        const val TYPE = "key_type"
        const val DATA = "key_data"
        const val TEXT = "key_text"
        const val BOOLEAN = "key_boolean"
        const val URI = "key_uri"
        const val POSITION = "key_position"
        const val EXT = "key_ext"
        const val DATA_TYPE = "key_data_type"

        const val LIVE_DATA_STRING = "live_data_string"
        const val LIVE_DATA_INT = "live_data_int"

        /**
         * The codes 1111 to 1119 each appear exactly once, so matching on a value picks a single
         * name; 1118 is declared after 1119.
         */
        const val OPEN_RECHARGE = 1111
        const val OPEN_LIVE_ROOM = 1112
        const val OPEN_USER_CENTER = 1113
        const val SHOW_LOGIN_DIALOG = 1114
        const val SHOW_OPEN_LOGIN = 1115
        const val OPEN_ONLY_RECHARGE = 1116
        const val OPEN_VIDEO_HOME_PAGE = 1117
        const val OPEN_LIVE_ROOM_TYPE = 1119
        const val HIDE_HOME_SIGN_VIEW =1118

        /**
         * Each of these values equals its constant's name.
         */
        const val jpush_userId = "jpush_userId" //跳进直播间 用户编号
        const val jpush_h5url = "jpush_h5url" //跳进直播间 H5 连接
        const val jpush_roomId = "jpush_roomId" //跳进直播间 直播间编号
        const val jpush_nickName = "jpush_nickName" //跳进直播间 昵称
        const val SQUARE_VOICE_STOP = "square_voice_stop" //退出直播间 停止语音广场

        const val to_recharge_masonry = "to_recharge_masonry_new_activity" //充值 有礼

        const val ANCHOR_EARNING_MSG = "anchorEarningMsg"
        const val VOICE_ROOM_EARNING_MSG = "voiceRoomEarningMsg"

        const val VIDEO_ROOM_ID_SHOW = "videoRoomIdShow"
        const val LUCKY_BLUR_SHOW = "luckyBlurShow"

        const val TRANSFER_TYPE = "transferType"

        const val JS_INTERFACE = "js_interface"

        const val LINK_URL = "linkUrl"

        const val HIDE_LUCKY_EARNING = "hideLuckyEarning"
    }
}
