/*
 * Each row lives in one in-memory field that stays null until its getter first runs. For the
 * helper and official rows, that getter falls back to the JSON stored in SharedPreUtils, or else
 * builds an empty row. Every later call returns that same cached object, so callers change it in
 * place and then hand it to a setter. The setter stores the whole row as JSON under its key and
 * then notifies the listeners. The call row is never stored. The helper's red dot is a separate
 * boolean key, independent of the row's unread count.
 */
package com.live.voice_room.bussness.chat.manager

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice

/**
 * Keeps the app's own conversation rows that are not IM conversations: the friend-request helper
 * ("-1"), the official messages ("-2") and the call row. The helper and official rows are kept in
 * SharedPreUtils so they survive a restart; listeners hear of every change.
 */
class CustomConversationManager private constructor() {

    /**
     * Listeners get the changed row itself, which is the same object the manager keeps cached.
     */
    abstract class OnActionListener {
        abstract fun onChangeConversation(conversationBean: ConversationBean)
    }

    /**
     * Registration ignores a listener that is already present, so each one hears a change once.
     */
    private val listeners = mutableListOf<OnActionListener>()

    /**
     * The three fields are null until the first get. Afterwards they hold the only copy that
     * callers and listeners share.
     */
    private var helperBean: ConversationBean? = null
    private var officialBean: ConversationBean? = null
    private var callBean: ConversationBean? = null

