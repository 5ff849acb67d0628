/*
 * Implements a bottom message composer for the current live room that sends either a plain group
 * message or an @ message naming up to five picked people. The companion keeps one instance in
 * window and shows it again on later calls, so unsent text and mentions carry over unless the room
 * id recorded at the last dismissal differs from the current one. A successful send clears window,
 * which forces a fresh composer next time, and reports the message to onActionListener. Failures
 * only toast, and sensitive-word failures also empty the input.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.LiveSendMessageHelper
import com.live.voice_room.bussness.live.view.widget.tab.MessageEditText
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

class SendMessageDialog(context: Context) : BottomPopupView(context) {
    private var onActionListener: OnActionListener? = null

    /**
     * Room id at the last dismissal, 0 until the first one; showDialog compares it with the
     * current room to decide whether to reuse this instance.
     */
    private var lastRoomId: Long = 0
    private var lastSendMessageTime: Long = 0
    /**
     * Read only in onCreate, where it becomes a mention, so setting it after creation does not
     * touch the editor.
     */
    var atPerson: LivePersonList.LivePerson? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_send_message
    }

    override fun onDismiss() {
        // Recorded on every dismissal, including the one that follows each send.
        lastRoomId = LiveRoomManager.getInstance().roomId
        super.onDismiss()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.sendTv).isSelected = true //禁用发送按钮

        // Only at creation is atPerson turned into a mention in the editor.
        if (atPerson != null) {
            findViewById<MessageEditText>(R.id.inputEt).apply {
                addNameItem(atPerson!!)
            }
        }

        findViewById<HTextView>(R.id.sendTv).setOnClickListener {
            val msg = getEtValue()
            // getEtValue trims, so text of only spaces becomes empty and is refused.
            if (msg.isEmpty()) {
                ToastUtil.showMsg(context.getString(R.string.cannot_send_empty_message))
                return@setOnClickListener
            }
            // Without mentions the trimmed full text goes out as a plain group message; with any
            // mention, realText is sent together with the mention list.
            if (findViewById<MessageEditText>(R.id.inputEt).addNameList.size <= 0) {
                sendScreenMessage(getEtValue())
            } else {
                // A second emptiness check runs on realText, the value actually sent in this
                // branch.
                if (findViewById<MessageEditText>(R.id.inputEt).realText.isEmpty()) {
                    ToastUtil.showMsg(context.getString(R.string.cannot_send_empty_message))
                    return@setOnClickListener
                }
                sendGroupOpenAtMessage(
                    findViewById<MessageEditText>(R.id.inputEt).realText
                )
            }
            // The popup closes as soon as the send starts, before its callback; on failure window
            // still holds this instance, so the next showDialog in the same room reopens it with
            // its text.
            dismiss()
        }

        findViewById<ImageView>(R.id.aTv).setOnClickListener {
            // At most five mentions: with five already added, picking is refused; the picker is
            // given the current list.
            if (findViewById<MessageEditText>(R.id.inputEt).addNameList.size >= 5) {
                ToastUtil.showMsg(context.getString(R.string.max_at_num))
                return@setOnClickListener
            }
            PersonListDialog.showDialog(
                context,
                object : PersonListDialog.OnClickItemListener {
                    override fun itemClick(person: LivePersonList.LivePerson) {
                        findViewById<MessageEditText>(R.id.inputEt).addNameItem(person)
                        // 400 ms after the pick, posted on the send button's view, the cursor
                        // moves to the end of the text and the soft keyboard opens.
                        findViewById<HTextView>(R.id.sendTv).postDelayed({
                            findViewById<MessageEditText>(R.id.inputEt).setSelection(
                                findViewById<MessageEditText>(
                                    R.id.inputEt
                                ).text.toString().length
                            )
                            CommonUtil.openSoftInput(
                                context,
                                findViewById<MessageEditText>(R.id.inputEt)
                            )
                        }, 400)
                    }
                },
                findViewById<MessageEditText>(R.id.inputEt).addNameList
            )
        }

        findViewById<MessageEditText>(R.id.inputEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Recomputed after every edit from realText, not from the trimmed text that
                    // the send check uses.
                    findViewById<HTextView>(R.id.sendTv).isSelected =
                        findViewById<MessageEditText>(R.id.inputEt).realText.isEmpty() //禁用发送按钮
                }
            })
    }

    /**
     * 发送弹幕消息
     */
    private fun sendScreenMessage(message: String) {
        lastSendMessageTime = System.currentTimeMillis()
        // Sends to the room that is current at send time, read from LiveRoomManager.
        LiveSendMessageHelper.sendGroupMessage(
            LiveRoomManager.getInstance().roomId,
            message,
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    // A null result on success reports nothing and leaves window set.
                    data?.apply {
                        // The cast expects the helper to return a ChatMessage and throws
                        // otherwise.
                        val chatMessage = data as ChatMessage
                        onActionListener?.sendMessageSuccess(chatMessage)
                        atPerson = null
                        // Clearing window makes the next showDialog build a fresh, empty composer
                        // instead of reusing this one.
                        SendMessageDialog.window = null
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // Both sensitive-word codes empty the editor text and its mentions, both mute
                    // codes only toast, and any other code is shown in the toast text.
                    when (errCode) {
                        ChatConstant.MessageFailureCode.SensitiveWordsGroupCode,
                        ChatConstant.MessageFailureCode.SensitiveWordsCode -> {
                            findViewById<MessageEditText>(R.id.inputEt).clearData()
                            findViewById<MessageEditText>(R.id.inputEt).setText("")

                            ToastUtil.showMsg(
                                context.getString(R.string.send_chat_failure)
                            )
                        }

                        ChatConstant.MessageFailureCode.MuteGroupCode,
                        ChatConstant.MessageFailureCode.MuteCode -> {
                            ToastUtil.showMsg(
                                context.getString(R.string.mute_message)
                            )
                        }

                        else -> {
                            ToastUtil.showMsg(
                                context.getString(R.string.send_chat_failure_s, "$errCode")
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * 发送群 @ 消息
     */
    private fun sendGroupOpenAtMessage(message: String) {
        // Each mention becomes a receiver with its userId and nickname; isRedName is set when
        // userId differs from numId.
        val receiverUserList: MutableList<ChatAtMessage.ReceiverUser> = mutableListOf()
        findViewById<MessageEditText>(R.id.inputEt).addNameList.forEach {
            val receiverBean = ChatAtMessage.ReceiverUser()
            receiverBean.atUserID = it.userId
            receiverBean.atUserName = it.nickname
            receiverBean.isRedName = it.userId != it.numId
            receiverUserList.add(receiverBean)
        }
        lastSendMessageTime = System.currentTimeMillis()
        LiveSendMessageHelper.sendGroupAtMessage(
            LiveRoomManager.getInstance().roomId,
            message,
            receiverUserList,
            true,
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    data?.apply {
                        // On this path the success result must be a ChatPublicAtMessage, and it
                        // goes to sendAtOpenMsgSuccess.
                        val chatMessage = data as ChatPublicAtMessage
                        onActionListener?.sendAtOpenMsgSuccess(chatMessage)
                        atPerson = null
                        SendMessageDialog.window = null
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    // Handles errors the same way as the plain message path.
                    when (errCode) {
                        ChatConstant.MessageFailureCode.SensitiveWordsGroupCode,
                        ChatConstant.MessageFailureCode.SensitiveWordsCode -> {
                            findViewById<MessageEditText>(R.id.inputEt).clearData()
                            findViewById<MessageEditText>(R.id.inputEt).setText("")

                            ToastUtil.showMsg(
                                context.getString(R.string.send_chat_failure)
                            )
                        }

                        ChatConstant.MessageFailureCode.MuteGroupCode,
                        ChatConstant.MessageFailureCode.MuteCode -> {
                            ToastUtil.showMsg(
                                context.getString(R.string.mute_message)
                            )
                        }

                        else -> {
                            ToastUtil.showMsg(
                                context.getString(R.string.send_chat_failure_s, "$errCode")
                            )
                        }
                    }
                }
            })
    }

    fun isHavePerson(): Boolean {
        // True once at least one mention is in the editor.
        return findViewById<MessageEditText>(R.id.inputEt).addNameList.size > 0
    }

    private fun getEtValue(): String {
        // Trimmed text, used by the empty check and as the body of a plain message.
        return findViewById<MessageEditText>(R.id.inputEt).text?.trim().toString()
    }

    override fun show(): BasePopupView {
        // The root view is shown here before the popup and hidden again in dismiss; the safe call
        // skips this when the view isn't found.
        findViewById<HConstraintLayout>(R.id.root_sendmsg_view)?.visibility = View.VISIBLE
        return super.show()
    }

    override fun dismiss() {
        findViewById<HConstraintLayout>(R.id.root_sendmsg_view)?.visibility = View.GONE
        super.dismiss()
    }

    interface OnActionListener {
        fun sendAtOpenMsgSuccess(data: ChatPublicAtMessage)

        fun sendMessageSuccess(data: ChatMessage)
    }

    companion object {
        /**
         * Shared composer instance, set by both showDialog variants and cleared after a successful
         * send or a room change.
         */
        var window: SendMessageDialog? = null

        fun showDialog(
            context: Context?,
            onActionListener: OnActionListener?
        ): SendMessageDialog? {
            // A null context returns null without touching window.
            if (context == null) return null

            // 房间已切换时不复用之前的弹窗
            window?.apply {
                // Example: an instance dismissed in room 100 and reopened in room 200 is dropped,
                // and a new one is built below.
                if (lastRoomId != LiveRoomManager.getInstance().roomId) {
                    SendMessageDialog.window = null
                }
            }

            if (window == null) {
                window = SendMessageDialog(context)
                window!!.onActionListener = onActionListener
                // Shown with no shadow, and the keyboard opens automatically.
                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .autoOpenSoftInput(true)
                    .asCustom(window)
                    .show()
            } else {
                // The reused dialog keeps its earlier text and mentions. The onActionListener
                // passed in here replaces the earlier one.
                window!!.onActionListener = onActionListener
                window!!.show()
            }

            return window!!
        }

        fun showDialog(
            context: Context?,
            atPerson: LivePersonList.LivePerson?,
            onActionListener: OnActionListener?
        ): SendMessageDialog? {
            if (context == null) return null
            // Without a person this falls back to the reuse path above.
            if (atPerson == null) return showDialog(context, onActionListener)

            // With a person, a new composer always replaces window, so any earlier unsent text is
            // dropped, and the older instance is not dismissed here.
            window = SendMessageDialog(context)
            window!!.onActionListener = onActionListener
            // Set before show so that onCreate can add it as a mention.
            window!!.atPerson = atPerson
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoOpenSoftInput(true)
                .asCustom(window)
                .show()

            return window!!
        }
    }
}
