/*
 * Shows a one-to-one chat conversation as a scrolling list backed by a MessageAdapter, and keeps
 * that list filled from the Tencent IM SDK. Older pages are requested with loadHistoryMessage,
 * which anchors on the oldest row; processHistoryMsg then reverses, filters and stamps them before
 * prepending. Live or resent messages enter through addData or updateData and are appended at the
 * bottom. msgAdapter and rvManager are shared by every method, and events go back to the host
 * through onActionListener: send retries, load completion, scroll position and the first-page
 * visible count.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.view.adapter.MessageAdapter
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

import java.util.Collections

import org.greenrobot.eventbus.EventBus

class ChatMessageView : RecyclerView {
    /**
     * The adapter every method reads and writes; only init and setAdapter assign it.
     */
    var msgAdapter: MessageAdapter? = null
        private set
    /**
     * Peer account whose C2C history is requested; set it before calling loadHistoryMessage.
     */
    var userId = "" //好友id
    lateinit var rvManager: LinearLayoutManager
    var onActionListener: OnActionListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Replaces the adapter used by this view's methods and attaches it to the RecyclerView.
     */
    fun setAdapter(adapter: MessageAdapter?){
        // Keeps msgAdapter in step with the attached adapter so the data methods act on it; the
        // onTrySend forwarding from init is not wired onto the passed adapter.
        msgAdapter = adapter
        super.setAdapter(adapter)
    }
    fun init() {
        rvManager = LinearLayoutManager(context)
        layoutManager = rvManager
        msgAdapter = MessageAdapter()
        // Forwards the adapter's send-retry tap to this view's listener, which may be null at that
        // time and is read only when the tap happens.
        msgAdapter?.onActionListener = (object : MessageAdapter.OnActionListener {
            override fun onTrySend(item: MessageInfo) {
                onActionListener?.onTrySend(item)
            }
        })
        super.setAdapter(msgAdapter)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Reports on every scroll so the host can track whether the bottom row is showing
                // and which row is first.
                onActionListener?.scrollPosition(isScrollBottom(), rvManager.findFirstVisibleItemPosition())
            }
        })
    }

    fun clearData() {
        // Passing null to setList empties the adapter's data.
        msgAdapter?.setList(null)
    }

    /**
     * 在线消息加载更多
     */
    fun loadHistoryMessage() {
        // The oldest loaded row, at index 0, is the anchor for the next older page; with no rows
        // the first page is requested.
        if (msgAdapter?.data.isNullOrEmpty()) {
            loadHistoryMessage(null)
        } else {
            loadHistoryMessage(msgAdapter!!.data[0])
        }
    }

    /**
     * 在线消息加载更多
     */
    private fun loadHistoryMessage(lastMessage: MessageInfo?) {
        var lastTIMMsg: V2TIMMessage? = null
        if (lastMessage != null) {
            lastTIMMsg = lastMessage.timMessage
        }
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(ChatUtil.transDebugUserAccount(userId), ChatConstant.ChatConfig.loadHistoryCount,
            lastTIMMsg, object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onError(code: Int, desc: String) {
                    // The listener still gets a finish call, with an empty list, so loading state
                    // can end on failure too.
                    onActionListener?.loadDataFinish(emptyList())
                    // Only when the SDK reports not-logged-in while the app still holds a login
                    // does it ask UserRoleManager to switch user mode; that result is ignored.
                    if (code == ChatConstant.MessageFailureCode.NotLogin && UserUtil.isLogin()) {
                        val userRoleManager = UserRoleManager.getInstance()
                        userRoleManager.switchUserMode(object : UserRoleManager.OnActionListener {
                            override fun onSuccess() {

                            }

                            override fun onFailure(code: Int, msg: String) {

                            }
                        })
                    }
                    EventBus.getDefault().post(ChatFragment.ChatMessageToast(context.getString(R.string.message_load_failure)))
                }

                override fun onSuccess(timMessages: List<V2TIMMessage>?) {
                    onActionListener?.loadDataFinish(timMessages)
                    processHistoryMsg(timMessages)
                    // A null anchor means this was the first page, so it jumps to the newest row;
                    // after 600 ms, once layout has settled, it reports how many rows fit on
                    // screen, e.g. first 3 and last 10 visible gives 8.
                    if (lastTIMMsg == null && msgAdapter != null) {
                        rvManager.scrollToPositionWithOffset(msgAdapter!!.itemCount - 1, 0)
                        postDelayed({
                            onActionListener?.showUnHistoryMessage(rvManager.findLastVisibleItemPosition() - rvManager.findFirstVisibleItemPosition() + 1)
                        }, 600)
                    }
                }
            })
    }

    //处理当前的历史消息
    fun processHistoryMsg(
        timMessages: List<V2TIMMessage>?,
    ) {
        //在线消息是最近的时间在最前面，所以要反序回来
        Collections.reverse(timMessages)
        // Text, image, audio and custom rows are kept and others are dropped; the loop runs from
        // the end so removeAt never shifts an index still to be visited.
        var infos = MessageInfoUtil.TIMMessages2MessageInfos(timMessages, false)
        var i = infos.size - 1
        while (i >= 0) {
            val msg = infos[i]
            when (msg.msgType) {
                MessageInfo.MSG_TYPE_TEXT, MessageInfo.MSG_TYPE_IMAGE, MessageInfo.MSG_TYPE_AUDIO, MessageInfo.MSG_TYPE_CUSTOM -> {
                    if (msg.msgType == MessageInfo.MSG_TYPE_CUSTOM) {
                        val customData = msg.timMessage.customElem.data
                        if (customData.isNotEmpty()) {
                            try {
                                // A custom row's subtype comes from c_type in its JSON payload; if
                                // parsing fails, customMsgType is left unset and the row is kept.
                                val customMessage = JSON.parseObject<CustomMessage<String>>(customData, CustomMessage::class.java)
                                msg.customMsgType = customMessage.c_type
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                else -> {
                    infos.removeAt(i)
                }
            }
            i--
        }
        // Marks a row to show its time when it is at least 180 later than the row before; times
        // 1000, 1100, 1300 give true, false, true. The first row of each batch is always true,
        // whatever it follows.
        var i1 = infos.size - 1
        while (i1 >= 0) {
            if (i1 > 0) {
                val nextInfo = infos[i1]
                val lastInfo = infos[i1 - 1]
                nextInfo.showTime = nextInfo.msgTime - lastInfo.msgTime >= 3L * 60
            } else {
                infos[i1].showTime = true
            }
            i1--
        }
        // Older messages go in at index 0, above the rows already shown.
        msgAdapter?.addData(0, infos)
    }

    fun addData(msg: V2TIMMessage) {
        val infos = MessageInfoUtil.TIMMessage2MessageInfo(msg)
        if (infos.isNotEmpty()) {
            // Only the first MessageInfo produced from the SDK message is used.
            addData(infos[0])
        }
    }

    fun addData(msg: MessageInfo) {
        when (msg.msgType) {
            MessageInfo.MSG_TYPE_TEXT, MessageInfo.MSG_TYPE_IMAGE, MessageInfo.MSG_TYPE_AUDIO, MessageInfo.MSG_TYPE_CUSTOM -> {
            }
            else -> {
                return
            }
        }
        if (msg.msgType == MessageInfo.MSG_TYPE_CUSTOM) {
            val customData = msg.timMessage.customElem.data
            if (customData.isNotEmpty()) {
                try {
                    val customMessage = JSON.parseObject<CustomMessage<String>>(customData, CustomMessage::class.java)

                    msg.customMsgType = customMessage.c_type
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val list = msgAdapter?.data
        if (!list.isNullOrEmpty()) {
            // A new row shows its time when at least 180 has passed since the current last row; in
            // an empty list showTime keeps whatever value it already had.
            msg.showTime = msg.msgTime - msgAdapter!!.data[msgAdapter!!.data.size - 1].msgTime >= 3 * 60
        }
        msgAdapter?.addData(msg)
    }

    fun updateData(msg: MessageInfo) {
        val list = msgAdapter?.data
        if (list.isNullOrEmpty()) return
        // Found with equals; the row is moved to the bottom, and a row that is not present is
        // ignored.
        val index = list.indexOf(msg)
        if (index >= 0) {
            msgAdapter?.remove(index)
            msgAdapter?.addData(msg)
            scrollToEnd()
        }
    }

    /**
     * [滚动到底部]
     */
    fun scrollToEnd() { //回到底部
        if (adapter != null) {
            rvManager.scrollToPositionWithOffset(msgAdapter!!.itemCount - 1, 0)
        }
    }

     /**
      * Counts position from the end: with 20 items, position 3 scrolls to index 17. When position
      * exceeds the item count, it scrolls to the top.
      */
     fun moveToPosition(position: Int) {
        if (adapter != null) {
            val systemMsgs: Int = adapter!!.itemCount
            if (systemMsgs > position - 1) {
                scrollToPosition(systemMsgs - position)
            } else {
                scrollToPosition(0)
            }
        }
    }

    /**
     * [是否是在底部]
     */
    fun isScrollBottom(): Boolean {
        // If there is no adapter or data, the expected last index falls back to 0.
        return rvManager.findLastVisibleItemPosition() == (msgAdapter?.data?.size ?: 1) - 1
    }

    interface OnActionListener {
        fun onTrySend(item: MessageInfo)

        fun loadDataFinish(timMessages: List<V2TIMMessage?>?)

        fun scrollPosition(bottom: Boolean, firstVisibleItemPosition: Int)

        fun showUnHistoryMessage(visibleCount: Int)

    }
}
