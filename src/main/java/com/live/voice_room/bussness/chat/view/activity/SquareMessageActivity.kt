/*
 * Shows the notices sent by one fixed IM account as a chat-style list, built from the Tencent IM
 * SDK. Older history is fetched a page at a time with lastTIMMsg as the cursor, and live messages
 * are appended by a listener that initView registers and onDestroy removes. Both paths turn a
 * custom message into a SquareNotice through handlerMsg. A row's msgTime is then set to 0 to hide
 * its time header when it falls within three minutes of the row before it. lastMsgTime keeps the
 * raw time of the newest row so the live path can compare against it.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.SquareNotice
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback

import java.util.Collections

import kotlinx.android.synthetic.main.chat_activity_square_message_list.*

class SquareMessageActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        // 固定 账号
        const val squareImAccount = "money_admin"

        fun start(context: Context) {
            val starter = Intent(context, SquareMessageActivity::class.java)
            context.startActivity(starter)
        }
    }

    // 【换页】起始消息
    private var lastTIMMsg: V2TIMMessage? = null
    // Number of messages asked for per history request; each pull-to-refresh asks for the next
    // older page of this size.
    private val pageSize = 10
    // Rows are held oldest first: history pages are prepended and live messages are appended.
    private var adapter: BaseQuickAdapter<SquareNotice, BaseViewHolder>? = null
    private lateinit var rvManager: LinearLayoutManager
    private lateinit var messageListener: V2TIMAdvancedMsgListener
    // Original time of the newest message in the list, kept before its header may be hidden.
    private var lastMsgTime = 0L

    override fun setLayoutId(): Int {
        return R.layout.chat_activity_square_message_list
    }

    // Registers the live listener first, then sets up the list and refresh control, then loads the
    // first history page and marks the conversation read.
    override fun initView() {
        titleBar.setTitle(getString(R.string.income_message))
        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                if (msg.userID != squareImAccount) {
                    return
                }
                // handlerMsg returns null when the message has no custom element, so such messages
                // are not added.
                handlerMsg(msg)?.apply {
                    val listCount = adapter?.data?.size ?: 0
                    // The last row's time may already be 0 (hidden), so its original time is
                    // used for the comparison.
                    val originalTime = msgTime
                    // Timestamps are in seconds. Example: the newest row was at 1000 and a message
                    // arrives at 1100, a gap of 100 < 180, so its header is hidden. A later one at
                    // 1200 compares with 1100, not with 0, so its header is hidden too. On an
                    // empty list the header is always kept.
                    if (listCount > 0 && msgTime - lastMsgTime < 3 * 60L) {
                        msgTime = 0
                    }
                    lastMsgTime = originalTime
                    adapter?.addData(this)
                    // Keeps the view at the newly appended last row.
                    rvManager.scrollToPositionWithOffset(
                        (adapter?.itemCount ?: 1) - 1,
                        0
                    )
                }
            }

            // Only the base behaviour runs, so revoked notices stay in the list.
            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {
            }
        }
        // Live messages can arrive before the first history page returns; those rows are appended
        // and the page is later inserted above them.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        rvManager = LinearLayoutManager(this)
        recyclerView.layoutManager = rvManager

        adapter = object :
            BaseQuickAdapter<SquareNotice, BaseViewHolder>(R.layout.chat_item_square_message_text) {
            override fun convert(holder: BaseViewHolder, item: SquareNotice) {
                // A msgTime of 0 is the marker for a hidden header. A shown time is converted from
                // seconds to milliseconds for the formatter.
                if (item.msgTime <= 0) {
                    holder.getView<View>(R.id.timeLayout).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.timeLayout).visibility = View.VISIBLE
                    holder.setText(
                        com.chunfeng.live.cavs.R.id.timeTv,
                        CommonDateFormatUtil.getChatTimeFormat(
                            item.msgTime * 1000,
                            System.currentTimeMillis()
                        )
                    )
                }
                val messTv = holder.getView<TextView>(R.id.contentTv)
                var spannable: SpannableString? = null
                // Reward and pay rows open the dynamic by relationId. Comment rows open the
                // comment detail with relationId and recordId. Any other row type does nothing on
                // tap.
                holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                    if (item.isReward || item.isPay) {
                        SquareDynamicNewActivity.start(this@SquareMessageActivity, item.relationId)
                    } else if (item.isComment) {
                        SquareCommentDetailActivity.startActivity(
                            this@SquareMessageActivity,
                            item.relationId, item.recordId
                        )
                    }
                }
                when {
                    // The count is formatted through Utils for reward and pay rows, while the
                    // comment text passes num as is.
                    item.isReward -> {
                        spannable = SpannableString(
                            getString(
                                R.string.square_reward_square,
                                item.nickName, Utils.getFormatNumber2(item.num.toString())
                            )
                        )
                    }
                    item.isPay -> {
                        spannable = SpannableString(
                            getString(
                                R.string.square_paid_diamond_square,
                                item.nickName, Utils.getFormatNumber2(item.num.toString())
                            )
                        )
                    }
                    item.isComment -> {
                        spannable =
                            SpannableString(
                                getString(
                                    R.string.square_comment_square,
                                    item.nickName,
                                    item.num
                                )
                            )
                    }
                }
                // Colours only the first occurrence of the nickname, and only when the built text
                // contains it.
                if ((spannable?.indexOf(item.nickName) ?: -1) >= 0) {
                    spannable?.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                this@SquareMessageActivity,
                                R.color.color_feature_5
                            )
                        ),
                        spannable.indexOf(item.nickName),
                        spannable.indexOf(item.nickName) + item.nickName.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                // The clickable range always runs from index 0 for the nickname's length, wherever
                // the nickname appears in the text. The empty updateDrawState leaves the default
                // link colour and underline off.
                spannable?.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        UserMainActivity.start(this@SquareMessageActivity, item.userId)
                    }

                    override fun updateDrawState(ds: TextPaint) {}
                }, 0, item.nickName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // When the notice matches no known type, spannable stays null and the text is
                // cleared.
                messTv?.text = spannable
                // A movement method is needed for the ClickableSpan to receive taps on the
                // TextView.
                messTv?.movementMethod = CustomLinkMovementMethod.getInstance()
            }
        }
        recyclerView.adapter = adapter

        refreshLayout.setColorSchemeResources(R.color.color_main_1)
        // Each pull fetches the page older than lastTIMMsg.
        refreshLayout.setOnRefreshListener {
            loadHistoryMessage()
        }
        loadHistoryMessage()
        setAsRead()
    }

    // 设置已读
    private fun setAsRead() {
        // No completion callback is passed, so the result is not observed here.
        ImHelper.setMessageRead(squareImAccount, null)
    }

    // With lastTIMMsg null this fetches the newest page; otherwise it fetches messages older than
    // that message.
    private fun loadHistoryMessage() {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            squareImAccount,
            pageSize, lastTIMMsg, object :
                V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onError(code: Int, desc: String) {
                    // The synthetic view reference can be null once the layout is gone, so a late
                    // callback returns early.
                    refreshLayout ?: return
                    refreshLayout.isRefreshing = false
                    // 6014: IM SDK 未登录
                    if (code == ChatConstant.MessageFailureCode.NotLogin) {
                        if (UserUtil.isLogin()) {
                            UserRoleManager.getInstance()
                                .switchUserMode(object : UserRoleManager.OnActionListener {
                                    override fun onSuccess() {}
                                    override fun onFailure(code: Int, msg: String) {}
                                })
                        }
                    }
                    ToastUtil.showMsg(getString(R.string.message_load_failure))
                }

                override fun onSuccess(messages: List<V2TIMMessage>?) {
                    refreshLayout ?: return
                    refreshLayout.isRefreshing = false
                    processHistoryMsg(messages)
                    // Checked before the cursor is set below, so only the first page shows the
                    // empty state and scrolls to the bottom.
                    if (lastTIMMsg == null) {
                        isShowEmpty(messages.isNullOrEmpty())
                        rvManager.scrollToPositionWithOffset(
                            (adapter?.itemCount ?: 1) - 1,
                            0
                        )
                    }
                    // processHistoryMsg reversed this same list in place, so index 0 is now the
                    // oldest message and becomes the cursor for the next older page.
                    if (!messages.isNullOrEmpty()) {
                        // 有数据
                        lastTIMMsg = messages[0]
                    }
                }
            }
        )
    }

    // Expects a non-null list, because of the !! below. It reverses the caller's list in place and
    // prepends the parsed rows.
    fun processHistoryMsg(messages: List<V2TIMMessage>?) {
        // 列表反序，时间小的在前面
        Collections.reverse(messages)
        val list = arrayListOf<SquareNotice>()
        messages!!.forEach {
            // Only custom messages become rows; other element types are skipped.
            if (it.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                val message = handlerMsg(it)
                message?.apply {
                    list.add(this)
                }
            }
        }
        // Set once, from the newest row of the first page that yields rows, before any headers are
        // zeroed.
        if (lastMsgTime == 0L && list.isNotEmpty()) {
            lastMsgTime = list[list.size - 1].msgTime
        }
        // Walking from newest to oldest means list[i - 1] still holds its raw time when it is
        // compared. Example: times 100, 200, 500 give i=2: 300 kept, then i=1: 100 < 180 zeroed,
        // so 100, 0, 500. The oldest row of each page is not compared with rows already shown.
        for (i in (list.size - 1) downTo 0) {
            if (i <= 0) {
                continue
            }
            if (list[i].msgTime - list[i - 1].msgTime < 3 * 60L) {
                list[i].msgTime = 0
            }
        }
        // Inserted above the rows already in the list, since every page is older than them.
        adapter?.addData(0, list)
    }

    // The custom payload is decoded with the default charset into a BaseChat JSON wrapper. Its
    // data field is itself JSON holding the SquareNotice. The SDK timestamp in seconds then
    // overwrites msgTime.
    private fun handlerMsg(v2TimeMessage: V2TIMMessage): SquareNotice? {
        v2TimeMessage.customElem ?: return null
        val data = String(v2TimeMessage.customElem.data)
        val chat = JSON.parseObject(data, BaseChat::class.java)
        val notice = JSON.parseObject(chat.data, SquareNotice::class.java) as SquareNotice
        notice.msgTime = v2TimeMessage.timestamp
        return notice
    }

    //查无数据状态
    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            // The empty state is set here, while a non-empty first page hides the view.
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // The listener is removed so the SDK no longer calls into the destroyed activity.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }
}
