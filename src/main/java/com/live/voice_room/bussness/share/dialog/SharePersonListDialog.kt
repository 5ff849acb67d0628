/*
 * A bottom popup that lists the user's friends, lets them filter by keyword, and sends the current
 * live room to a tapped friend as a custom one-to-one chat message. The friend list is loaded page
 * by page from ChatApi into a refreshable recycler. Each search keystroke cancels the pending
 * request and reloads from page one. User ids shared during the dialog's life are kept in
 * shareUserList, so rows from later pages and refreshes keep their shared mark; a failed send
 * removes the mark again.
 */
package com.live.voice_room.bussness.share.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HEditText
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import io.reactivex.disposables.Disposable

/**
 * Lives only while shown. shareUserList and paging state start fresh for every new instance.
 */
class SharePersonListDialog(context: Context) : BottomPopupView(context) {


    /**
     * Inside instance code, the plain name shareLiveType resolves to the private instance
     * property, not to this constant of the same name.
     */
    companion object {
        /**
         * 分享直播间 --- 0
         */
        const val shareLiveType = 0

        /**
         * Sets the share type on the new instance before XPopup shows it, so the value is in place
         * when a row is tapped. The popup has no dim background and no drag, and it does not focus
         * the search box, so the keyboard stays closed on open.
         */
        fun showDialog(context: Context, shareType: Int = 0) {
            val dialog = SharePersonListDialog(context)
            dialog.shareLiveType = shareType
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .autoFocusEditText(false)
                .asCustom(dialog)
                .show()
        }
    }

