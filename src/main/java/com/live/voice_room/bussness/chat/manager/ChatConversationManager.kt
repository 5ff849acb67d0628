package com.live.voice_room.bussness.chat.manager

import android.os.Handler
import android.os.Looper
import com.privador.library.util.common.LogUtil
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Counts the unread one-to-one messages and tells the registered listeners (the room's bottom bar
 * badge) when asked to refresh.
 */
class ChatConversationManager private constructor() {

    interface OnActionListener {
        fun onUnreadMessageChanger(unreadMessage: Int)
    }

    private val listeners = mutableListOf<OnActionListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addOnActionListener(listener: OnActionListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeOnActionListener(listener: OnActionListener) {
        listeners.remove(listener)
    }

    /**
     * Asks the IM service for the total and hands it to every registered listener.
     */
    fun getAllUnreadMessage() {
        queryUnread { count ->
            listeners.toList().forEach { it.onUnreadMessageChanger(count) }
        }
    }

    /**
     * Sums the unread counts of the IM conversations and hands the sum to the given listener only
     * (home badge). The official account's conversation ("vshow") is left out: the home badge
     * counts the official row itself.
     */
    fun getAllUnreadMessageMain(listener: OnActionListener) {
        sumUnread(0L, 0) { count -> listener.onUnreadMessageChanger(count) }
    }

    private fun sumUnread(nextSeq: Long, sum: Int, result: (Int) -> Unit) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 100, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(page: V2TIMConversationResult?) {
                val total = sum + (page?.conversationList ?: emptyList()).filter { it.userID != "vshow" }.sumOf { it.unreadCount }
                if (page == null || page.isFinished) mainHandler.post { result(total) } else sumUnread(page.nextSeq, total, result)
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.chat("[getConversationList]:code=$code, error=$desc")
                mainHandler.post { result(sum) }
            }
        })
    }

    private fun queryUnread(result: (Int) -> Unit) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
            override fun onSuccess(count: Long?) {
                val total = (count ?: 0L).toInt()
                mainHandler.post { result(total) }
            }

            override fun onError(code: Int, desc: String?) {
                LogUtil.chat("[getTotalUnreadMessageCount]:code=$code, error=$desc")
                mainHandler.post { result(0) }
            }
        })
    }

    companion object {
        private val sInstance: ChatConversationManager by lazy { ChatConversationManager() }

        @get:JvmName("instance")
        val instance: ChatConversationManager
            get() = sInstance

        @JvmStatic
        fun getInstance(): ChatConversationManager = sInstance
    }
}
