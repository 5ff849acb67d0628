/*
 * Each build method creates an IM message through the message manager and wraps it with
 * newSelfInfo, which marks it as the user's own and as sending. The caller must move status on
 * once the send completes. The conversion methods read received or history messages and fill a row
 * according to the element type. The msgType chosen here then decides MessageInfo.itemType and so
 * which layout the list uses.
 */
package com.live.voice_room.bussness.chat.util.chat

import android.graphics.BitmapFactory
import android.net.Uri
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage

/**
 * Turns IM messages into chat rows and builds the messages the chat page sends.
 */
object MessageInfoUtil {

    fun buildTextMessage(message: String): MessageInfo {
        // extra keeps the plain text so the row can show it before the IM layer echoes the message
        // back.
        val timMessage = V2TIMManager.getMessageManager().createTextMessage(message)
        return newSelfInfo(timMessage, MessageInfo.MSG_TYPE_TEXT).apply {
            extra = message
        }
    }

    fun buildCustomMessage(data: String): MessageInfo {
        // The custom payload is sent as UTF-8 bytes of the given string.
        val timMessage = V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray(Charsets.UTF_8))
        return newSelfInfo(timMessage, MessageInfo.MSG_TYPE_CUSTOM).apply {
            extra = "[custom]"
        }
    }

    /**
     * uri is a file uri of a local picture; its size is read without decoding the pixels.
     */
    fun buildImageMessage(uri: Uri, compressed: Boolean): MessageInfo {
        // A uri without a path yields "", which is passed to the IM call and to the bounds
        // decoding as it is.
        val path = uri.path ?: ""
        val timMessage = V2TIMManager.getMessageManager().createImageMessage(path)
        return newSelfInfo(timMessage, MessageInfo.MSG_TYPE_IMAGE).apply {
            dataPath = path
            extra = "[image]"
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile loads no pixels and fills only outWidth and
            // outHeight. On failure these are negative and are clamped to 0.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            imgWidth = options.outWidth.coerceAtLeast(0)
            imgHeight = options.outHeight.coerceAtLeast(0)
        }
    }

    /**
     * duration is in milliseconds; the IM message carries whole seconds.
     */
    fun buildAudioMessage(recordPath: String, duration: Int): MessageInfo {
        // Integer division drops the fraction: 2500 ms becomes 2 s, and anything under 1000 ms
        // becomes 0.
        val timMessage = V2TIMManager.getMessageManager().createSoundMessage(recordPath, duration / 1000)
        return newSelfInfo(timMessage, MessageInfo.MSG_TYPE_AUDIO).apply {
            dataPath = recordPath
            extra = "[voice]"
        }
    }

    private fun newSelfInfo(timMessage: V2TIMMessage, type: Int): MessageInfo {
        val info = MessageInfo()
        info.timMessage = timMessage
        info.msgType = type
        info.isSelf = true
        // With no logged-in user, fromUser is "".
        info.fromUser = V2TIMManager.getInstance().loginUser ?: ""
        // This is in seconds, to match the IM timestamp that converted rows carry.
        info.msgTime = System.currentTimeMillis() / 1000
        info.status = MessageInfo.STATUS_SENDING
        return info
    }

    /**
     * Messages of an unsupported kind are left out.
     */
    fun TIMMessages2MessageInfos(timMessages: List<V2TIMMessage>?, isGroup: Boolean): MutableList<MessageInfo> {
        val infos = mutableListOf<MessageInfo>()
        // A null list gives an empty list. Each message adds zero or one row, in input order.
        if (timMessages == null) return infos
        for (msg in timMessages) {
            infos.addAll(TIMMessage2MessageInfo(msg))
        }
        return infos
    }

    /**
     * Gives an empty list for a message of an unsupported kind, else one row.
     */
    fun TIMMessage2MessageInfo(timMessage: V2TIMMessage?): MutableList<MessageInfo> {
        val list = mutableListOf<MessageInfo>()
        if (timMessage == null) return list
        val info = MessageInfo()
        info.timMessage = timMessage
        info.isSelf = timMessage.isSelf
        // A null sender is passed on as "".
        info.fromUser = ChatUtil.reduceUserAccount(timMessage.sender ?: "")
        info.msgTime = timMessage.timestamp
        // The IM status is copied unchanged, so it relies on the same 1, 2 and 3 values as
        // MessageInfo's status constants.
        info.status = timMessage.status
        when (timMessage.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                info.msgType = MessageInfo.MSG_TYPE_TEXT
                info.extra = timMessage.textElem?.text ?: ""
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                info.msgType = MessageInfo.MSG_TYPE_CUSTOM
                info.extra = "[custom]"
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                info.msgType = MessageInfo.MSG_TYPE_IMAGE
                info.extra = "[image]"
                val imageElem = timMessage.imageElem
                // Only the user's own images whose local file still exists get a dataPath. Other
                // images keep only the size of the first entry in the image list.
                if (timMessage.isSelf && !imageElem?.path.isNullOrEmpty() && java.io.File(imageElem!!.path).exists()) {
                    info.dataPath = imageElem.path
                }
                val images = imageElem?.imageList
                if (!images.isNullOrEmpty()) {
                    info.imgWidth = images[0].width
                    info.imgHeight = images[0].height
                }
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                info.msgType = MessageInfo.MSG_TYPE_AUDIO
                info.extra = "[voice]"
                val soundElem = timMessage.soundElem
                // For any sender, a sound file present on the device gives a local path and marks
                // the message as played. A missing file leaves customInt at 0.
                if (!soundElem?.path.isNullOrEmpty() && java.io.File(soundElem!!.path).exists()) {
                    info.dataPath = soundElem.path
                    // A voice message that is already on this device counts as played.
                    info.customInt = 1
                }
            }
            else -> return list
        }
        list.add(info)
        return list
    }
}
