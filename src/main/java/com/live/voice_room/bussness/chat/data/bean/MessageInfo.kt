package com.live.voice_room.bussness.chat.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.live.voice_room.bussness.chat.ChatConstant
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * One row of a one-to-one chat, built from a V2TIMMessage by MessageInfoUtil.
 * msgType: 0 text, 32 image, 48 voice, 128 custom; status: 1 sending, 2 sent, 3 failed.
 */
class MessageInfo : MultiItemEntity {
    lateinit var timMessage: V2TIMMessage
    var msgType: Int = MSG_TYPE_TEXT
    var isSelf: Boolean = false
    var fromUser: String = ""

    /**
     * Local file of an image or voice message.
     */
    var dataPath: String? = null
    var imgWidth: Int = 0
    var imgHeight: Int = 0

    /**
     * Seconds, as the IM timestamp.
     */
    var msgTime: Long = 0

    /**
     * The text of a text message, or a short label for the other kinds.
     */
    var extra: Any? = null
    var showTime: Boolean = false
    val isShowTime: Boolean
        get() = showTime

    /**
     * For a received voice message: 0 not played yet, 1 played.
     */
    var customInt: Int = 0
    var status: Int = STATUS_SENDING

    /**
     * c_type of a custom message (1001 room share, 1002 gift).
     */
    var customMsgType: Int = 0

    override val itemType: Int
        get() = when (msgType) {
            MSG_TYPE_TEXT, MSG_TYPE_IMAGE, MSG_TYPE_AUDIO -> msgType
            MSG_TYPE_CUSTOM -> when (customMsgType) {
                ChatConstant.ChatCustomMessageType.shareLiveRoomChat -> ITEM_TYPE_SHARE
                ChatConstant.ChatCustomMessageType.customGiftChat -> ITEM_TYPE_GIFT
                else -> ChatConstant.ChatCustomMessageType.unKnownRoomChat
            }
            else -> ChatConstant.ChatCustomMessageType.unKnownRoomChat
        }

    companion object {
        const val MSG_TYPE_TEXT = 0
        const val MSG_TYPE_IMAGE = 32
        const val MSG_TYPE_AUDIO = 48
        const val MSG_TYPE_CUSTOM = 128
        const val ITEM_TYPE_SHARE = 1129
        const val ITEM_TYPE_GIFT = 1130

        const val STATUS_SENDING = 1
        const val STATUS_SEND_SUCCESS = 2
        const val STATUS_SEND_FAIL = 3
    }
}
