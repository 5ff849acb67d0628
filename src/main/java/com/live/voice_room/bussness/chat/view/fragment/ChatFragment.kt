package com.live.voice_room.bussness.chat.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.privador.library.helper.PickerHelper
import com.privador.library.ui.base.HFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.presenter.ChatPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatControl
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.chat.view.widget.ChatMessageView
import com.live.voice_room.bussness.chat.view.widget.InputView
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.ui.ImageGridActivity
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.android.synthetic.main.chat_fragment_chat.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One-to-one chat pane, hosted full screen by ChatNewActivity and half screen by ChatDialog.
 * Arguments: "chatId" (the friend's user id), "historyUnread" (unread count when opened) and
 * "isHalf" (hosted by the dialog).
 */
class ChatFragment : HFragment<IChatControl.IChatPresenter>(), IChatControl.IChatView {

    /**
     * A short notice for the user, posted by the chat widgets.
     */
    data class ChatMessageToast(var msg: String)

    /**
     * Posted by the gift dialog after a gift was sent outside a room; the pane sends it to the
     * friend as a gift message.
     */
    data class GiftSuccess(var giftName: String, var giftIcon: String, var giftNum: Int)

    private var chatId: String = ""
    private var historyUnread = 0
    private var isHalf = false
    private var isLoadingHistory = false

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            if (msg == null || msg.groupID != null) return
            if (msg.userID != ChatUtil.transDebugUserAccount(chatId)) return
            if (view == null) return
            // Read before the row is added: afterwards the new row is the last and not yet on screen.
            val atBottom = chatMessageView.isScrollBottom()
            chatMessageView.addData(msg)
            if (atBottom || msg.isSelf) {
                chatMessageView.scrollToEnd()
            }
            ImHelper.setMessageRead(ChatUtil.transDebugUserAccount(chatId), null)
        }
    }

    override fun createPresenter(): IChatControl.IChatPresenter {
        return ChatPresenter()
    }

    override fun getLayoutId(): Int = R.layout.chat_fragment_chat

    override fun initView(view: View) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        chatId = arguments?.getString("chatId") ?: ""
        historyUnread = arguments?.getInt("historyUnread", 0) ?: 0
        isHalf = arguments?.getBoolean("isHalf", false) ?: false

        chatMessageView.userId = chatId
        chatMessageView.onActionListener = object : ChatMessageView.OnActionListener {
            override fun onTrySend(item: MessageInfo) {
                sendMessageInfo(item, true)
            }

            override fun loadDataFinish(timMessages: List<V2TIMMessage?>?) {
                isLoadingHistory = false
                presenter?.checkIsGreetMessage(timMessages?.filterNotNull() ?: emptyList())
            }

            override fun scrollPosition(bottom: Boolean, firstVisibleItemPosition: Int) {
                if (bottom) unreadTipTv.visibility = View.GONE
            }

            override fun showUnHistoryMessage(visibleCount: Int) {
                // More unread messages than fit on the first screen: offer a jump to the first.
                if (historyUnread > visibleCount) {
                    unreadTipTv.text = "$historyUnread"
                    unreadTipTv.visibility = View.VISIBLE
                }
            }
        }
        chatMessageView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reaching the top loads the page of older messages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)
                    && !isLoadingHistory && (chatMessageView.msgAdapter?.data?.size ?: 0) > 0
                ) {
                    isLoadingHistory = true
                    chatMessageView.loadHistoryMessage()
                }
            }
        })
        chatMessageView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                inputView.onTouchCloseDialog()
            }
            false
        }
        unreadTipTv.setClickNotDoubleListener {
            chatMessageView.moveToPosition(historyUnread)
            unreadTipTv.visibility = View.GONE
        }

        inputView.setOnInputListener(object : InputView.OnInputListener {
            override fun sendImgMessageClick() {
                val activity = activity ?: return
                PickerHelper.pickerImage(activity, false)
                ImagePicker.getInstance().isMultiMode = false
                // Started from the activity, which turns request 888 into an image message.
                activity.startActivityForResult(Intent(activity, ImageGridActivity::class.java), 888)
            }

            override fun sendMessage(messageInfo: MessageInfo) {
                sendMessageInfo(messageInfo, false)
            }

            override fun getFragment(): ChatFragment? {
                return this@ChatFragment
            }

            override fun recyclerScrollToEnd() {
                chatMessageView.scrollToEnd()
            }

            override fun clickGift() {
                val userId = chatId.toLongOrNull() ?: return
                GiftNewDialog.showDialog(context, -1L, "", "", userId)
            }

            override fun onRecordStatusChanged(status: Int) {
                recordTipView.setRecordState(status)
            }
        })
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
    }

    /**
     * Starts the presenter with the arguments ("chatId"); it checks whether sending is allowed and
     * then calls loadHistoryChat.
     */
    override fun lazyData() {
        presenter?.start(activity?.intent, arguments)
    }

    fun isHalfScreenView(): Boolean {
        return isHalf
    }

    /**
     * Called by the presenter once it knows whether sending is allowed.
     */
    override fun loadHistoryChat() {
        if (view == null) return
        chatMessageView.clearData()
        isLoadingHistory = true
        chatMessageView.loadHistoryMessage()
        ImHelper.setMessageRead(ChatUtil.transDebugUserAccount(chatId), null)
    }

    override fun finishPage() {
        val parent = parentFragment
        if (parent is ChatDialog) {
            parent.dismissAllowingStateLoss()
        } else {
            activity?.finish()
        }
    }

    /**
     * Switches the pane to another friend (the activity was reused for a new chat).
     */
    fun changeChatUser(chatId: String) {
        if (chatId == this.chatId) return
        this.chatId = chatId
        arguments = (arguments ?: Bundle()).apply { putString("chatId", chatId) }
        if (view == null) return
        chatMessageView.userId = chatId
        chatMessageView.clearData()
        unreadTipTv.visibility = View.GONE
        presenter?.start(null, arguments)
    }

    /**
     * Sends a message built by the input bar (or an image picked by the activity). isRetry is
     * true when a failed message is sent again: it stays in its row instead of being added.
     */
    fun sendMessageInfo(messageInfo: MessageInfo, isRetry: Boolean) {
        val state = presenter?.sendMessageCheck()
        if (state == null || !state.state) {
            if (!state?.reason.isNullOrEmpty()) ToastUtil.showMsg(state?.reason)
            return
        }
        sendToFriend(messageInfo, isRetry)
    }

    private fun sendToFriend(messageInfo: MessageInfo, isRetry: Boolean) {
        if (view == null || chatId.isEmpty()) return
        messageInfo.status = MessageInfo.STATUS_SENDING
        if (isRetry) {
            chatMessageView.updateData(messageInfo)
        } else {
            chatMessageView.addData(messageInfo)
            chatMessageView.scrollToEnd()
        }
        MessageHelper.sendC2CMessage(messageInfo.timMessage, chatId, object : ImCallBack {
            override fun onSuccess(data: Any?) {
                messageInfo.status = MessageInfo.STATUS_SEND_SUCCESS
                if (data is V2TIMMessage) messageInfo.timMessage = data
                notifyMessageChanged(messageInfo)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                messageInfo.status = MessageInfo.STATUS_SEND_FAIL
                notifyMessageChanged(messageInfo)
                val context = context ?: return
                when (errCode) {
                    ChatConstant.MessageFailureCode.SensitiveWordsCode,
                    ChatConstant.MessageFailureCode.SensitiveWordsGroupCode ->
                        ToastUtil.showMsg(context.getString(R.string.send_chat_failure))
                    ChatConstant.MessageFailureCode.MuteGroupCode,
                    ChatConstant.MessageFailureCode.MuteCode ->
                        ToastUtil.showMsg(context.getString(R.string.mute_message))
                    else -> ToastUtil.showMsg(context.getString(R.string.send_chat_failure_s, errCode.toString()))
                }
            }
        })
    }

    private fun notifyMessageChanged(messageInfo: MessageInfo) {
        if (view == null) return
        val adapter = chatMessageView.msgAdapter ?: return
        val index = adapter.data.indexOf(messageInfo)
        if (index >= 0) adapter.notifyItemChanged(index)
    }

    /**
     * Closes the emoticon panel and the keyboard when the host goes away. Gives true only when the
     * host must not finish now; this pane never holds the host back.
     */
    fun onHideMotion(): Boolean {
        if (view != null) {
            inputView.onTouchCloseDialog()
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatMessageToast(toast: ChatMessageToast) {
        if (!isResumed) return
        ToastUtil.showChatMessageToast(view, toast.msg)
    }

    /**
     * A gift sent from this pane goes to the friend as a gift message; gifts always pass the
     * chat check. Only the chat in front, whose gift panel sent it, answers: chats below it stay alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftSuccess(giftSuccess: GiftSuccess) {
        if (!isResumed) return
        val receiveUserId = chatId.toLongOrNull() ?: return
        val giftMessage = GiftCustomMessage().apply {
            giftNum = giftSuccess.giftNum
            resUserId = receiveUserId
            giftName = giftSuccess.giftName
            giftIcon = giftSuccess.giftIcon
        }
        val customMessage = CustomMessage<String>().apply {
            c_type = ChatConstant.ChatCustomMessageType.customGiftChat
            c_data = JSON.toJSONString(giftMessage)
        }
        val messageInfo = MessageInfoUtil.buildCustomMessage(JSON.toJSONString(customMessage))
        messageInfo.customMsgType = ChatConstant.ChatCustomMessageType.customGiftChat
        sendToFriend(messageInfo, false)
    }

    override fun onDestroyView() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
