/*
 * Receives group custom messages from the IM SDK, decodes the JSON payload and posts a typed chat
 * bean on the default EventBus. The text and C2C callbacks only call the superclass. The payload's
 * "userType" integer picks the bean class. While the user is in a live room, only payloads whose
 * "userId" equals the current room ID or the current user's ID are dispatched. Parsing and lookup
 * errors are caught and logged and never reach the SDK.
 */
package com.live.voice_room.bussness.chat.listener

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.LiveVolumeChatMessage
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MessageListener : V2TIMSimpleMsgListener() {

    override fun onRecvC2CTextMessage(
        msgID: String?,
        sender: V2TIMUserInfo?,
        text: String?
    ) {
        super.onRecvC2CTextMessage(msgID, sender, text)
    }

    override fun onRecvGroupTextMessage(
        msgID: String?,
        groupID: String?,
        sender: V2TIMGroupMemberInfo?,
        text: String?
    ) {
        super.onRecvGroupTextMessage(msgID, groupID, sender, text)
    }

    override fun onRecvC2CCustomMessage(
        msgID: String?,
        sender: V2TIMUserInfo?,
        customData: ByteArray?
    ) {
        super.onRecvC2CCustomMessage(msgID, sender, customData)
    }

    override fun onRecvGroupCustomMessage(
        msgID: String?,
        groupID: String?,
        sender: V2TIMGroupMemberInfo?,
        customData: ByteArray?
    ) {
        super.onRecvGroupCustomMessage(msgID, groupID, sender, customData)
        // A message without a group ID returns here.
        if (groupID == null)
            return
        // A null or empty payload is ignored without logging.
        if (customData != null && customData.isNotEmpty()) {
            val customDataStr = String(customData)
            // runCatching catches any Throwable in the block. A missing "userId" or "userType"
            // key, a userId that toLong() cannot parse, or a fastjson failure all end in the
            // onFailure log.
            runCatching {
                val jb = JSONObject(customDataStr)
                // getString also returns a numeric value as text, so a payload like {"userId":123}
                // still reaches toLong() below.
                val userId = jb.getString("userId")
                // 在直播间时只处理本房间或本人的消息
                if (!LiveRoomManager.getInstance()
                        .isLiveRoom || (userId.toLong() == LiveRoomManager.getInstance().roomId
                            || userId.toLong() == UserUtil.userId)
                ) {
                    // A userType that matches none of the branches falls through silently, and
                    // nothing is logged or posted.
                    when (jb.getInt("userType")) {
                        ChatConstant.ChatType.groupChat -> {
                            LogUtil.chat(
                                "[receiveIMmsg]:msgID=" + msgID + ";sender=" +
                                        sender?.userID + ",Msg=" + customDataStr + ",flag=公屏聊天"
                            )
                            val chatMessage = JSON.parseObject(
                                customDataStr,
                                ChatMessage::class.java
                            )
                            EventBus.getDefault().post(chatMessage)
                        }

                        // Unlike the other branches, volume messages are posted without a log
                        // line.
                        ChatConstant.ChatType.liveVolumeChat -> {
                            val chatVolumeMessage = JSON.parseObject(
                                customDataStr,
                                LiveVolumeChatMessage::class.java
                            )
                            EventBus.getDefault().post(chatVolumeMessage)
                        }

                        ChatConstant.ChatType.liveEmoji -> {
                            LogUtil.chat(
                                "[receiveIMmsg]:msgID=" + msgID + ";sender=" +
                                        sender?.userID + ",Msg=" + customDataStr + ",flag=表情"
                            )
                            val emojiBean = JSON.parseObject(
                                customDataStr,
                                EmojiBean::class.java
                            )
                            EventBus.getDefault().post(emojiBean)
                        }

                        ChatConstant.ChatType.privateAtChat -> {
                            LogUtil.chat(
                                "[receiveIMmsg]:msgID=" + msgID + ";sender=" +
                                        sender?.userID + ",Msg=" + customDataStr + ",flag=直播间私聊@消息"
                            )
                            val atMessage = JSON.parseObject(
                                customDataStr,
                                ChatAtMessage::class.java
                            )
                            EventBus.getDefault().post(atMessage)
                        }

                        ChatConstant.ChatType.groupAtChat -> {
                            LogUtil.chat(
                                "[receiveIMmsg]:msgID=" + msgID + ";sender=" +
                                        sender?.userID + ",Msg=" + customDataStr + ",flag=直播间公屏@消息"
                            )
                            val atPublicMessage = JSON.parseObject(
                                customDataStr,
                                ChatPublicAtMessage::class.java
                            )
                            EventBus.getDefault().post(atPublicMessage)
                        }
                    }
                }
            }.onFailure {
                LogUtil.chat(
                    "[receiveIMmsg onFailure]:msgID=" + msgID + ";sender=" +
                            sender?.userID + ",Msg=" + customDataStr + ",flag=onFailure:${it.message}"
                )
            }
        }
    }
}
