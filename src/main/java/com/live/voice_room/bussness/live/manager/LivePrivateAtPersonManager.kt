/*
 * Keeps two lists, ordered by insertion and capped in size, of users who @-mentioned the current
 * user in a live room, keyed by user id. addAtMsgPerson turns an incoming ChatAtMessage into a
 * LivePerson and picks the list by role: an anchor's mentions go to the private map, a viewer's go
 * to the anchor map. LiveRoomManager.onDestroy empties both.
 */
package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.live.data.bean.LivePersonList

/**
 * @desc 私聊/主播@的用户集合
 */
class LivePrivateAtPersonManager private constructor() {


    companion object {
        val instance: LivePrivateAtPersonManager
            get() = HolderInstance.instance
    }

    object HolderInstance {
        var instance = LivePrivateAtPersonManager()
    }

    /**
     * key = userId
     */
    private val privateAtMsgPersonMap = linkedMapOf<Long, LivePersonList.LivePerson>()
    private val anchorAtMsgPersonMap = linkedMapOf<Long, LivePersonList.LivePerson>()


    fun addAtMsgPerson(chatAtMessage: ChatAtMessage) {
        // Messages the current user sent are skipped, so only incoming mentions are stored.
        if (chatAtMessage.isSend) return
        val person = LivePersonList.LivePerson().apply {
            userId = chatAtMessage.sendUserId
            nickname = chatAtMessage.nickname
            headimgUrl = chatAtMessage.headimgUrl
            numId = chatAtMessage.numId
        }
        if (LiveRoomManager.instance.isAnchor) {
            addPrivateAtMsgPerson(person)
        } else {
            addAnchorAtMsgPerson(person)
        }
    }

    /**
     *
     * 添加私聊@的消息列表
     * 上限是300，超出时移除最早的一条
     */
    fun addPrivateAtMsgPerson(person: LivePersonList.LivePerson?) {
        if (person == null) return
        // Removing before re-inserting moves a repeat sender to the end, making it the newest
        // entry.
        if (privateAtMsgPersonMap.containsKey(person.userId))
            privateAtMsgPersonMap.remove(person.userId)
        if (privateAtMsgPersonMap.size >= 300) {
            // firstNotNullOf stops at the first entry because remove returns that entry's non-null
            // value, so only the oldest person is dropped; with 300 entries, a new sender evicts
            // the first and the size stays 300.
            privateAtMsgPersonMap.firstNotNullOf { entry ->
                privateAtMsgPersonMap.remove(entry.key)
            }
        }
        privateAtMsgPersonMap[person.userId] = person
    }


    /**
     * 添加主播@的消息列表
     * 上限是10，超出时移除最早的一条
     */
    fun addAnchorAtMsgPerson(person: LivePersonList.LivePerson?) {
        if (person == null) return
        // Same move-to-end and evict-oldest rule as the private map, with a cap of 10.
        if (anchorAtMsgPersonMap.containsKey(person.userId))
            anchorAtMsgPersonMap.remove(person.userId)
        if (anchorAtMsgPersonMap.size >= 10) {
            anchorAtMsgPersonMap.firstNotNullOf { entry ->
                anchorAtMsgPersonMap.remove(entry.key)
            }
        }
        anchorAtMsgPersonMap[person.userId] = person
    }


    fun getPrivateAtMsgPersonMap(): LinkedHashMap<Long, LivePersonList.LivePerson> {
        // Hands out the manager's own map, so callers see later additions and any change they make
        // alters this state.
        return this.privateAtMsgPersonMap
    }

    fun getAnchorAtMsgPersonMap(): LinkedHashMap<Long, LivePersonList.LivePerson> {
        return this.anchorAtMsgPersonMap
    }


    fun onDestroy() {
        this.privateAtMsgPersonMap.clear()
        this.anchorAtMsgPersonMap.clear()
    }

}
