/*
 * Shows a paged list of custom-element IM messages from the C2C conversation whose user id arrives
 * in the intent, each parsed into an OfficialNotice card. start packs the name and userId extras,
 * and initView reads them, registers a listener that prepends live messages from "vshow", builds
 * the adapter, loads the first page and marks the conversation read. loadHistoryMessage and
 * processHistoryMsg share the lastTIMMsg cursor, so each request continues after the previous
 * page. onDestroy clears the official conversation's unread count and unregisters the listener.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.chat.view.dialog.ChatCopyDialog
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.android.synthetic.main.chat_activity_vshow_message_list.*
import java.util.ArrayList

class VShowMessageActivity : HActivity<HMvpPresenter<*>>() {
    companion object {
        /**
         * initView needs the userId extra; without it the screen skips all setup.
         */
        fun start(context: Context, userId: String, name: String) {
            context.startActivity(
                Intent(
                    context,
                    VShowMessageActivity::class.java
                ).putExtra("name", name).putExtra("userId", userId)
            )
        }
    }

    private var adapter: BaseQuickAdapter<OfficialNotice, BaseViewHolder>? = null

    /**
     * Assigned in initView and removed again in onDestroy.
     */
    private lateinit var messageListener: V2TIMAdvancedMsgListener
    private lateinit var rvManager: LinearLayoutManager

    /**
     * Messages requested per history call; a full page of 10 is what keeps load-more enabled.
     */
    private val pageSize = 10

    private var userId: String = ""

    override fun setLayoutId(): Int {
        return R.layout.chat_activity_vshow_message_list
    }

    override fun initView() {
        // A missing userId returns here, so no listener, adapter or history load is set up.
        userId = intent.getStringExtra("userId") ?: return
        titleBar.setTitle(intent.getStringExtra("name"))
        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                // 只处理来自 vshow 账号的新消息
                if (msg.userID == "vshow" && msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    // Live notices go to index 0, ahead of history pages, which processHistoryMsg
                    // appends at the end.
                    adapter?.addData(0, handlerMsg(msg))
                }
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {
            }

            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
        rvManager = LinearLayoutManager(this)
        recyclerView.layoutManager = rvManager
        adapter = object :
            BaseQuickAdapter<OfficialNotice, BaseViewHolder>(R.layout.chat_item_vshow_message_text) {
            override fun convert(holder: BaseViewHolder, item: OfficialNotice) {
                // A msgTime of zero or below hides the time header for that card.
                if (item.msgTime <= 0) {
                    holder.getView<View>(R.id.timeLayout).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.timeLayout).visibility = View.VISIBLE
                    holder.setText(
                        R.id.timeTv,
                        CommonDateFormatUtil.getChatTimeFormat(
                            item.msgTime,
                            System.currentTimeMillis()
                        )
                    )
                }
                holder.setText(R.id.titleTv,item.officialNotive?.title)
                holder.setText(R.id.contentTv, item.officialNotive?.content)
                // faceImg comes from the message's faceUrl in handlerMsg; an empty value falls
                // back to the bundled logo.
                if (item.faceImg.isNotEmpty()) {
                    ImageUtil.loadCircleImg(
                        this@VShowMessageActivity,
                        holder.getView(R.id.img),
                        item.faceImg
                    )
                } else {
                    ImageUtil.loadImg(
                        this@VShowMessageActivity,
                        holder.getView<View>(R.id.img) as ImageView,
                        R.mipmap.ic_chat_conversation_logo
                    )
                }
                val rootView = holder.getView<View>(R.id.rootView)
                rootView.setOnClickListener {
                    // A tap opens the H5 page only for a non-empty linkUrl; a null notice or null
                    // url does nothing.
                    if (item.officialNotive?.linkUrl?.isNotEmpty() == true) {
                        H5Activity.start(this@VShowMessageActivity, item.officialNotive?.linkUrl!!)
                    }
                }
                // Long-pressing the content opens the copy dialog, and returning true marks the
                // long press as handled.
                holder.getView<View>(R.id.contentTv).setOnLongClickListener(object :View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {
                        ChatCopyDialog.start(context,item.officialNotive?.content!!)
                        return true
                    }

                })
            }
        }
        recyclerView.adapter = adapter
        // Pull-to-refresh is off, so paging happens through load-more; both callbacks fetch the
        // next page from the current cursor.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadHistoryMessage()
            }

            override fun onLoadMore() {
                loadHistoryMessage()
            }
        })
        // The first call runs with lastTIMMsg null, so the SDK returns the page the conversation
        // starts from.
        loadHistoryMessage()
        setAsRead()
    }



    //标记已读
    private fun setAsRead() {
        if (userId.isEmpty()) {
            return
        }
        // The callback is null, so the result of marking messages read is ignored.
        ImHelper.setMessageRead(userId, null)
    }

    /**
     * Paging cursor: the last message of the previous page, or null before any non-empty page has
     * arrived.
     */
    private var lastTIMMsg: V2TIMMessage? = null

    private fun loadHistoryMessage() {
        V2TIMManager.getMessageManager()
            .getC2CHistoryMessageList(
                userId,
                pageSize,
                lastTIMMsg,
                object : V2TIMValueCallback<List<V2TIMMessage>> {
                    override fun onError(code: Int, desc: String) {
                        // The loading indicator is stopped first, so it ends even on failure.
                        refreshLayout.finishRefreshLayout()
                        // IM 未登录时重新切换用户模式
                        if (code == ChatConstant.MessageFailureCode.NotLogin) {
                            if (UserUtil.isLogin()) {
                                UserRoleManager.getInstance()
                                    .switchUserMode(object : UserRoleManager.OnActionListener {
                                        override fun onSuccess() {

                                        }

                                        override fun onFailure(code: Int, msg: String) {
                                        }

                                    })
                            }

                        }
                        ToastUtil.showMsg(getString(R.string.message_load_failure))
                    }

                    override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {
                        refreshLayout.finishRefreshLayout()
                        // Example: 10 messages returned keeps load-more on, 7 turns it off because
                        // no older page is expected.
                        refreshLayout.enableLoadMore(v2TIMMessages!!.size >= pageSize)
                        processHistoryMsg(v2TIMMessages)
                        // processHistoryMsg has already run, so lastTIMMsg is still null here only
                        // when this response was empty and no earlier page set the cursor.
                        if (lastTIMMsg == null) {
                            if (v2TIMMessages.isNullOrEmpty()) {
                                isShowEmpty(true)
                            } else {
                                isShowEmpty(false)
                            }
                            rvManager.scrollToPositionWithOffset(adapter?.getItemCount()!! - 1, 0)
                            recyclerView.scrollToPosition(adapter?.itemCount!! - 1)
                        }
                    }
                })
    }

    /**
     * Only custom-element messages become notices, but skipped messages still count toward the
     * cursor and the page-size check.
     */
    fun processHistoryMsg(v2TIMMessages: List<V2TIMMessage>?) {
        val list = ArrayList<OfficialNotice>()
        for (item in v2TIMMessages!!) {
            if (item.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                list.add(handlerMsg(item))
            }
        }
        if (v2TIMMessages.isNotEmpty()) {
            // Example: with a page of 10, the tenth message becomes the anchor for the next
            // request.
            lastTIMMsg = v2TIMMessages[v2TIMMessages.size - 1]
        }
        adapter?.addData(list)
    }

    private fun handlerMsg(v2TimeMessage: V2TIMMessage): OfficialNotice {
        // The custom payload bytes are decoded to text, parsed as a BaseChat, and its data field
        // is parsed again into an OfficialNotice.
        val data = String(v2TimeMessage.customElem.data)
        val officialNotice = JSON.parseObject(
            JSON.parseObject(data, BaseChat::class.java).data,
            OfficialNotice::class.java
        ) as OfficialNotice
        // Without a faceUrl on the message, whatever faceImg the parsed JSON carried is kept.
        if (v2TimeMessage.faceUrl != null) {
            officialNotice.faceImg = v2TimeMessage.faceUrl
        }
        return officialNotice
    }

    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            // Showing sets the empty state, while hiding only sets the view to GONE.
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    private fun updateHelperConversation() {
        //清除官方消息会话的未读数
        val conversationBean =
            CustomConversationManager.getInstance().getOfficialMessage()
        // setOfficialMessage is called either way, even when the count is already zero.
        if (conversationBean.mUnreadTotal > 0) {
            conversationBean.mUnreadTotal = 0
        }
        CustomConversationManager.getInstance().setOfficialMessage(conversationBean)
    }

    override fun onDestroy() {
        // Runs before the listener is removed and before super.onDestroy.
        updateHelperConversation()
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }
}
