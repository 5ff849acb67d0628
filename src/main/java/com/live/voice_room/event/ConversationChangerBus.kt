package com.live.voice_room.event

import com.tencent.imsdk.v2.V2TIMConversation

/**
 * 会话变化通知
 */
data class ConversationChangerBus(var conversationList: List<V2TIMConversation>?, var messageChanger: Int = 0)
