/*
 * Presenter for the chat conversation dialog: it pages one-to-one conversations from the Tencent
 * IM SDK, turns each into a ConversationBean, and keeps conversationList in step with changed
 * conversations delivered over EventBus. start must run first, since it registers for EventBus
 * events and adds a listener to CustomConversationManager; onDestroy undoes both. Each batch shown
 * to the view is followed by a user-profile lookup that fills noble and viewIcon and redraws the
 * adapter when either changes. A friend-application header is rebuilt from the helper message on
 * refresh and whenever the manager reports a helper-item change, while onResume fetches the newest
 * application for the manager.
 */
package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationDialogControl
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.chat.view.dialog.FriendApplyListDialog
import com.live.voice_room.event.ConversationChangerBus
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatConversationDialogPresenter : IChatConversationDialogControl.IChatConversationPresenter() {

    /**
     * User IDs whose conversations are dropped, both in paging and in pushed updates, together
     * with every conversation that has a group ID.
     */
    private val filterMessageUserId = listOf("topbo", "vshow", "noble_admin", "money_admin", "visitor_centre")
    /**
     * Page size sent to the SDK; a page that comes back full is read as a sign that more pages
     * exist.
     */
    private val pageSize = 50
    /**
     * Cursor from the last SDK page, used only for load-more; a refresh always asks from 0.
     */
    private var nextSeq: Long = 0
    /**
     * Backing list handed to showData on refresh, on pushed updates and on delete, so edits here
     * must be followed by a showData call to reach the view.
     */
    var conversationList = mutableListOf<ConversationBean>()
    /**
     * Kept in a field so onDestroy can remove exactly the instance that setListener added.
     */
    private var onCustomActionListener: CustomConversationManager.OnActionListener? = null

    override fun start(intent: Intent?, bundle: Bundle?) {
        EventBus.getDefault().register(this)
        setListener()
    }

    /**
     * Runs on the main thread because it edits conversationList and the view; an event without a
     * list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventConversationChanger(conversationBean: ConversationChangerBus) {
        if (conversationBean.conversationList != null) {
            refreshConversation(conversationBean.conversationList!!)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Only a logged-in user gets the friend-application lookup.
        if (UserUtil.isLogin()) getOneApply()
    }

    private fun getOneApply() {
        // Asks for page 1 with size 1, so only the newest application plus the total count come
        // back; the request is bound to the lifecycle through RxUtil.
        ChatApi.instance.friendApplyList(1, 1).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<SearchUserBean>() {
                override fun onError(e: HttpErrorException) {
                    // An empty-list error clears the helper message with a count of 0; any other
                    // error leaves the manager unchanged.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        CustomConversationManager.instance.setHelperMessage(null, 0)
                    }
                }

                override fun onSuccess(t: SearchUserBean) {
                    // The first result becomes the helper message, paired with the server's total
                    // count.
                    CustomConversationManager.instance.setHelperMessage(
                        t.result!![0], t.totalCount
                    )
                }
            })
    }

    private fun setListener() {
        onCustomActionListener = object : CustomConversationManager.OnActionListener() {
            override fun onChangeConversation(conversationBean: ConversationBean) {
                // The manager may report after the view is torn down, so nothing is touched
                // without a view and its state widget.
                if (mView == null || mView?.viewState == null) return
                if (conversationBean.isHelperItem) {
                    addFriendHeaderView()
                    // The empty state needs both an empty list and no header; for example, zero
                    // conversations plus a friend header still hides the state view.
                    if (conversationList.size <= 0 && (mView?.listAdapter?.headerLayoutCount
                            ?: 0) <= 0) {
                        mView?.viewState?.state = ViewState.STATE_EMPTY
                    } else {
                        mView?.viewState?.visibility = View.GONE
                    }
                }
            }
        }
        CustomConversationManager.instance.addOnActionListener(onCustomActionListener!!)
    }

    /**
     * Refresh clears the list, rebuilds the header and asks from seq 0; load-more asks from
     * nextSeq and appends.
     */
    override fun getConversationList(isRefresh: Boolean) {
        if (isRefresh) {
            conversationList.clear()
            addFriendHeaderView()
        }
        V2TIMManager.getConversationManager().getConversationList(
            if (isRefresh) 0 else nextSeq, pageSize,
            object : V2TIMValueCallback<V2TIMConversationResult?> {
                override fun onSuccess(v2TIMConversationResult: V2TIMConversationResult?) {
                    // The SDK callback can land after the view is gone.
                    if (mView?.viewState == null) return
                    nextSeq = v2TIMConversationResult!!.nextSeq
                    val conversionList = v2TIMConversationResult.conversationList
                    val conversationListTemp = mutableListOf<ConversationBean>()
                    if (conversionList != null) {
                        // Judged on the raw page size before filtering: 50 items enables load-more
                        // even if some are filtered out, 37 disables it.
                        mView?.isLoadMore(conversionList.size >= pageSize)

                        conversionList.forEach {
                            // Listed IDs and group conversations are skipped here; conversations
                            // without a last message are dropped by sdkConversationToBean.
                            if (filterMessageUserId.contains(it.userID) || it.groupID != null) {
                                //筛选系统消息 和话题消息
                            } else {
                                val sdkToBean = sdkConversationToBean(it)
                                if (sdkToBean != null) conversationListTemp.add(sdkToBean)
                            }
                        }
                        conversationList.addAll(conversationListTemp)

                        mView?.viewState?.visibility = View.GONE
                        // Refresh sends the whole list, while load-more sends only the new page so
                        // the view can append it.
                        if (isRefresh) {
                            mView?.showData(conversationList, isRefresh)
                            if (conversationList.size <= 0 && (mView?.listAdapter?.headerLayoutCount
                                    ?: 0) <= 0) {
                                mView?.viewState?.state = ViewState.STATE_EMPTY
                            } else {
                                mView?.viewState?.visibility = View.GONE
                            }
                        } else mView?.showData(conversationListTemp, isRefresh)
                        // The profile lookup covers only the beans added from this page.
                        setUserInfo(conversationListTemp)
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    if (mView?.viewState == null) return
                    // Any SDK failure shows the error state; the list keeps whatever it had.
                    mView?.viewState?.state = ViewState.STATE_ERROR
                }
            })
    }

    /**
     * Merges pushed conversations using the same filter as paging: a bean whose userId already
     * exists replaces the old one in place, any other is inserted at the top, then the list is
     * sorted newest first and shown as a refresh.
     */
    private fun refreshConversation(sdkConversationList: List<V2TIMConversation?>?) {
        val conversationListNew = mutableListOf<ConversationBean>()
        if (sdkConversationList != null) {
            //列表过滤
            sdkConversationList.forEach {
                if (!filterMessageUserId.contains(it!!.userID) && it.groupID == null) {//屏蔽系统消息 和话题消息
                    val sdkToBean = sdkConversationToBean(it)
                    if (sdkToBean != null) conversationListNew.add(sdkToBean)
                }
            }
            //列表更新,判断是否和旧数据重叠，重复替换，不重复在首位添加
            conversationListNew.forEach { newItem ->
                var isReplace = false
                for (oldItem in conversationList) {
                    if (newItem.userId == oldItem.userId) {
                        isReplace = true
                        // Profile fields are carried over so the row keeps its badge until
                        // setUserInfo returns fresh values.
                        newItem.noble = oldItem.noble
                        newItem.viewIcon = oldItem.viewIcon
                        val index = conversationList.indexOf(oldItem)
                        conversationList.remove(oldItem)
                        conversationList.add(index, newItem)
                        break
                    }
                }
                // A new conversation goes to the front; the sort below decides its final place.
                if (!isReplace) conversationList.add(0, newItem)
            }
            //按时间排序
            if (conversationList.size > 1) {
                // sort holds the last-message time in milliseconds, so descending order puts the
                // most recent conversation first.
                conversationList.sortByDescending { it.sort }
            }
            mView?.showData(conversationList, true)
            setUserInfo(conversationListNew)
        }
    }

    /**
     * Returns null when there is no last message, so empty conversations never reach the list; SDK
     * timestamps are in seconds and become milliseconds, e.g. 1000 s becomes 1000000.
     */
    private fun sdkConversationToBean(conversation: V2TIMConversation): ConversationBean? {
        conversation.lastMessage?.let { sdkLastMessage ->
            val conversationBean = ConversationBean()
            conversationBean.nickname = conversation.showName
            conversationBean.headimgUrl = conversation.faceUrl
            if (conversation.userID != null) {
                // Every "test" substring is removed, e.g. "test42" becomes "42".
                conversationBean.userId = conversation.userID.replace("test", "")
            }
            conversationBean.conversationId = conversation.conversationID
            conversationBean.lastDate = sdkLastMessage.timestamp * 1000
            conversationBean.sort = sdkLastMessage.timestamp * 1000
            conversationBean.isGroup = conversation.type == V2TIMConversation.V2TIM_GROUP
            conversationBean.mUnreadTotal = conversation.unreadCount

            val lastMessage = ConversationBean.LastMessage()
            lastMessage.type = sdkLastMessage.elemType
            // Text messages show their text and custom messages are parsed below; any other
            // element type leaves msgInfo unset.
            if (sdkLastMessage.textElem != null) {
                lastMessage.msgInfo = sdkLastMessage.textElem.text

            } else if (sdkLastMessage.customElem != null) {
                try {
                    // The custom payload is UTF-8 JSON whose c_type picks the kind and whose
                    // c_data is itself a JSON string, parsed a second time for share and gift
                    // messages.
                    val gson =
                        JSONObject.parseObject<CustomMessage<String>>(
                            String(sdkLastMessage.customElem.data, Charsets.UTF_8),
                            object : TypeReference<CustomMessage<String>?>() {})
                    if (gson != null && gson.c_type == ChatConstant.ChatCustomMessageType.shareLiveRoomChat) {
                        val shareLiveItem = JSON.parseObject(
                            gson.c_data as String, ShareCustomMessage::class.java
                        )
                        lastMessage.msgInfo = LngStringUtil.getLngStr(
                            R.string.together_switch_live, shareLiveItem.anchorName
                        )
                    } else if (gson != null && gson.c_type == ChatConstant.ChatCustomMessageType.customGiftChat) {
                        val giftItem = JSON.parseObject(
                            gson.c_data as String, GiftCustomMessage::class.java
                        )
                        val info = MyApp.mContext.getString(
                            R.string.gift_chat_format_custom, giftItem.giftName, giftItem.giftNum.toString()
                        )
                        lastMessage.msgInfo = info
                    } else {
                        // Any other c_type shows a generic unknown-message text.
                        lastMessage.msgInfo = LngStringUtil.getLngStr(R.string.chat_unknown_message)
                    }
                } catch (e: Exception) {
                    // On a parse failure msgInfo stays unset, but the bean is still returned and
                    // listed.
                    e.printStackTrace()
                }
            }
            conversationBean.lastMessage = lastMessage
            return conversationBean
        } ?: return null
    }

    private fun addFriendHeaderView() {
        // The header is built only when SharedPreferences holds a non-empty "helperMessage", the
        // manager's helper extraInfo parses as AddFriendNotice, a view context exists and the last
        // message text is not the message_empty string; each failed check removes all headers
        // instead.
        val helperMessage = SharedPreUtils.getInstance().getString("helperMessage")
        if (helperMessage.isNullOrEmpty()) {
            mView?.listAdapter?.removeAllHeaderView()
            return
        }

        val conversationBean: ConversationBean =
            CustomConversationManager.instance.helperMessage
        val friendNotification =
            try {
                JSON.parseObject(
                    conversationBean.extraInfo, AddFriendNotice::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        if (friendNotification == null) {
            mView?.listAdapter?.removeAllHeaderView()
            return
        }
        if (mView?.viewContext == null || conversationBean.lastMessage!!
                .msgInfo == mView?.viewContext!!.getString(R.string.message_empty)
        ) {
            mView?.listAdapter?.removeAllHeaderView()
            return
        }
        val headerView = View.inflate(
            mView?.viewContext, R.layout.chat_header_conversation,
            null
        )
        val userHeaderImg = headerView.findViewById<ImageView>(R.id.userHeaderImg)
        ImageUtil.loadCircleImg(
            mView?.viewContext, userHeaderImg,
            friendNotification.headimgUrl
        )
        val userNameTv = headerView.findViewById<TextView>(R.id.userNameTv)
        userNameTv.text = friendNotification.nickname

        val markTv = headerView.findViewById<TextView>(R.id.markTv)
        // A system helper item shows a 5dp dot with its count forced to 1, unless the manager's
        // dot flag is off, in which case the badge hides and the count is zeroed; other items show
        // a number capped as "99+", e.g. 120 gives "99+" and 7 gives "7".
        if (conversationBean.mUnreadTotal > 0) {
            markTv.visibility = View.VISIBLE
            val params = markTv.layoutParams as ConstraintLayout.LayoutParams
            if (conversationBean.isVShowSystem) {
                if (conversationBean.isHelperItem && !CustomConversationManager.instance.helperMessageDot) {
                    markTv.visibility = View.GONE
                    conversationBean.mUnreadTotal = 0
                } else {
                    conversationBean.mUnreadTotal = 1
                    markTv.text = ""
                    params.width = ViewUtil.dip2px(5f)
                    params.height = ViewUtil.dip2px(5f)
                }
            } else {
                if (conversationBean.mUnreadTotal > 99) {
                    markTv.text = "99+"
                } else {
                    markTv.text = "" + conversationBean.mUnreadTotal
                }
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewUtil.dip2px(16f)

            }
            markTv.layoutParams = params
        } else {
            markTv.visibility = View.GONE
        }
        // A click clears the badge locally, turns off the manager's dot flag and opens the
        // friend-application dialog.
        headerView.findViewById<View>(R.id.rootView).setClickNotDoubleListener {
            conversationBean.mUnreadTotal = 0
            markTv.visibility = View.GONE
            CustomConversationManager.instance.setHelperMessageDot(false, null)
            FriendApplyListDialog.showDialog(mView?.viewContext!!)
        }
        // Set as the adapter header, which also counts toward the empty-state checks through
        // headerLayoutCount.
        mView?.listAdapter?.setHeaderView(headerView)
    }

    private fun setUserInfo(list: MutableList<ConversationBean>) {
        if (list.isEmpty()) return
        val ids: MutableList<String> = ArrayList()
        // IDs pass through ChatUtil.transDebugUserAccount, and results are matched back with the
        // same call on each bean's userId.
        for (item in list) ids.add(ChatUtil.transDebugUserAccount(item.userId))
        V2TIMManager.getInstance().getUsersInfo(ids, object : V2TIMValueCallback<MutableList<V2TIMUserFullInfo>?> {
            override fun onSuccess(v2TIMUserFullInfos: MutableList<V2TIMUserFullInfo>?) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.isEmpty()) {
                    return
                }
                var isChange = false
                for (fullInfo in v2TIMUserFullInfos) {
                    for (bean in list) if (fullInfo.userID == ChatUtil.transDebugUserAccount(bean.userId)) {
                        val customInfo = fullInfo.customInfo
                        // Both keys must be present; their byte-array values are turned into
                        // strings and parsed as integers.
                        if (customInfo != null && customInfo.containsKey("noble") && customInfo.containsKey("viewIcon")) {
                            try {
                                val noble = String(customInfo["noble"]!!).toInt()
                                val viewIcon = String(customInfo["viewIcon"]!!).toInt()
                                // Only a real change sets isChange, so the adapter is notified at
                                // most once per batch.
                                if (bean.noble != noble || bean.viewIcon != viewIcon) {
                                    bean.noble = noble
                                    bean.viewIcon = viewIcon
                                    isChange = true
                                }
                            } catch (e: NumberFormatException) {
                                // A non-numeric value is logged and that bean is skipped; the
                                // others are still processed.
                                LogUtil.chat(
                                    "ChatConversationPresenter Error："
                                            + customInfo["noble"] + "   " + customInfo["viewIcon"]
                                )
                            }
                        }
                    }
                }
                if (isChange) {
                    mView?.listAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(code: Int, desc: String?) {
                // Failure is only logged; rows keep their current noble and viewIcon.
                LogUtil.chat("ChatConversationPresenter getUsersInfo Failure：$code, $desc")
            }
        })
    }

    /**
     * Removes the first bean with a matching userId and redisplays the list; returning right after
     * the removal ends the loop, and with no match nothing changes.
     */
    override fun deleteItem(conversationBean: ConversationBean) {
        conversationList.forEach {
            if (it.userId == conversationBean.userId) {
                conversationList.remove(it)
                mView?.showData(conversationList, true)
                return
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Undoes the registrations from start before the superclass teardown.
        EventBus.getDefault().unregister(this)
        if (onCustomActionListener != null) {
            CustomConversationManager.instance.removeOnActionListener(onCustomActionListener!!)
        }
        super.onDestroy(owner)
    }

}