    fun addOnActionListener(listener: OnActionListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeOnActionListener(listener: OnActionListener) {
        listeners.remove(listener)
    }

    /**
     * The loop runs over a copy of the list, so a listener may add or remove listeners inside its
     * callback without breaking the iteration.
     */
    private fun notifyChange(conversationBean: ConversationBean) {
        listeners.toList().forEach { it.onChangeConversation(conversationBean) }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Friend-request helper row
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The helper row; setting it stores it and tells the listeners.
     */
    @get:JvmName("helperMessageBean")
    @set:JvmName("helperMessageBean")
    var helperMessage: ConversationBean
        get() = getHelperMessage()
        set(value) {
            // The row is stored before the listeners run, so a listener that reads it again sees
            // the saved state.
            saveHelper(value)
            notifyChange(value)
        }

    /**
     * The lookup order is cache, then stored JSON, then a fresh row whose text is the
     * empty-message string. Whichever path runs, the result is marked as the helper row and ends
     * with a non-null lastMessage.
     */
    fun getHelperMessage(): ConversationBean {
        helperBean?.let { return it }
        val stored = SharedPreUtils.getInstance().getString(KEY_HELPER)
        // Unreadable stored JSON is treated like no stored row: parsing exceptions are swallowed
        // and a default row is built.
        val bean = if (stored.isNullOrEmpty()) null else try {
            JSON.parseObject(stored, ConversationBean::class.java)
        } catch (e: Exception) {
            null
        }
        val result = bean ?: ConversationBean().apply {
            lastMessage = ConversationBean.LastMessage().apply {
                msgInfo = MyApp.mContext.getString(R.string.message_empty)
            }
        }
        result.setHelperItem()
        // A stored row whose JSON had no lastMessage gets an empty one, so callers can set msgInfo
        // on it.
        if (result.lastMessage == null) result.lastMessage = ConversationBean.LastMessage()
        helperBean = result
        return result
    }

    /**
     * The whole row is written over the previous value under KEY_HELPER, and the cache is pointed
     * at this bean.
     */
    private fun saveHelper(bean: ConversationBean) {
        bean.setHelperItem()
        helperBean = bean
        SharedPreUtils.getInstance().putString(KEY_HELPER, JSON.toJSONString(bean))
    }

    /**
     * A friend request pushed by IM (241): the helper row shows it and one more unread.
     */
    fun setHelperMessage(addFriendNotice: AddFriendNotice?) {
        if (addFriendNotice == null) return
        // This changes the cached row in place; the helperMessage assignment at the end persists
        // it and notifies the listeners.
        val bean = getHelperMessage()
        bean.nickname = addFriendNotice.nickname
        bean.headimgUrl = addFriendNotice.headimgUrl
        bean.lastMessage?.msgInfo = addFriendNotice.nickname + MyApp.mContext.getString(R.string.add_you_friend)
        // An operateTime of 0 or 1 is replaced by the current milliseconds; for example, 0 becomes
        // now, while 1700 is kept as it is.
        bean.lastDate = if (addFriendNotice.operateTime > 1) addFriendNotice.operateTime else System.currentTimeMillis()
        bean.sort = bean.lastDate
        // Each pushed request adds one to the existing count: a stored 2 plus one push gives 3.
        bean.mUnreadTotal += 1
        // The full notice is kept as JSON, in the same shape that the list-based setter writes.
        bean.extraInfo = JSON.toJSONString(addFriendNotice)
        // The dot is turned on with no listener, before the row is saved and announced.
        setHelperMessageDot(true, null)
        helperMessage = bean
    }

    /**
     * The first request from 'buddy/apply/list', which lists the waiting ones first, and the number
     * waiting; a null request, or an answered one (state not 0: none waits), empties the helper row.
     */
    fun setHelperMessage(userBean: SearchUserBean.UserBean?, totalCount: Int) {
        val bean = getHelperMessage()
        // An empty or answered request resets the count and date to 0 and deletes the stored key.
        // The cache keeps this cleared bean, and the listeners are told directly, so nothing is
        // written again. The dot flag is left unchanged.
        if (userBean == null || userBean.state != 0) {
            bean.mUnreadTotal = 0
            bean.lastDate = 0
            bean.extraInfo = ""
            bean.lastMessage?.msgInfo = MyApp.mContext.getString(R.string.message_empty)
            SharedPreUtils.getInstance().removeKey(KEY_HELPER)
            helperBean = bean
            notifyChange(bean)
            return
        }
        // A notice is built from the list entry so that extraInfo has the same form as a pushed
        // request.
        val notice = AddFriendNotice().apply {
            userId = userBean.userId
            numId = userBean.numId
            nickname = userBean.nickname
            headimgUrl = userBean.headimgUrl
            operateTime = userBean.applyTime
        }
        bean.nickname = userBean.nickname
        bean.headimgUrl = userBean.headimgUrl
        bean.lastMessage?.msgInfo = userBean.nickname + MyApp.mContext.getString(R.string.add_you_friend)
        bean.lastDate = userBean.applyTime
        bean.sort = userBean.applyTime
        // Here the count is replaced by the server's total, unlike a push, which adds one. Three
        // waiting requests give 3.
        bean.mUnreadTotal = totalCount
        bean.extraInfo = JSON.toJSONString(notice)
        // Assigning through the property stores the row and notifies the listeners.
        helperMessage = bean
    }

    /**
     * True while a friend request arrived that the user has not opened yet.
     */
    @get:JvmName("helperMessageDotValue")
    val helperMessageDot: Boolean
        get() = getHelperMessageDot()

    fun getHelperMessageDot(): Boolean {
        // The value is false until setHelperMessageDot has stored it once.
        return SharedPreUtils.getInstance().getBoolean(KEY_HELPER_DOT, false)
    }

    /**
     * listener, when given, hears the helper row's unread count afterwards.
     */
    fun setHelperMessageDot(isShow: Boolean, listener: ChatConversationManager.OnActionListener?) {
        SharedPreUtils.getInstance().putBoolean(KEY_HELPER_DOT, isShow)
        // The listener gets the row's count when the dot is on, otherwise 0. A helper with 5
        // unread gives 5 when isShow is true and 0 when it is false.
        listener?.onUnreadMessageChanger(if (isShow) getHelperMessage().mUnreadTotal else 0)
    }

    /**
     * Refreshes the helper row from 'buddy/apply/list' (a waiting request and the count), then reports
     * its unread count.
     */
    fun updateHelperMessage(listener: ChatConversationManager.OnActionListener?) {
        // Only the first entry of the answer is used, together with totalCount.
        ChatApi.instance.friendApplyList(1, 1).subscribe(object : HttpObserver<SearchUserBean>() {
            override fun onError(e: HttpErrorException) {
                // Only the empty-list error code clears the row. Other errors keep the stored row,
                // yet the listener still hears its current count.
                if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                    setHelperMessage(null, 0)
                }
                listener?.onUnreadMessageChanger(getHelperMessage().mUnreadTotal)
            }

            override fun onSuccess(t: SearchUserBean) {
                val first = t.result?.firstOrNull()
                // An empty or missing result list gives a null first entry, which clears the row
                // with count 0.
                setHelperMessage(first, if (first == null) 0 else t.totalCount)
                listener?.onUnreadMessageChanger(getHelperMessage().mUnreadTotal)
            }
        })
    }

    ///////////////////////////////////////////////////////////////////////////
    // Official messages row
    ///////////////////////////////////////////////////////////////////////////

    fun getOfficialMessage(): ConversationBean {
        // This works the same way as the helper getter, but it marks the row with setVShowItem and
        // reads KEY_OFFICIAL.
        officialBean?.let { return it }
        val stored = SharedPreUtils.getInstance().getString(KEY_OFFICIAL)
        val bean = if (stored.isNullOrEmpty()) null else try {
            JSON.parseObject(stored, ConversationBean::class.java)
        } catch (e: Exception) {
            null
        }
        val result = bean ?: ConversationBean().apply {
            lastMessage = ConversationBean.LastMessage().apply {
                msgInfo = MyApp.mContext.getString(R.string.message_empty)
            }
        }
        result.setVShowItem()
        if (result.lastMessage == null) result.lastMessage = ConversationBean.LastMessage()
        officialBean = result
        return result
    }

    /**
     * An official message pushed by IM (216): the row shows it and one more unread.
     */
    fun setOfficialMessage(officialNotice: OfficialNotice?) {
        if (officialNotice == null) return
        val bean = getOfficialMessage()
        val notive = officialNotice.officialNotive
        // The text is the title if it is not empty, else the content, else mess. A notice with
        // title "" and content "Hi" shows "Hi".
        val text = when {
            !notive?.title.isNullOrEmpty() -> notive!!.title
            !notive?.content.isNullOrEmpty() -> notive!!.content
            else -> officialNotice.mess
        }
        bean.lastMessage?.msgInfo = text
        // An empty faceImg keeps the avatar the row already had.
        if (officialNotice.faceImg.isNotEmpty()) bean.headimgUrl = officialNotice.faceImg
        // A msgTime of 0 or less is replaced by the current time in milliseconds.
        bean.lastDate = if (officialNotice.msgTime > 0) officialNotice.msgTime else System.currentTimeMillis()
        bean.mUnreadTotal += 1
        bean.extraInfo = JSON.toJSONString(officialNotice)
        // The changed cached row goes through the other overload, which stores it and notifies the
        // listeners.
        setOfficialMessage(bean)
    }

    fun setOfficialMessage(conversationBean: ConversationBean) {
        conversationBean.setVShowItem()
        // The given bean becomes the cached row, even when it is not the object that
        // getOfficialMessage returned.
        officialBean = conversationBean
        SharedPreUtils.getInstance().putString(KEY_OFFICIAL, JSON.toJSONString(conversationBean))
        notifyChange(conversationBean)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Call row
    ///////////////////////////////////////////////////////////////////////////

    fun getCallMessage(): ConversationBean {
        callBean?.let { return it }
        // The call row exists only in memory and is rebuilt empty on every start. Its userId is
        // "-4", and extraConversation is true, which hides the delete button in the conversation
        // list.
        val bean = ConversationBean().apply {
            extraConversation = true
            userId = "-4"
            lastMessage = ConversationBean.LastMessage().apply {
                msgInfo = MyApp.mContext.getString(R.string.message_empty)
            }
        }
        callBean = bean
        return bean
    }

    companion object {
        private const val KEY_HELPER = "helperMessage"
        private const val KEY_HELPER_DOT = "helperMessageDot"
        private const val KEY_OFFICIAL = "officialMessage"

        /**
         * The instance is created lazily on first access. The instance property and getInstance
         * both return this one object.
         */
        private val sInstance: CustomConversationManager by lazy { CustomConversationManager() }

        @get:JvmName("instance")
        val instance: CustomConversationManager
            get() = sInstance

        @JvmStatic
        fun getInstance(): CustomConversationManager = sInstance
    }
}
