/*
 * Shows a chat-style list of notices that arrive as IM custom messages from the fixed account
 * nobleImAccount. initView registers a live-message listener, builds the adapter, then requests
 * the first history page and marks the conversation read. History pages are fetched backwards from
 * the oldest message shown and prepended, while live messages are appended at the end. Both paths
 * turn raw messages into NobleNotice through handlerMsg and hide a notice's time label when it
 * falls under 180 seconds after the item before it, with lastMsgTime carrying the newest original
 * time between the two paths.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.android.synthetic.main.chat_activity_vshow_message_list.*
import java.util.Collections

class NobleMessageActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Messages per history request; a page shorter than this turns load-more off.
     */
    private val pageSize = 10
    /**
     * Anchor for the next history request: null asks for the newest page, afterwards it holds the
     * oldest message received so far.
     */
    private var lastTIMMsg: V2TIMMessage? = null
    // Original time of the newest message in the list, kept before its label may be hidden.
    private var lastMsgTime = 0L

    override fun setLayoutId(): Int {
        return R.layout.chat_activity_vshow_message_list
    }

    override fun onSpainViewInit() {
        super.onSpainViewInit()
        titleBar.title = getString(R.string.vip_notice)
        nobleAdminBtn.setVisibility(View.GONE)
    }

    override fun initView() {
        titleBar.title = getString(R.string.noble_special)
        // The button is shown only for noble type 5 or above and opens the feedback H5 page; any
        // lower value hides it.
        if (UserUtil.getNobleType()>=5) {
            nobleAdminBtn.setVisibility(View.VISIBLE)
            nobleAdminBtn.setOnClickListener {
                H5Activity.start(this, Constant.H5LinkUrl.feedback,false)
            }
        } else {
            nobleAdminBtn.setVisibility(View.GONE)
        }
        // Only messages whose userID is nobleImAccount are handled; anything else reaching this
        // listener is ignored.
        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                if (msg.userID == nobleImAccount) {
                    var bean = handlerMsg(msg)
                    bean?.let {
                        var size = adapter?.data?.size ?: 0
                        val originalTime = it.msgTime
                        if (size > 0) {
                            // Live messages follow the same rule as history: the time label is
                            // hidden when the message is under 180 seconds after the last item in
                            // the list, compared with that item's original time.
                            if (it.msgTime - lastMsgTime < 3 * 60) {
                                it.msgTime = 0
                            }
                        }
                        lastMsgTime = originalTime
                        adapter?.addData(it)
                        // Brings the newly appended notice, now the last item, into view.
                        rvManager.scrollToPositionWithOffset((adapter?.itemCount ?: 1) - 1, 0)
                    }
                }
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {}

            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        rvManager = LinearLayoutManager(this)
        recyclerView.layoutManager = rvManager
        adapter = object : BaseQuickAdapter<NobleNotice, BaseViewHolder>(R.layout.chat_item_square_message_text) {
            // msgTime is in seconds and is 0 when the grouping rule cleared it, so a positive
            // value is multiplied by 1000 before formatting against the current time in
            // milliseconds.
            override fun convert(holder: BaseViewHolder, item: NobleNotice) {
                //处理时间显示
                if (item.msgTime <= 0) {
                    holder.getView<View>(R.id.timeLayout).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.timeLayout).visibility = View.VISIBLE
                    holder.setText(com.chunfeng.live.cavs.R.id.timeTv, CommonDateFormatUtil.getChatTimeFormat(item.msgTime * 1000, System.currentTimeMillis()))
                }
                holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.img).setImageResource(R.mipmap.ic_chat_noble)
                var messTv = holder.getView<TextView>(R.id.contentTv)
                val spannable: SpannableString
                var linkStartIndex = -1
                // Types 1, 2 and 3 start the link one character past the end of item.mess in the
                // formatted text, type 10 right after it; other types show item.mess with no link.
                // E.g. text "ABC xyz" with mess "ABC" gives 0 + 3 + 1 = 4, so the link covers
                // "xyz".
                when (item.type) {
                    1, 2 -> {
                        spannable = SpannableString(context.getString(R.string.noble_notice_see_format, item.mess))
                        linkStartIndex = spannable.indexOf(item.mess) + item.mess.length + 1
                    }
                    3 -> {
                        spannable = SpannableString(context.getString(R.string.noble_notice_recharge_format, item.mess))
                        linkStartIndex = spannable.indexOf(item.mess) + item.mess.length + 1
                    }
                    10 -> {
                        spannable = SpannableString(context.getString(R.string.vip_notice_see_format, item.mess))
                        linkStartIndex = spannable.indexOf(item.mess) + item.mess.length
                    }
                    else -> spannable = SpannableString(item.mess)
                }
                // Empty text clears the view and returns before any span or movement method is
                // set.
                if (spannable.isEmpty()) {
                    messTv.text = ""
                    return
                }
                // The span is added only when the start lies inside the text, so a format with
                // nothing after the message stays plain.
                if (linkStartIndex >= 0 && linkStartIndex < spannable.length) {
                    //处理超链接
                    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@NobleMessageActivity, R.color.color_feature_5)), linkStartIndex, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // Opens NobleNewActivity with the notice's noble type, or 0 when
                            // nobleInfo is null.
                            NobleNewActivity.start(context, item.nobleInfo?.nobleType ?: 0, true)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // keeps the plain text style, no underline
                        }
                    }, linkStartIndex, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                messTv.text = spannable
                // The ClickableSpan only receives taps once a link movement method is set on the
                // TextView.
                messTv.movementMethod = CustomLinkMovementMethod.getInstance()
            }
        }
        recyclerView.adapter = adapter

        // Pull-to-refresh is turned off, so pages come from load-more; both callbacks fetch the
        // next older page.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadHistoryMessage()
            }

            override fun onLoadMore() {
                loadHistoryMessage()
            }

        })
        // lastTIMMsg is still null here, so this fetches the newest page.
        loadHistoryMessage()
        setAsRead()
    }

    private fun setAsRead() {
        if (nobleImAccount.isEmpty()) {
            return
        }
        ImHelper.setMessageRead(nobleImAccount, null)
    }

    private fun loadHistoryMessage() {
        // Passing lastTIMMsg as the anchor asks for messages older than it; null asks for the
        // latest ones.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(nobleImAccount, pageSize, lastTIMMsg, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(v2TIMMessages: List<V2TIMMessage>?) {
                refreshLayout.finishRefreshLayout()
                // A full page keeps load-more on; a shorter page means the start of the
                // conversation was reached.
                refreshLayout.enableLoadMore(v2TIMMessages?.size!! >= pageSize)
                // processHistoryMsg reverses v2TIMMessages in place, so afterwards index 0 is the
                // oldest message of this page, which is then kept as the anchor for the next
                // request.
                processHistoryMsg(v2TIMMessages)
                // Only on the first page: the empty state is decided and the list scrolls to the
                // newest notice at the bottom.
                if (lastTIMMsg == null) {
                    isShowEmpty(v2TIMMessages.isNullOrEmpty())
                    rvManager.scrollToPositionWithOffset(adapter?.itemCount!! - 1, 0)
                }
                if (!v2TIMMessages.isNullOrEmpty()) {
                    lastTIMMsg = v2TIMMessages[0]
                }
            }

            override fun onError(code: Int, desc: String) {
                refreshLayout.finishRefreshLayout()
                // A not-logged-in error while the app still counts the user as logged in starts
                // switchUserMode with no-op callbacks; the failure toast is shown in every error
                // case.
                if (code == ChatConstant.MessageFailureCode.NotLogin) {//客户端未登录
                    if (UserUtil.isLogin) {//登陆了的要重新登陆
                        UserRoleManager.getInstance().switchUserMode(object : UserRoleManager.OnActionListener {
                            override fun onSuccess() {

                            }

                            override fun onFailure(code: Int, msg: String) {

                            }

                        })

                    }
                }
                ToastUtil.showMsg(getString(R.string.message_load_failure))
            }

        })
    }

    /**
     * 内部处理 消息内容按时间降序的历史消息
     * @param list
     */
    fun processHistoryMsg(list: List<V2TIMMessage?>?) {
        // Reverses the caller's list in place to oldest-first; loadHistoryMessage reads index 0
        // after this call and depends on that order.
        Collections.reverse(list)

        var timMessages = ArrayList<NobleNotice>()
        for (item in list!!) {
            // Only custom-element messages are kept, and a null from handlerMsg drops the message.
            if (item!!.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {  //自定义消息类型（IM发的）
                var bean = handlerMsg(item)
                bean?.let {
                    timMessages.add(it)
                }
            }
        }
        // Set only while still 0, i.e. from the first page, because later pages are older; it
        // takes the newest original time before any label is cleared below.
        if (lastMsgTime == 0L && timMessages.isNotEmpty()) {
            lastMsgTime = timMessages[timMessages.size - 1].msgTime
        }
        if (timMessages.size > 0) {
            // Walking from the end compares each item with its predecessor's original time, since
            // the predecessor is not cleared yet. E.g. times 1000, 1100, 1400: 1400 - 1100 = 300
            // keeps its label, 1100 - 1000 = 100 is cleared, and the first item keeps its label
            // because it is never compared with the page shown below it.
            var i = timMessages.size - 1
            while (i >= 0) {
                var bean = timMessages[i]
                if (i > 0) {
                    if (bean.msgTime - timMessages[i - 1].msgTime < 3 * 60) {
                        bean.msgTime = 0
                    }
                }
                --i
            }
        }
        // Inserted at position 0 because each page is older than everything already in the list.
        adapter?.addData(0, timMessages)
    }

    /**
     * 解析IM消息
     * @param v2TimeMessage
     * @return 返回null 不需要显示在列表
     */
    private fun handlerMsg(v2TimeMessage: V2TIMMessage): NobleNotice? {
        if (v2TimeMessage.customElem == null) {
            return null
        }
        val elem = v2TimeMessage.customElem
        // The custom element bytes are decoded with the platform default charset and parsed as a
        // BaseChat envelope whose data string holds the NobleNotice JSON.
        val data = String(elem.data)
        val bean=JSON.parseObject<BaseChat>(data,BaseChat::class.java)
        var dataJson=bean.data
        val notice= JSON.parseObject(dataJson,NobleNotice::class.java) as NobleNotice
        // msgTime is replaced by the IM message timestamp in seconds, which both the grouping rule
        // and the adapter read.
        notice.msgTime = v2TimeMessage.timestamp
        return notice
    }

    private fun isShowEmpty(isShow: Boolean) {
        // An empty result shows the empty state; otherwise the empty view is hidden entirely.
        if (isShow) {
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    companion object {
        const val nobleImAccount = "noble_admin"
        /**
         * Opens the notice list; no extras are passed.
         */
        fun start(context: Context) {
            val starter = Intent(context, NobleMessageActivity::class.java)
            context.startActivity(starter)
        }
    }
    /**
     * Assigned in initView and removed in onDestroy, so onDestroy needs initView to have run
     * first.
     */
    private lateinit var messageListener: V2TIMAdvancedMsgListener
    override fun onDestroy() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }
    /**
     * Created in initView; null until then, which the safe calls on it allow for.
     */
    private var adapter: BaseQuickAdapter<NobleNotice, BaseViewHolder>? = null
    private lateinit var rvManager: LinearLayoutManager
}
