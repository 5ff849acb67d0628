/*
 * Filters incoming IM SDK messages and posts the accepted ones as BaseChat events on the default
 * EventBus. Messages from the two configured sender IDs go through handlerMsg, which drops
 * payloads that are empty, cannot be parsed or are too old. They then pass a recipient check, a
 * duplicate-mark check and a per-type notification-time check before posting. In debug builds,
 * text messages from other senders are also decoded and posted; messages from other senders are
 * then logged by element type. The dedupe list and the time map are instance state kept across
 * calls.
 */
package com.live.voice_room.bussness.chat.listener

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.LogUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMMessage
import org.greenrobot.eventbus.EventBus

/**
 * im 消息监听入口
 * @property filterTimeOut MutableList<Int>  不做超时过滤的 消息类型
 * @property filterDelayTimeMap MutableMap<Int, Long> 按通知时间过滤旧消息的 消息类型
 * @property sendUserId String
 */
class ImMessageListener : V2TIMAdvancedMsgListener() {

    private val sendUserId = "topbo"
    private val sendVshowUserId = "vshow"
    private val testSendUserIdList = listOf(
        "test2903",
        "test123472023",
        "test2959",
        "test123473028",
        "test2",
        "test66",
        "test49"
    )

    //已处理消息的去重标志
    private val sameImMarkList = arrayListOf<String>()

    //以下消息类型不做超时过滤
    private val filterTimeOut = mutableListOf(
        ChatConstant.ChatEvent.chatAddFriend,
        ChatConstant.ChatEvent.giftNotify
    )

    //以下消息类型记录最后一次通知时间 早于该时间的丢弃
    private val filterDelayTimeMap = mutableMapOf(
        ChatConstant.ChatEvent.voiceLianMaiList to 0L,
        ChatConstant.ChatEvent.marryPollingInfo to 0L,
    )

    /**
     * A private message is accepted only when it is addressed to the current user or to this ID.
     */
    private val fixedUserId = 99L

    override fun onRecvNewMessage(v2TimeMessage: V2TIMMessage?) {
        super.onRecvNewMessage(v2TimeMessage)
        // Every outcome on this server-sender path returns before the debug and logging branches
        // below.
        if (v2TimeMessage?.sender != null &&
            (v2TimeMessage.sender == sendUserId || v2TimeMessage.sender == sendVshowUserId)
        ) {
            val im = handlerMsg(v2TimeMessage)
            if (im != null) {
                // Group messages skip this check, while a private message whose userId matches
                // neither ID is dropped.
                if (!im.isGroupMessage) {//个人消息 且是不是同一人
                    if (im.userId != UserUtil.userId.toString()
                        && im.userId != fixedUserId.toString()
                    ) return
                }

                // Null or empty marks are never checked or stored, so such messages always pass
                // this filter.
                if (!im.notifySameMark.isNullOrEmpty()) {
                    if (sameImMarkList.contains(im.notifySameMark!!)) {
                        return
                    } else {//不重复的 加入标志
                        sameImMarkList.add(im.notifySameMark!!)
                        // Marks are appended in arrival order, so trimming drops the oldest half:
                        // at 600 entries the first 300 are removed and 300 remain.
                        if (sameImMarkList.size >= 600) {//超过600的情况清一半
                            val deleteList = arrayListOf<String>()
                            deleteList.addAll(sameImMarkList.subList(0, sameImMarkList.size / 2))
                            sameImMarkList.removeAll(deleteList)
                        }
                    }
                }

                // notifyTime must strictly increase per listed type: with 1000 stored, a message
                // at 1000 or earlier is logged as expired and dropped, and 1001 is accepted and
                // stored. The duplicate mark above is already recorded even when this check drops
                // the message.
                if (filterDelayTimeMap.containsKey(im.type)) {
                    //过期的接口数据进行丢弃
                    if ((im.notifyTime).toLong() <= filterDelayTimeMap[im.type]!!) {
                        LogUtil.chat(
                            "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                                    v2TimeMessage.sender + ",Msg=" + v2TimeMessage.customElem +
                                    ",flag=已过期：" + CommonDateFormatUtil.getFormatHMSYMD(v2TimeMessage.timestamp * 1000)
                        )
                        return
                    }
                    filterDelayTimeMap[im.type] = (im.notifyTime).toLong()
                }

                EventBus.getDefault().post(im)
            }
            return
        }

        //debug情况下 处理不含 voiceVolume 的文本消息
        if (BuildConfig.DEBUG && v2TimeMessage != null && v2TimeMessage.textElem?.toString()
                ?.contains("voiceVolume") == false
        ) {
            val im = handlerMsg(v2TimeMessage)
            if (im != null) {
                EventBus.getDefault().post(im)
            }
        }

        when (v2TimeMessage?.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                LogUtil.chat(
                    "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                            v2TimeMessage.sender + ",Msg=[图片],flag=私聊"
                )
            }

            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                LogUtil.chat(
                    "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                            v2TimeMessage.sender + ",Msg=[语音],flag=私聊"
                )
            }

            else -> {
                if (v2TimeMessage?.textElem != null) {
                    LogUtil.chat(
                        "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                                v2TimeMessage.sender + ",Msg=[${v2TimeMessage.textElem!!.text}],flag=私聊[textElem]"
                    )
                } else {
                    v2TimeMessage?.customElem
                }
            }
        }
    }

    /**
     * Prefers the custom element's bytes, decoded with the platform default charset, over the text
     * element, and returns null for an empty payload, a parse error or a stale message.
     */
    private fun handlerMsg(v2TimeMessage: V2TIMMessage): BaseChat? {
        val strMessage = if (v2TimeMessage.customElem != null) {
            String(v2TimeMessage.customElem.data)
        } else {
            v2TimeMessage.textElem?.text
        }

        if (strMessage.isNullOrEmpty()) {
            return null
        }

        return try {
            val im = JSON.parseObject(strMessage, BaseChat::class.java)//解析的原始数据
            //如果超过30秒的直接过滤掉
            if (!filterTimeOut.contains(im.type) && v2TimeMessage.timestamp > 0 && System.currentTimeMillis() - v2TimeMessage.timestamp * 1000 > 30000) {
                LogUtil.chat(
                    "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                            v2TimeMessage.sender + ",Msg=" + strMessage + ",flag=已过期：" + CommonDateFormatUtil.getFormatHMSYMD(
                        v2TimeMessage.timestamp * 1000
                    )
                )
                return null
            }
            LogUtil.chat(
                "[receiveIMmsg]:msgID=" + v2TimeMessage.msgID + ";sender=" +
                        v2TimeMessage.sender + ",Msg=" + strMessage
            )
            return im
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
