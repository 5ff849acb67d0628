/*
 * Builds live-room chat payloads, serializes each with fastjson to UTF-8 JSON bytes and sends it
 * through MessageHelper.sendGroupCustomMessage, using the room or receiver id as the group id.
 * Text and @ messages copy the sender's profile from UserUtil, plus room fields when
 * LiveRoomManager holds room info. Their wrapped callbacks report the built bean on success, and
 * on a NotLogin error they call ImHelper.userLoginIM before forwarding the error. Volume and emoji
 * sends pass the caller's callback through unchanged. sendGroupAtMessage hands off to
 * sendPublicGroupAtMessage when isGroupAtMsg is true.
 */
package com.live.voice_room.bussness.live.util

import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.LiveVolumeChatMessage
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil

/**
 * Holds no state of its own; every call reads the current user from UserUtil and the current room
 * from LiveRoomManager at send time.
 */
object LiveSendMessageHelper {

    /**
    * 发送群聊消息
    */

    fun sendGroupMessage(roomId: Long, msg: String, callback: ImCallBack) {
        // The userType values differ per method: 2 here, 3 for volume, 5 or 6 for @ messages.
        val groupMessageBean = ChatMessage()
        // userId carries the room id, not a user id; the appended empty string leaves the text
        // unchanged.
        groupMessageBean.userId = roomId.toString() + ""
        groupMessageBean.userType = 2
        // UserUtil.getUserInfo() is called again for each field, so every field reflects the
        // profile as it is at the moment of that call.
        groupMessageBean.sendUserId = UserUtil.getUserInfo().id
        groupMessageBean.nickname = UserUtil.getUserInfo().nickname
        groupMessageBean.platformLevel = UserUtil.getUserInfo().platformLevel
        groupMessageBean.wealthLevel = UserUtil.getUserInfo().wealthLevel
        groupMessageBean.charmLevel = UserUtil.getUserInfo().charmLevel
        groupMessageBean.sex = UserUtil.getUserInfo().sex
        groupMessageBean.headimgUrl = UserUtil.getHeadImg()
        groupMessageBean.numId = UserUtil.getNumId()
        groupMessageBean.mess = msg
        groupMessageBean.redNameIcon=UserUtil.getRedNameIcon()
        // Without room info, the room-specific fields below keep their ChatMessage defaults.
        if (LiveRoomManager.getInstance().getRoomInfo() != null) {
            // The safe call on a nullable value followed by toString() yields the text "null" when
            // room info or roomManager is null; the same applies to roomGuardian.
            groupMessageBean.roomManager = LiveRoomManager.getInstance().getRoomInfo()?.roomManager.toString()
            groupMessageBean.roomGuardian = LiveRoomManager.getInstance().getRoomInfo()?.roomGuardian.toString()
            // A missing nobleType becomes 0.
            groupMessageBean.nobleType = LiveRoomManager.getInstance().getRoomInfo()?.nobleType ?: 0
            groupMessageBean.nobleConfig = LiveRoomManager.getInstance().getRoomInfo()?.nobleConfig
            groupMessageBean.userMedal = LiveRoomManager.getInstance().getRoomInfo()?.getUserMedal()
            groupMessageBean.headimgInfo = LiveRoomManager.getInstance().getRoomInfo()?.headimgInfo
            groupMessageBean.bubbleInfo = LiveRoomManager.getInstance().getRoomInfo()?.bubbleInfo
        }
        // The bean is still referenced after the send, so the success callback returns the same
        // object that was serialized.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(groupMessageBean).toByteArray(),
            roomId.toString() + "",
            object : ImCallBack {
                // The IM's data argument is ignored.
                override fun onSuccess(data: Any?) {
                    // The caller receives the sent bean itself.
                    callback.onSuccess(groupMessageBean)
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // A NotLogin failure starts an IM login, but this message is not resent; the
                    // caller still gets the error.
                    if (errCode == ChatConstant.MessageFailureCode.NotLogin){
                        ImHelper.userLoginIM()
                    }
                    callback.onError(errCode, errMsg)
                }
            })
    }

    /**
    * 发送音量信息
    */
    fun sendLiveVolumeInfo(
        receiveUserId: Long,
        volumeBeans: List<LiveVolumeChatMessage.VolumeBean>,
        callback: ImCallBack?
    ) {
        // Volume payloads use userType 3 and carry no sender profile, only the sender id and the
        // volume list.
        val liveVolumeChatMessage = LiveVolumeChatMessage()
        liveVolumeChatMessage.userType = 3
        liveVolumeChatMessage.userId = receiveUserId
        liveVolumeChatMessage.sendUserId = UserUtil.getUserId()
        liveVolumeChatMessage.voiceArr = volumeBeans
        // The callback may be null and is passed through unchanged, so this method adds no
        // NotLogin handling. It is the only send here with a fourth argument, false.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(liveVolumeChatMessage).toByteArray(),
            receiveUserId.toString() + "", callback,false
        )
    }



    /**
    * 发送表情信息
    */
    fun sendLiveEmojiInfo(receiveUserId: Long, emojiBean: EmojiBean, callback: ImCallBack?) {

        // Mutates the caller's emojiBean in place.
        if (LiveRoomManager.getInstance().getRoomInfo() != null) {
            // The medal is written only when the room has one, so a medal already set on the bean
            // is kept otherwise.
            if (LiveRoomManager.getInstance().getRoomInfo()?.getUserMedal() != null)
                emojiBean.userMedal = LiveRoomManager.getInstance().getRoomInfo()?.getUserMedal()
        }
        // No userType is set here; the emoji bean is sent exactly as the caller built it, apart
        // from the medal.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(emojiBean).toByteArray(),
            receiveUserId.toString() + "", callback
        )
    }

    /**
    * 发送群聊@人消息
    */
    fun sendGroupAtMessage(
        roomId: Long,
        msg: String,
        receiverUserList: List<ChatAtMessage.ReceiverUser>,
        isGroupAtMsg: Boolean,
        callback: ImCallBack
    ) {
        // A true flag goes to the public variant with true, so that path produces userType 6.
        if (isGroupAtMsg) {
            sendPublicGroupAtMessage(roomId, msg, receiverUserList, true, callback)

            return
        }

        // Past the early return isGroupAtMsg is always false, so userType below is always 5.
        // Unlike ChatMessage, userId here is a Long.
        val groupMessageBean = ChatAtMessage()
        groupMessageBean.userId = roomId
        groupMessageBean.userType = if (isGroupAtMsg) 6 else 5
        groupMessageBean.sendUserId = UserUtil.getUserInfo().id
        groupMessageBean.nickname = UserUtil.getUserInfo().nickname
        groupMessageBean.platformLevel = UserUtil.getUserInfo().platformLevel
        groupMessageBean.wealthLevel = UserUtil.getUserInfo().wealthLevel
        groupMessageBean.charmLevel = UserUtil.getUserInfo().charmLevel
        groupMessageBean.sex = UserUtil.getUserInfo().sex
        groupMessageBean.headimgUrl = UserUtil.getHeadImg()
        groupMessageBean.numId = UserUtil.getNumId()
        groupMessageBean.mess = msg
        // The receiver list is serialized as given; an empty list is still sent.
        groupMessageBean.atUserList = receiverUserList
        groupMessageBean.redNameIcon=UserUtil.getRedNameIcon()
        if (LiveRoomManager.getInstance().getRoomInfo() != null) {
            // As in sendGroupMessage, a null room value becomes the text "null" here.
            groupMessageBean.roomManager = LiveRoomManager.getInstance().getRoomInfo()?.roomManager.toString()
            groupMessageBean.roomGuardian = LiveRoomManager.getInstance().getRoomInfo()?.roomGuardian.toString()
            groupMessageBean.nobleType = LiveRoomManager.getInstance().getRoomInfo()?.nobleType ?: 0
            groupMessageBean.nobleConfig = LiveRoomManager.getInstance().getRoomInfo()?.nobleConfig

            groupMessageBean.userMedal = LiveRoomManager.getInstance().getRoomInfo()?.getUserMedal()

            groupMessageBean.headimgInfo = LiveRoomManager.getInstance().getRoomInfo()?.headimgInfo
            groupMessageBean.bubbleInfo = LiveRoomManager.getInstance().getRoomInfo()?.bubbleInfo
        }
        // Same wrapping as sendGroupMessage: success returns this ChatAtMessage, and NotLogin
        // triggers a login before the error is forwarded.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(groupMessageBean).toByteArray(),
            roomId.toString() + "",
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    callback.onSuccess(groupMessageBean)
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    if (errCode == ChatConstant.MessageFailureCode.NotLogin){
                        ImHelper.userLoginIM()
                    }
                    callback.onError(errCode, errMsg)
                }
            })
    }

    /**
     * Builds the same fields as sendGroupAtMessage, but into a ChatPublicAtMessage.
     */
    fun sendPublicGroupAtMessage(
        roomId: Long,
        msg: String,
        receiverUserList: List<ChatAtMessage.ReceiverUser>,
        isGroupAtMsg: Boolean,
        callback: ImCallBack
    ) {
        val groupMessageBean = ChatPublicAtMessage()
        groupMessageBean.userId = roomId
        // Called from sendGroupAtMessage with true, this gives 6; a direct caller passing false
        // gets 5.
        groupMessageBean.userType = if (isGroupAtMsg) 6 else 5
        groupMessageBean.sendUserId = UserUtil.getUserInfo().id
        groupMessageBean.nickname = UserUtil.getUserInfo().nickname
        groupMessageBean.platformLevel = UserUtil.getUserInfo().platformLevel
        groupMessageBean.wealthLevel = UserUtil.getUserInfo().wealthLevel
        groupMessageBean.charmLevel = UserUtil.getUserInfo().charmLevel
        groupMessageBean.sex = UserUtil.getUserInfo().sex
        groupMessageBean.headimgUrl = UserUtil.getHeadImg()
        groupMessageBean.numId = UserUtil.getNumId()
        groupMessageBean.mess = msg
        groupMessageBean.atUserList = receiverUserList
        groupMessageBean.redNameIcon=UserUtil.getRedNameIcon()
        // Room fields are copied only when room info exists; the null-to-"null" text rule applies
        // as above.
        if (LiveRoomManager.getInstance().getRoomInfo() != null) {
            groupMessageBean.roomManager = LiveRoomManager.getInstance().getRoomInfo()?.roomManager.toString()
            groupMessageBean.roomGuardian = LiveRoomManager.getInstance().getRoomInfo()?.roomGuardian.toString()
            groupMessageBean.nobleType = LiveRoomManager.getInstance().getRoomInfo()?.nobleType ?: 0
            groupMessageBean.nobleConfig = LiveRoomManager.getInstance().getRoomInfo()?.nobleConfig

            groupMessageBean.userMedal = LiveRoomManager.getInstance().getRoomInfo()?.getUserMedal()

            groupMessageBean.headimgInfo = LiveRoomManager.getInstance().getRoomInfo()?.headimgInfo
            groupMessageBean.bubbleInfo = LiveRoomManager.getInstance().getRoomInfo()?.bubbleInfo
        }
        // Success hands the caller this ChatPublicAtMessage, and NotLogin starts an IM login
        // before the error is passed on.
        MessageHelper.sendGroupCustomMessage(
            JSON.toJSONString(groupMessageBean).toByteArray(),
            roomId.toString() + "",
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    callback.onSuccess(groupMessageBean)
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    if (errCode == ChatConstant.MessageFailureCode.NotLogin){
                        ImHelper.userLoginIM()
                    }
                    callback.onError(errCode, errMsg)
                }
            })
    }
}