    /**
     * Page size sent with every friend-list request.
     */
    private val size = 10
    /**
     * Subscription of the latest friend-list request, kept so a new search can cancel it.
     */
    private var disposable: Disposable? = null
    private var shareLiveType = 0
    /**
     * Next page for load-more. A successful refresh sets it to 2, and each successful load-more
     * adds one.
     */
    private var page = 1
    /**
     * Empty means the request asks for all friends rather than a search.
     */
    private var searchKey: String = ""
    /**
     * Ids of friends shared to while this dialog is open. They are never cleared by a refresh, so
     * re-fetched rows are marked again by filterMe.
     */
    private val shareUserList = mutableListOf<Long>()

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_chat_friend_list
    }

    override fun onCreate() {
        super.onCreate()
        // Every text change starts a new request with no delay. The previous request is disposed
        // first so its late result cannot overwrite the newer one.
        findViewById<HEditText>(R.id.keyEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box hides the clear button and empties the list before reloading
                // the unfiltered friends.
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.delImg).visibility = View.GONE
                    searchKey = ""
                    closeLastDisposable()
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.setList(
                        null
                    )
                    getData(true)
                } else {
                    searchKey = s.toString()
                    findViewById<ImageView>(R.id.delImg).visibility = View.VISIBLE
                    closeLastDisposable()
                    getData(true)
                }
            }
        })

        // Setting empty text goes through onTextChanged's empty branch, which does the reset and
        // reload.
        findViewById<ImageView>(R.id.delImg).setOnClickListener { findViewById<HEditText>(R.id.keyEt).setText("") }
        (findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Binds each FriendBean to a share row: avatar, name and the shared mark.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).tDataManager = object :
            HRefreshRecyclerLayout.DataManager<FriendBean>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_chat_friend_page_share
            }

            override fun convertView(baseViewHolder: BaseViewHolder, item: FriendBean) {
                ImageUtil.loadCircleImg(
                    context,
                    baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                    item.headimgUrl
                )
                var nameTv = baseViewHolder.getView<RedNameTextView>(R.id.nameTv)
                // The second argument is true when the friend's userId differs from numId.
                nameTv.setRedName(item.nickname, item.userId != item.numId)
                //是否已分享
                baseViewHolder.setVisible(R.id.shareFlagTv, item.isShare)
                // Friends already shared to are dimmed to 30% opacity alongside the visible shared
                // label.
                baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).alpha = (if (item.isShare) {
                    0.3f
                } else {
                    1f
                })

            }
        }

        // Acts only on unshared rows when the share type is 0. The row is marked shared before the
        // send result arrives, so a second tap during sending does nothing. A failed send undoes
        // the mark in the callback.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as FriendBean
            if (!item.isShare && shareLiveType == 0) {
                shareUserList.add(item.userId)
                item.isShare = true
                adapter.notifyItemChanged(position)
                toShareLiveRoomIm(item)
            }
        }

        // Receives true for a refresh and false for a load-more, passed straight to getData.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setOnLoadDataListener {
            getData(it)
        }
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).autoRefreshLayout()
    }

    /**
     * 取消上一次未完成的请求
     */
    private fun closeLastDisposable() {
        // Only acts while a request is pending. After disposal the observer gets no callback, so
        // the refresh indicator is stopped here instead.
        disposable?.let {
            it.dispose()
            disposable = null
            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
        }
    }

    /**
     * A refresh always asks for page 1; load-more asks for page. For example, after a refresh page
     * is 2, the next load-more requests 2 and then sets page to 3.
     */
    fun getData(isRefresh: Boolean) {
        val requestPage = if (isRefresh) 1 else page
        ChatApi.getInstance()
            .friendList(searchKey, requestPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<FriendListResult>() {
                // Stores the subscription so closeLastDisposable can cancel this request.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                override fun onError(e: HttpErrorException?) {
                    // The result can arrive after the layout is gone, so the callback stops if the
                    // view lookup returns null.
                    if (findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout) == null) {
                        return
                    }
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
                    // Code 2 is treated as an empty result: the list is cleared and the empty view
                    // is shown, with search wording if a keyword is set. Code 3 only turns off
                    // load-more. Any other error shows its message.
                    when (e?.code) {
                        2 -> {
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.setList(
                                null
                            )
                            showEmptyView(true, searchKey.isNotEmpty())
                        }
                        3 -> findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore(
                            false
                        )
                        else -> ToastUtil.showMsg(e?.message)
                    }
                }

                override fun onSuccess(friendListResult: FriendListResult) {
                    if (findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout) == null) {
                        return
                    }
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
                    // Load-more stays on while pages remain. For example, with totalPage 3,
                    // requesting page 3 turns it off.
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore(
                        requestPage < friendListResult.totalPage
                    )
                    if (isRefresh) {
                        page = 2
                        // Flags are set before the rows are handed to the adapter, so they are
                        // bound with the right shared state.
                        filterMe(friendListResult.result)
                        showEmptyView(
                            friendListResult.result.isNullOrEmpty(),
                            searchKey.isNotEmpty()
                        )
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).replaceData(
                            friendListResult.result
                        )
                    } else {
                        page++
                        filterMe(friendListResult.result)
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).addData(
                            friendListResult.result
                        )
                    }

                }
            })

    }

    /**
     * Overwrites each item's isShare from the local set, whatever the server sent. A null list is
     * ignored.
     */
    private fun filterMe(result: List<FriendBean>?) {
        result ?: return
        for (item in result) {
            item.isShare = shareUserList.contains(item.userId)
        }
    }

    private fun showEmptyView(isShow: Boolean, isSearch: Boolean) {
        // Picks the empty message by whether a search keyword is set.
        if (isSearch)
            findViewById<ViewState>(R.id.emptyView).setEmptyInfo(context.getString(R.string.search_friend_empty))
        else
            findViewById<ViewState>(R.id.emptyView).setEmptyInfo(context.getString(R.string.friend_empty))

        // The non-empty case only hides the view; the empty case switches it to the empty state.
        if (isShow) {
            // 3: 空数据状态
            findViewById<ViewState>(R.id.emptyView).setState(ViewState.STATE_EMPTY)
        } else {
            findViewById<ViewState>(R.id.emptyView).visibility = View.GONE
        }
    }

    /**
     * Builds the share payload from the current room and anchor. If either is missing, it returns
     * without sending.
     */
    private fun toShareLiveRoomIm(item: FriendBean) {
        val roomInfo = LiveRoomManager.getInstance().roomInfo ?: return
        val anchorInfo = LiveRoomManager.getInstance().currAnchorInfo ?: return
        val shareItem = ShareCustomMessage()
        shareItem.resUserId = UserUtil.getUserId()
        shareItem.roomId = roomInfo.roomId
        shareItem.roomType = roomInfo.roomType
        shareItem.roomTitle = roomInfo.roomName
        shareItem.roomCover = roomInfo.coverImg
        shareItem.anchorUserId = anchorInfo.id
        shareItem.anchorName = anchorInfo.nickname
        shareItem.anchorImg = anchorInfo.headimgUrl
        shareItem.shareMsg = ""
        // The instruction string carries the room id. For example, room 123 gives
        // "hihi:enterRoom=123".
        shareItem.shareInstruct = "hihi:enterRoom=${roomInfo.roomId}"
        // Send time in milliseconds since the epoch.
        shareItem.shareTime = System.currentTimeMillis()
        val customMessage = CustomMessage<ShareCustomMessage>()
        // 1001: 分享消息类型
        customMessage.c_type = ChatConstant.ChatCustomMessageType.shareLiveRoomChat
        customMessage.c_data = shareItem
        // The wrapper is serialized to JSON, type code plus payload, and wrapped in a custom IM
        // message.
        val messageInfo = MessageInfoUtil.buildCustomMessage(JSON.toJSONString(customMessage))

        // Sent to the friend identified by their userId as a string.
        MessageHelper.sendC2CMessage(
            messageInfo.timMessage,
            item.userId.toString(),
            object : ImCallBack {
                override fun onError(errCode: Int, errMsg: String?) {
                    // No UI rollback once the dialog is dismissed.
                    if (isDismiss) {
                        return
                    }
                    // Undoes the optimistic mark so the friend can be tapped again, and so later
                    // pages or refreshes do not re-mark them.
                    shareUserList.remove(item.userId)
                    item.isShare = false
                    // Finds the row by list lookup. The position can change after a refresh, and
                    // the item may no longer be in the list, which gives -1.
                    var updatePosition =
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.data
                            .indexOf(item)
                    if (updatePosition >= 0) {
                        var rvManager = findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).recyclerView?.layoutManager as? LinearLayoutManager
                        // The row is redrawn only when it is on screen. Otherwise it is bound
                        // again with the cleared mark when it scrolls back.
                        if (rvManager != null && updatePosition >= rvManager.findFirstVisibleItemPosition() && updatePosition <= rvManager.findLastVisibleItemPosition()) {
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.notifyItemChanged(
                                updatePosition
                            )
                        }
                    }
                    // Maps send failures to localized messages. The two block codes choose the
                    // message by which side did the blocking. Unknown codes fall back to the IM
                    // error text.
                    when (errCode) {
                        ChatConstant.MessageFailureCode.SensitiveWordsGroupCode, ChatConstant.MessageFailureCode.SensitiveWordsCode -> ToastUtil.showMsg(context.getString(R.string.send_chat_failure))
                        9519 -> ToastUtil.showMsg(context.getString(R.string.please_check_network))
                        20009 -> ToastUtil.showMsg(context.getString(R.string.no_friend_send_failure))
                        ChatConstant.MessageFailureCode.NotLogin -> ToastUtil.showMsg(context.getString(R.string.chat_not_login))
                        ChatConstant.MessageFailureCode.MuteCode -> ToastUtil.showMsg(context.getString(R.string.mute_message))
                        ChatConstant.MessageFailureCode.SpainTaIsMyBlackListCode, ChatConstant.MessageFailureCode.SpainMeIsTaBlackListCode -> ToastUtil.showMsg(
                            context.getString(
                                if (errCode == ChatConstant.MessageFailureCode.SpainTaIsMyBlackListCode) {
                                    R.string.str_you_have_blocked_the_other
                                } else {
                                    R.string.str_other_have_blocked_the_you
                                }
                            )
                        )
                        else -> ToastUtil.showMsg(errMsg)
                    }

                }

                // On success the row keeps its shared mark, and a centered toast confirms the
                // share.
                override fun onSuccess(data: Any?) {
                    ToastUtil.showMsgCenter(context?.getString(R.string.share_success))
                }
            }
        )


    }
}
