/*
 * Shows a paged list of incoming friend applications and lets the user accept or refuse each one
 * in place. The list adapter binds each application's time, clickable nickname, message, avatar
 * and buttons according to its state, while getData fetches pages from ChatApi and updateTime
 * marks which rows show a timestamp. Accepting or refusing calls the server, then changes the
 * row's state locally, lowers totalCount and redraws; accepting also sends a greeting message.
 * When the view is destroyed, close copies the newest pending application and totalCount into the
 * shared helper conversation, but only once a page load has set totalCount.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.util.MessageHelper
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.chat_fragment_search_user_list.*

class FriendApplyListFragment : HFragment<HMvpPresenter<*>>() {
    companion object {
        val TAG: String = FriendApplyListFragment::class.java.simpleName
    }

    // Page size sent with each request; a returned page of at least this many items keeps
    // load-more enabled.
    private val size: Int = 15 // 每页显示的数量
    // Number of the next page to request when loading more; a successful refresh resets it to 2
    // because the refresh itself loaded page 1.
    private var page = 1
    // Application count reported by the server, with -1 meaning nothing has loaded since the last
    // close; it becomes the helper conversation's unread total.
    private var totalCount = -1

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_search_user_list
    }

    override fun initView(rootView: View) {
        // The data manager supplies the row layout and binds each application row every time the
        // adapter redraws, so state changes made elsewhere only need a notifyDataSetChanged.
        refreshRecyclerView.tDataManager =
            object : HRefreshRecyclerLayout.DataManager<SearchUserBean.UserBean>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.chat_item_frend_apply
                }

                override fun convertView(
                    baseViewHolder: BaseViewHolder,
                    t: SearchUserBean.UserBean
                ) {
                    // The timestamp is hidden unless updateTime flagged this row, which groups
                    // applications made close together under one time label.
                    baseViewHolder.getView<AppCompatTextView>(R.id.timeTv).run {
                        visibility = if (t.isShowTime) View.VISIBLE else View.GONE
                        text =
                            CommonDateFormatUtil.getChatTimeFormat(t.applyTime, System.currentTimeMillis())
                    }
                    baseViewHolder.getView<AppCompatTextView>(R.id.userNameTv).run {
                        val str = t.nickname + " " + getString(R.string.want_add_you_friend)
                        val builder = SpannableString(str)
                        val start = 0
                        // Only the nickname range, characters 0 up to its length, is grayed and
                        // clickable; the appended phrase keeps the default style.
                        val end = t.nickname.length
                        builder.setSpanColor(
                            ContextCompat.getColor(mContext, R.color.color_text_gray),
                            start,
                            end
                        )
                        builder.setSpanAny(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                UserMainActivity.start(mContext, t.userId)
                            }

                            // Leaving this empty keeps the nickname's gray span color instead of
                            // the link color and underline a ClickableSpan would apply.
                            override fun updateDrawState(ds: TextPaint) {
                                // 不调用 super，去掉链接默认的下划线和颜色
                            }
                        }, start, end)
                        text = builder
                        // Without a link movement method, taps on the ClickableSpan would not
                        // reach onClick.
                        movementMethod = CustomLinkMovementMethod.getInstance()
                    }
                    baseViewHolder.getView<AppCompatTextView>(R.id.msgTv).run {
                        text = t.addWording
                    }

                    ImageUtil.loadCircleImg(
                        mContext,
                        baseViewHolder.getView(R.id.userHeaderImg),
                        t.headimgUrl
                    )
                    baseViewHolder.getView<View>(R.id.userHeaderImg).setClickNotDoubleListener {
                        UserMainActivity.start(mContext, t.userId)
                    }
                    // This second listener is set last on the same avatar view, and it opens the
                    // profile only when the login check passes.
                    baseViewHolder.getView<View>(R.id.userHeaderImg).setOnClickListener {
                        if (UserUtil.isLoginToDialog())
                            UserMainActivity.start(mContext, t.userId)
                    }

                    val refuseTv = baseViewHolder.getView<View>(R.id.refuseTv).apply {
                        setOnClickListener {
                            refuseFriend(t)
                        }
                    }
                    val agreeTv = baseViewHolder.getView<View>(R.id.agreeTv).apply {
                        setOnClickListener {
                            addFriend(t)
                        }
                    }
                    // State 0 is still pending and shows both buttons; refuseFriend sets 1 and
                    // addFriend sets 2, and each of those hides the buttons and shows a fixed
                    // label with its icon.
                    baseViewHolder.getView<AppCompatTextView>(R.id.alreadyTv).run {
                        when (t.state) {
                            0 -> {
                                refuseTv.visibility = View.VISIBLE
                                agreeTv.visibility = View.VISIBLE
                                visibility = View.GONE
                            }
                            1 -> {
                                refuseTv.visibility = View.GONE
                                agreeTv.visibility = View.GONE
                                visibility = View.VISIBLE
                                text = getString(R.string.refuse)
                                var drawable =
                                    ContextCompat.getDrawable(mContext, R.mipmap.close_add_friend)
                                // The drawable's bounds must be set before
                                // setCompoundDrawablesRelative, which draws it at those bounds;
                                // the safe call covers a null result from getDrawable.
                                drawable?.setBounds(
                                    0,
                                    0,
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight
                                )
                                setCompoundDrawablesRelative(drawable, null, null, null)
                            }
                            2 -> {
                                refuseTv.visibility = View.GONE
                                agreeTv.visibility = View.GONE
                                visibility = View.VISIBLE
                                text = getString(R.string.already_add)
                                var drawable =
                                    ContextCompat.getDrawable(mContext, R.mipmap.confirm_add_friend)
                                drawable?.setBounds(
                                    0,
                                    0,
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight
                                )
                                setCompoundDrawablesRelative(drawable, null, null, null)
                            }
                        }
                    }
                }
            }
        // The listener's flag is true for a pull-to-refresh and false for load-more.
        refreshRecyclerView.setOnLoadDataListener {
            refreshRecyclerView ?: return@setOnLoadDataListener
            // 当刷新的时候，将列表数据清空

            if (it) {
                // Clearing before the request means a refresh never shows stale rows mixed with
                // the new first page.
                refreshRecyclerView.adapter.data.clear()
                refreshRecyclerView.adapter.notifyDataSetChanged()
            }
            getData(it)
        }
        // Starts the first refresh as soon as the view is built, which triggers the load listener
        // with a true flag.
        refreshRecyclerView.autoRefreshLayout()
    }

    override fun lazyData() {
    }

    // After the server confirms the refusal, the row switches to state 1; on failure nothing
    // changes, so the buttons stay available.
    private fun refuseFriend(userBean: SearchUserBean.UserBean) {
        ChatApi.getInstance().friendRefuse(userBean.userId).`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException?) {

                }

                override fun onSuccess(t: Any?) {
                    refreshRecyclerView ?: return
                    // The guard keeps the count from dropping below zero and leaves the -1 "not
                    // loaded" value untouched.
                    if (totalCount > 0) {
                        totalCount -= 1
                    }
                    userBean.state = 1
                    refreshRecyclerView.adapter.notifyDataSetChanged()
                }

            })
    }

    // Mirrors refuseFriend but sets state 2 and, once the server confirms, sends the greeting to
    // the new friend.
    private fun addFriend(userBean: SearchUserBean.UserBean) {
        ChatApi.getInstance().friendAccept(userBean.userId).`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException?) {

                }

                override fun onSuccess(t: Any?) {
                    refreshRecyclerView ?: return
                    if (totalCount > 0) {
                        totalCount -= 1
                    }
                    userBean.state = 2
                    refreshRecyclerView.adapter.notifyDataSetChanged()
                    addFriendSuccess(userBean.userId)
                }
            })
    }

    /**
     * 成功添加好友后，给好友发一段打招呼的消息
     */
    private fun addFriendSuccess(id: Long) {
        // The greeting text comes from a string resource followed by a fixed token, and it is sent
        // as a one-to-one message to the accepted user's id; success and failure are both ignored.
        val messageInfo = MessageInfoUtil.buildTextMessage(
            mContext.getString(R.string.friend_greet) + "[ee_2]"
        )
        MessageHelper.sendC2CMessage(messageInfo.timMessage, id.toString(), object : ImCallBack {
            override fun onSuccess(data: Any?) {

            }

            override fun onError(errCode: Int, errMsg: String?) {

            }
        })
    }

    /**
     * 更新当前消息列表，已读则更新为最新一条申请好友人的内容、时间
     */
    private fun updateHelperConversation() {
        // Changes the shared helper conversation in place and then assigns it back to the manager.
        val conversationHelperMessage = CustomConversationManager.getInstance().helperMessage
        val data = refreshRecyclerView.adapter.data
        for (userBean in data) {
            // Walks rows in adapter order and uses the first one still pending, so with pages
            // ordered newest first it reflects the most recent open application.
            if ((userBean as SearchUserBean.UserBean).state == 0) {
                // Applies totalCount only when a count is known, keeping the existing unread total
                // otherwise.
                if (totalCount >= 0) {
                    conversationHelperMessage.mUnreadTotal = totalCount
                }
                conversationHelperMessage.lastMessage!!.msgInfo =
                    userBean.nickname + getString(R.string.add_you_friend)
                conversationHelperMessage.lastDate = userBean.applyTime
                // The extra info is rewritten as AddFriendNotice JSON with this applicant's avatar
                // and nickname, but only when it is already non-empty.
                if (conversationHelperMessage.extraInfo.length > 0) {
                    val noticeBean =
                        JSON.parseObject(conversationHelperMessage.extraInfo, AddFriendNotice::class.java)
                    noticeBean.headimgUrl = userBean.headimgUrl
                    noticeBean.nickname = userBean.nickname
                    conversationHelperMessage.extraInfo = JSON.toJSONString(noticeBean)
                }
                CustomConversationManager.getInstance().helperMessage = conversationHelperMessage
                return
            }
        }
        // No pending rows remain, so when a last message exists the conversation is reset to a
        // zero date, zero unread and the empty-message text.
        if (conversationHelperMessage.lastMessage != null) {
            conversationHelperMessage.lastDate = 0
            conversationHelperMessage.mUnreadTotal = 0
            conversationHelperMessage.lastMessage!!.msgInfo = getString(R.string.message_empty)
            CustomConversationManager.getInstance().helperMessage = conversationHelperMessage
        }
    }

    private fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1, while load-more asks for the stored next page.
        val tempPage = if (isRefresh) 1 else page
        ChatApi.getInstance().friendApplyList(tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<SearchUserBean>() {
                override fun onError(e: HttpErrorException) {
                    refreshRecyclerView ?: return
                    refreshRecyclerView.finishRefreshLayout()

                    // Error code 2 sets the count to 0 and shows the empty view, code 3 only stops
                    // load-more, and any other code shows the error message.
                    when (e.code) {
                        2 -> {
                            totalCount = 0
                            isShowEmpty(true)
                        }
                        3 ->
                            refreshRecyclerView.enableLoadMore(false)
                        else -> ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(t: SearchUserBean) {
                    refreshRecyclerView ?: return
                    // Any successful response hides the empty view, even when this page follows an
                    // earlier empty result.
                    isShowEmpty(false)
                    totalCount = t.totalCount
                    refreshRecyclerView.finishRefreshLayout()
                    // Timestamp flags are computed per page before the rows are added, so the
                    // first row of each loaded page always shows its time.
                    updateTime(t.result)
                    // Example: a refresh loads page 1 and sets page to 2, then load-more requests
                    // page 2 and sets page to 3.
                    if (isRefresh) {
                        page = 2
                        refreshRecyclerView.replaceData(t.result)
                    } else {
                        page += 1
                        refreshRecyclerView.addData(t.result)
                    }
                    // A short page, for example 9 rows when size is 15, is taken as the end of the
                    // list and disables load-more.
                    refreshRecyclerView.enableLoadMore(t.result!!.size >= size)
                }
            })
    }

    /**
     * 前后两时间超过3分，显示时间
     */
    private fun updateTime(bean: List<SearchUserBean.UserBean>?) {
        bean ?: return
        bean[0].isShowTime = true
        if (bean.size == 1) return
        // Each row is compared with the last row that showed a time, not with the row just before
        // it.
        var currTime = bean[0].applyTime
        for (i in 1 until bean.size) {
            // The subtraction assumes later rows are older. Example: times 10:00, 9:59 and 9:56
            // show the first, skip 9:59 (1 minute), and show 9:56 (4 minutes), which becomes the
            // new reference.
            if (currTime - bean[i].applyTime >= 1000 * 60 * 3) {
                currTime = bean[i].applyTime
                bean[i].isShowTime = true
            }
        }
    }

    // Showing sets the empty state on the empty view, while hiding sets its visibility to GONE.
    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            emptyView.state = ViewState.STATE_EMPTY
        } else {
            emptyView.visibility = View.GONE
        }
    }

    // The conversation update runs before super.onDestroyView so the list's adapter data is still
    // reachable.
    override fun onDestroyView() {
        close()
        super.onDestroyView()
    }

    /**
     * 关闭好友申请列表界面，更新消息列表
     */
    fun close() {
        // Skips the update when no page has loaded, and resetting to -1 afterwards prevents a
        // second call from repeating it.
        if (totalCount != -1) {
            updateHelperConversation()
            totalCount = -1
        }
    }
}
