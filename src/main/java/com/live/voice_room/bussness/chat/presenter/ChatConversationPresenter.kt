/*
 * Presenter for the chat conversation list. It pages conversations from the Tencent IM SDK, turns
 * each one into a ConversationBean, merges them with locally built entries in conversationList,
 * and pushes the result to mView. Full loads and paging go through getConversationList. Live
 * changes arrive as ConversationChangerBus events on the main thread and go through
 * refreshConversation, while CustomConversationManager callbacks patch single entries in place
 * through replaceItem. After each batch, setUserInfo fetches user profiles and writes noble and
 * viewIcon back into the beans, redrawing only the visible rows. Both subscriptions are made in
 * start and removed in onDestroy.
 */
package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.live.voice_room.bussness.chat.data.bean.notice.SquareNotice
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationControl
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.event.ConversationChangerBus
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatConversationPresenter : IChatConversationControl.IChatConversationPresenter() {

    /**
     * Conversations whose userID is in this list are dropped both when paging and when handling
     * change events.
     */
    private val filterMessageUserId = listOf("topbo", "vshow", "visitor_centre")

    /**
     * Shared state for the whole screen. It is cleared and reseeded on refresh, appended to on
     * paging, and edited in place by refreshConversation, replaceItem and deleteConversation.
     * setUserInfo looks up adapter positions in it.
     */
    var conversationList: MutableList<ConversationBean> = mutableListOf()
    private val pageSize = 50
    /**
     * Cursor returned by the SDK for the next page. A refresh ignores it and requests from 0.
     */
    private var nextSeq = 0L

    override fun start(intent: Intent?, bundle: Bundle?) {
        // Registration must happen before eventConversationChanger can receive anything; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
        setListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventConversationChanger(conversationBean: ConversationChangerBus) {
        // An event carrying a null list is ignored.
        conversationBean.conversationList?.run {
            refreshConversation(this)
        }
    }

    private var onCustomActionListener: CustomConversationManager.OnActionListener? = null

    private fun setListener() {
        // Kept in a field so onDestroy can remove the same listener instance.
        onCustomActionListener = object : CustomConversationManager.OnActionListener() {
            override fun onChangeConversation(conversationBean: ConversationBean) {
                replaceItem(conversationBean)
            }
        }
        CustomConversationManager.getInstance().addOnActionListener(onCustomActionListener!!)
    }

    override fun getConversationList(isRefresh: Boolean) {
        // On refresh the list restarts with the helper and VShow entries, and the first SDK page
        // is appended after them.
        if (isRefresh) {
            conversationList.clear()
            addHelperItem()
            addVShowItem()
        }

        V2TIMManager.getConversationManager().getConversationList(
            if (isRefresh) 0L else nextSeq,
            pageSize,
            object : V2TIMValueCallback<V2TIMConversationResult> {
                override fun onSuccess(conversationResult: V2TIMConversationResult?) {
                    // With no result, the state view is hidden and only what the list already
                    // holds is shown; on refresh, that is the two local entries.
                    if (null == conversationResult) {
                        mView?.viewState?.visibility = View.GONE
                        mView?.showData(conversationList, isRefresh)
                        return
                    }
                    nextSeq = conversationResult.nextSeq
                    val conversionList = conversationResult.conversationList
                    val conversationListTemp: MutableList<ConversationBean> = mutableListOf()

                    conversionList?.run {
                        // More pages are offered when the raw page is full, counted before
                        // filtering. For example, 50 returned offers load more, but 37 does not.
                        mView?.isLoadMore(size >= pageSize)
                        forEach {
                            // Entries with a null or filtered userID are skipped, as are those
                            // whose conversion returns null.
                            if (it.userID != null && !filterMessageUserId.contains(it.userID)) {
                                val conversationBean = sdkConversationToBean(it)
                                conversationBean?.run {
                                    conversationListTemp.add(conversationBean)
                                }
                            }
                        }

                        conversationList.addAll(conversationListTemp)
                        if (isRefresh) {
                            // Finds the first square item and, if it is not already first, moves
                            // it to the front. For example, an item at index 3 goes to index 0 and
                            // items 0..2 shift to 1..3.
                            var position = -1
                            val iterator = conversationList.iterator()
                            while (iterator.hasNext()) {
                                val conversation = iterator.next()
                                if (conversation.isSquareItem) {
                                    position = conversationList.indexOf(conversation)
                                    break
                                }
                            }
                            if (position > 0) {
                                conversationList.add(0, conversationList.removeAt(position))
                            }

                            // A refresh hands the view the whole list, while paging hands it only
                            // the new page.
                            mView?.showData(conversationList, isRefresh)
                        } else {
                            var position = -1
                            val iterator = conversationListTemp.iterator()
                            while (iterator.hasNext()) {
                                val conversation = iterator.next()
                                if (conversation.isSquareItem) {
                                    position = conversationListTemp.indexOf(conversation)
                                    break
                                }
                            }
                            if (position > 0) {
                                conversationListTemp.add(0, conversationListTemp.removeAt(position))
                            }

                            mView?.showData(conversationListTemp, isRefresh)
                        }

                        mView?.viewState?.visibility = View.GONE
                        // Profiles are requested only for this page's beans, not for the local
                        // entries added on refresh.
                        setUserInfo(conversationListTemp)
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    // Any SDK failure switches the state view to its error state; the list and
                    // nextSeq are left as they were.
                    mView?.viewState?.setState(ViewState.STATE_ERROR)
                }
            }
        )
    }

    /**
     * 收到会话变更时刷新会话列表
     */
    private fun refreshConversation(sdkConversationList: List<V2TIMConversation?>) {
        // Null entries, entries without a userID, filtered ids and failed conversions are all
        // skipped.
        val conversationListNew: MutableList<ConversationBean> = mutableListOf()
        sdkConversationList.forEach {
            if (filterMessageUserId.contains(it?.userID)) {
                return@forEach
            }
            if (it == null || it.userID == null) {
                return@forEach
            }
            sdkConversationToBean(it)?.run {
                conversationListNew.add(this)
            }
        }

        conversationListNew.forEach { conversationNew ->
            run {
                var replaceIndex = false
                for (conversation in conversationList) {
                    // 替换为新会话，保留原有的贵族和图标信息
                    if (conversationNew.userId == conversation.userId) {
                        replaceIndex = true
                        conversationNew.noble = conversation.noble
                        conversationNew.viewIcon = conversation.viewIcon

                        // The new bean takes the old one's index, so the row keeps its place until
                        // the sort below.
                        val position = conversationList.indexOf(conversation)
                        conversationList.remove(conversation)
                        conversationList.add(position, conversationNew)
                        break
                    }
                }
                // A conversation not yet in the list goes right after the last entry flagged
                // extraConversation, found by scanning from the end. With [helper, vshow, A, B]
                // and only the first two flagged, it lands at index 2. If no entry is flagged, or
                // the list is empty, it is not added.
                if (!replaceIndex && conversationList.isNotEmpty()) {
                    // 新消息插入在额外的会话后面（帮助、消息...）
                    for (index in conversationList.size - 1 downTo 0) {
                        if (conversationList[index].extraConversation) {
                            conversationList.add(index + 1, conversationNew)
                            break
                        }
                    }
                }
            }
        }

        var position = -1
        val iterator = conversationList.iterator()
        while (iterator.hasNext()) {
            val conversation = iterator.next()
            if (conversation.isSquareItem) {
                position = conversationList.indexOf(conversation)
                break
            }
        }
        if (position > 0) {
            conversationList.add(0, conversationList.removeAt(position))
        }

        // Sorts descending by sort. The helper, call, VShow, income and noble entries hold
        // Long.MAX_VALUE minus 1, 2, 3, 4 and 5, so they stay above normal conversations, whose
        // sort is a millisecond timestamp.
        if (conversationList.size > 1) {
            // 进行排序
            conversationList.sortByDescending { it.sort }
        }
        // 显示数据
        mView?.run {
            // Always shown as a refresh with the full merged list.
            showData(this@ChatConversationPresenter.conversationList, true)
        }
        // 请求用户信息
        setUserInfo(conversationListNew)
    }

    /**
     * Two reserved user ids are routed to their own builders. All other conversations become
     * ordinary chat rows.
     */
    private fun sdkConversationToBean(conversation: V2TIMConversation): ConversationBean? {
        if (conversation.userID == "noble_admin") {
            return sdkConversationToNobleBean(conversation)
        }
        if (conversation.userID == "money_admin") {
            return sdkConversationToSquareBean(conversation)
        }
        // Without a last message there is nothing to preview, so the caller skips this
        // conversation.
        val sdkLastMessage = conversation.lastMessage ?: return null
        return ConversationBean().apply {
            this.nickname = conversation.showName
            this.headimgUrl = conversation.faceUrl
            if (conversation.userID != null) {
                // Every "test" substring is removed, so "test42" becomes "42". setUserInfo passes
                // ids through ChatUtil.transDebugUserAccount before querying and matching.
                this.userId = conversation.userID.replace("test", "")
            }
            this.conversationId = conversation.conversationID
            // The SDK timestamp is in seconds and is scaled to milliseconds, so 120 becomes
            // 120000. The same value drives the sort, putting newer chats higher.
            this.lastDate = sdkLastMessage.timestamp * 1000
            this.sort = sdkLastMessage.timestamp * 1000
            this.isGroup = (conversation.type == V2TIMConversation.V2TIM_GROUP)
            this.mUnreadTotal = conversation.unreadCount
            this.lastMessage = ConversationBean.LastMessage().apply {
                this.type = sdkLastMessage.elemType
                // Text elements are shown as they are. Custom elements are decoded as UTF-8 JSON
                // whose c_type picks the preview. Any other element kind leaves msgInfo unset.
                if (sdkLastMessage.textElem != null) {
                    this.msgInfo = sdkLastMessage.textElem.text
                } else if (sdkLastMessage.customElem != null) {
                    try {
                        val data = String(sdkLastMessage.customElem.data, charset = Charsets.UTF_8)
                        val customMessage = JSONObject.parseObject<CustomMessage<String>>(data, object :
                            TypeReference<CustomMessage<String>>() {})
                        // A share message previews the anchor name, a gift message previews gift
                        // name and count, and any other c_type gets the unknown-message text.
                        if (customMessage != null && customMessage.c_type == ChatConstant.ChatCustomMessageType.shareLiveRoomChat) {
                            val item: ShareCustomMessage = JSON.parseObject(customMessage.c_data, ShareCustomMessage::class.java)!!
                            this.msgInfo = LngStringUtil.getLngStr(R.string.together_switch_live, item.anchorName)
                        } else if (customMessage != null && customMessage.c_type == ChatConstant.ChatCustomMessageType.customGiftChat) {
                            val item: GiftCustomMessage = JSON.parseObject(customMessage.c_data, GiftCustomMessage::class.java)!!
                            this.msgInfo = MyApp.mContext.getString(R.string.gift_chat_format_custom, item.giftName, item.giftNum.toString())
                        } else {
                            this.msgInfo = LngStringUtil.getLngStr(R.string.chat_unknown_message)
                        }
                    } catch (e: Exception) {
                        // If parsing fails, the trace is printed, msgInfo stays unset and the bean
                        // is still returned.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun sdkConversationToNobleBean(conversation: V2TIMConversation): ConversationBean? {
        // A custom element is required, otherwise null is returned. Its payload is BaseChat JSON
        // whose data field holds NobleNotice JSON.
        val customElem = conversation.lastMessage?.customElem ?: return null
        val data = String(customElem.data, charset = Charsets.UTF_8)
        val baseChat = JSON.parseObject(data, BaseChat::class.java)
        val nobleNotice = JSON.parseObject(baseChat.data, NobleNotice::class.java)
        val sdkLastMessage = conversation.lastMessage
        return ConversationBean().apply bean@{
            this.nickname = LngStringUtil.getLngStr(R.string.noble_notice)
            this.headimgUrl = conversation.faceUrl
            this.userId = conversation.userID
            this.conversationId = conversation.conversationID
            this.isGroup = (conversation.type == V2TIMConversation.V2TIM_GROUP)
            // This is the lowest of the reserved sort values, one below the income entry's
            // Long.MAX_VALUE - 4.
            this.sort = Long.MAX_VALUE - 5
            this.mUnreadTotal = conversation.unreadCount
            this.lastMessage = ConversationBean.LastMessage().apply {
                this.msgInfo = nobleNotice.mess
                if (sdkLastMessage != null) {
                    this@apply.type = sdkLastMessage.elemType
                    this@bean.lastDate = sdkLastMessage.timestamp * 1000
                }
            }
        }
    }

    private fun sdkConversationToSquareBean(conversation: V2TIMConversation): ConversationBean? {
        // Same decoding as the noble entry, but the inner data is a SquareNotice. No avatar is set
        // for this entry.
        val customElem = conversation.lastMessage?.customElem ?: return null
        val data = String(customElem.data, charset = Charsets.UTF_8)
        val baseChat = JSON.parseObject(data, BaseChat::class.java)
        val squareNotice = JSON.parseObject(baseChat.data, SquareNotice::class.java)
        val sdkLastMessage = conversation.lastMessage
        return ConversationBean().apply bean@{
            this.nickname = LngStringUtil.getLngStr(R.string.income_message)
            this.userId = conversation.userID
            this.conversationId = conversation.conversationID
            this.isGroup = (conversation.type == V2TIMConversation.V2TIM_GROUP)
            this.sort = Long.MAX_VALUE - 4
            this.mUnreadTotal = conversation.unreadCount
            this.lastMessage = ConversationBean.LastMessage().apply {
                if (sdkLastMessage != null) {
                    this@apply.type = sdkLastMessage.elemType
                    this@bean.lastDate = sdkLastMessage.timestamp * 1000
                }

                // Checked in the order reward, pay, comment. If none of the flags is set, msgInfo
                // stays unset.
                if (squareNotice.isReward) {
                    this@apply.msgInfo = LngStringUtil.getLngStr(R.string.square_reward_chat, squareNotice.nickName, squareNotice.num)
                } else if (squareNotice.isPay) {
                    this@apply.msgInfo = LngStringUtil.getLngStr(R.string.square_paid_chat, squareNotice.nickName, squareNotice.num)
                } else if (squareNotice.isComment) {
                    this@apply.msgInfo = LngStringUtil.getLngStr(R.string.square_comment_chat, squareNotice.nickName, squareNotice.num)
                }
            }
        }
    }

    private fun setUserInfo(list: List<ConversationBean>) {
        // An empty batch sends no request.
        if (list.isEmpty()) {
            return
        }
        val ids = mutableListOf<String>()
        for (i in list.indices) {
            // Ids are transformed here and in the match below, so both sides use the same form.
            ids.add(ChatUtil.transDebugUserAccount(list[i].userId))
        }

        V2TIMManager.getInstance().getUsersInfo(
            ids,
            object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
                override fun onSuccess(info: List<V2TIMUserFullInfo>?) {
                    info?.run {
                        if (isEmpty()) {
                            return
                        }
                        forEach { user ->
                            run {
                                for (i in list.indices) {
                                    if (user.userID != ChatUtil.transDebugUserAccount(list[i].userId)) continue
                                    val map = user.customInfo

                                    // Both keys must be present. Their values are UTF-8 bytes of
                                    // decimal text, so "3" becomes 3.
                                    if (map != null && map.containsKey("noble") && map.containsKey("viewIcon")) {
                                        val nobleBytes: ByteArray = map.get("noble") as ByteArray
                                        val nobleTemp: Int = String(nobleBytes, charset = Charsets.UTF_8).toInt()

                                        val viewIconByte: ByteArray = map.get("viewIcon") as ByteArray
                                        val viewIconTemp: Int = String(viewIconByte, charset = Charsets.UTF_8).toInt()

                                        // Beans are written and redrawn only when a value actually
                                        // changed. A bean missing from conversationList gets index
                                        // -1, which lies before the first visible row, so no
                                        // redraw happens.
                                        if (list[i].noble != nobleTemp || list[i].viewIcon != viewIconTemp) {
                                            list[i].noble = nobleTemp
                                            list[i].viewIcon = viewIconTemp
                                            val position = conversationList.indexOf(list[i])
                                            // Without a LinearLayoutManager, only this bean's
                                            // redraw is skipped; the loop goes on with the next
                                            // one.
                                            val layoutManager = (mView?.recyclerView?.layoutManager as? LinearLayoutManager) ?: continue
                                            if (position >= layoutManager.findFirstVisibleItemPosition() &&
                                                position <= layoutManager.findLastVisibleItemPosition()
                                            ) {
                                                mView?.listAdapter?.notifyItemChanged(position)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    // Failure is only logged, and the beans keep their previous noble and viewIcon
                    // values.
                    LogUtil.chat("ChatConversationPresenter getUsersInfo Failure：${code}, $desc")
                }
            }
        )
    }

    private fun addHelperItem() {
        val conversation = CustomConversationManager.getInstance().getHelperMessage()
        // Highest reserved sort value, so after sorting the helper entry stays first.
        conversation.sort = Long.MAX_VALUE - 1

        conversationList.add(conversation)
    }

    private fun addVShowItem() {
        val conversation = CustomConversationManager.getInstance().getOfficialMessage()
        // Sort value places VShow below the helper and call entries.
        conversation.sort = Long.MAX_VALUE - 3

        conversationList.add(conversation)
    }

    private fun addCallItem() {
        val conversation = CustomConversationManager.getInstance().getCallMessage()
        // Sort value places this entry between the helper and VShow.
        conversation.sort = Long.MAX_VALUE - 2

        conversationList.add(conversation)
    }

    private fun replaceItem(conversationBean: ConversationBean) {
        // Each bean with a matching userId has its fields overwritten in place, so its identity
        // and position stay the same. Only rows currently on screen are redrawn.
        conversationList.forEach {
            if (it.userId == conversationBean.userId) {
                it.mUnreadTotal = conversationBean.mUnreadTotal
                it.lastDate = conversationBean.lastDate
                it.nickname = conversationBean.nickname
                it.headimgUrl = conversationBean.headimgUrl
                it.lastMessage?.msgInfo = conversationBean.lastMessage?.msgInfo!!

                val position = conversationList.indexOf(it)
                val layoutManager = (mView?.recyclerView?.layoutManager as? LinearLayoutManager) ?: return@forEach
                if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition()) {
                    mView?.listAdapter?.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Removes only the first bean with this id from the local list. It does not notify the adapter
     * or call the SDK.
     */
    override fun deleteConversation(conversationId: String) {
        for (conversation in conversationList) {
            if (conversation.conversationId == conversationId) {
                conversationList.remove(conversation)
                break
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        // Removes the listener registered in setListener, so CustomConversationManager stops
        // calling back into this presenter.
        if (onCustomActionListener != null) {
            CustomConversationManager.getInstance().removeOnActionListener(onCustomActionListener!!)
        }
        super.onDestroy(owner)
    }
}
