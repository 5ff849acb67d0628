/*
 * Describes one conversation list row, where special rows are marked by sentinel userId values:
 * "-1", "-2", "-3", "noble_admin" and "money_admin". setHelperItem and setVShowItem set both the
 * sentinel and extraConversation, so use them rather than assigning userId alone. The Boolean
 * properties wrap the matching functions under renamed JVM getters to avoid signature clashes.
 */
package com.live.voice_room.bussness.chat.data.bean

class ConversationBean {
    var userId = ""
    var nickname = ""
    var headimgUrl: String? = null
    var noble = 0
    var lastMessage: LastMessage? = null
    var conversationId: String? = null
    var mUnreadTotal = 0
    var isGroup = false
    var lastDate: Long = 0
    var extraLinker = ""
    var extraInfo = ""

    var extraConversation = false

    var viewIcon: Int = 0

    /**
     * 会话排序
     */
    var sort = 1L

    @get:JvmName("isHelperItemValue") val isHelperItem: Boolean get() = isHelperItem()
    fun isHelperItem(): Boolean {
        return userId == "-1"
    }

    fun setHelperItem() {
        extraConversation = true
        userId = "-1"
    }

    @get:JvmName("isVShowItemValue") val isVShowItem: Boolean get() = isVShowItem()
    fun isVShowItem(): Boolean {
        return userId == "-2"
    }

    /**
     * 判断是否为VShow中的首页会话
     */
    @get:JvmName("isVShowSystemValue") val isVShowSystem: Boolean get() = isVShowSystem()
    /**
     * True for the "-1", "-2", "noble_admin" and "money_admin" rows. isCallItem always returns
     * false, and the "-3" system row is not included.
     */
    fun isVShowSystem(): Boolean {
        return isVShowItem() || isHelperItem() || isNobleItem() || isSquareItem() || isCallItem()
    }

    fun setVShowItem() {
        extraConversation = true
        userId = "-2"
    }

    fun isSystemItem(): Boolean {
        return userId == "-3"
    }


    fun isNobleItem(): Boolean {
        return userId == "noble_admin"
    }

    @get:JvmName("isSquareItemValue") val isSquareItem: Boolean get() = isSquareItem()
    fun isSquareItem(): Boolean {
        return userId == "money_admin"
    }

    /**
     * Always false, so it never adds a row to isVShowSystem.
     */
    fun isCallItem(): Boolean {
        return false
    }


    class LastMessage {
        var type = 0
        var msgInfo = ""
    }
}
