package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.menulayout.SwipeMenuLayout
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatStartHelper
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.presenter.ChatConversationDialogPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationDialogControl
import com.live.voice_room.bussness.chat.util.emoticons.parse.HtmlUtils
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.common.widget.span.ImageSpanNew
import com.live.voice_room.event.UserLoginBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Conversation list page: one row per conversation, opening a chat dialog on tap and deleting
 * through the swipe menu. Lists are loaded and paged by the presenter.
 */
class ChatConversationFragmentDialog : HFragment<IChatConversationDialogControl.IChatConversationPresenter>(), IChatConversationDialogControl.IChatConversationView {
    var adapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>? = null

    override fun createPresenter(): IChatConversationDialogControl.IChatConversationPresenter {
        return ChatConversationDialogPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_convasation
    }

    override fun initView(views: View) {
        // Paired with the unregister in onDestroy; login events reload the list while this
        // fragment exists.
        EventBus.getDefault().register(this)

        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).enableRefresh(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        adapter = object : BaseQuickAdapter<ConversationBean, BaseViewHolder>(R.layout.chat_item_conversation) {
            override fun convert(holder: BaseViewHolder, item: ConversationBean) {
                val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
                val rootView = holder.getView<View>(R.id.rootView)
                // The left-side menu is enabled only for right-to-left layouts, so the delete menu
                // sits on the mirrored side.
                swipeLayout.setEnableLeftMenu(RTLUtils.isRTL())

                // Rows are recycled, so the background is cleared unless noble is 3 or more and
                // viewIcon is 1.
                if (item.noble < 3 || item.viewIcon != 1) {
                    rootView.setBackgroundResource(0)
                } else {
                    when (item.noble) {
                        3 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg3)
                        4 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg4)
                        5 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg5)
                    }
                }
                val userHeaderImg = holder.getView<ImageView>(R.id.userHeaderImg)
                // Helper and VShow rows cannot be swiped; the delete click below also ignores
                // them.
                if (item.extraConversation) {
                    if (item.isHelperItem) {
                        userHeaderImg.setImageResource(R.mipmap.ic_chat_conversation_helper)
                    } else if (item.isVShowItem) {
                        userHeaderImg.setImageResource(R.mipmap.ic_chat_conversation_logo)
                    }
                    swipeLayout.setEnableSwipe(false)
                } else {
                    ImageUtil.loadCircleImg(context, userHeaderImg, item.headimgUrl)
                    swipeLayout.setEnableSwipe(true)
                }
                holder.setText(R.id.nameTv, item.nickname)
                holder.setText(R.id.dateTv, CommonDateFormatUtil.getChatTimeFormat(item.lastDate, System.currentTimeMillis()))

                val markTv = holder.getView<TextView>(R.id.markTv)
                // The badge is hidden at zero and capped in text: 7 shows "7", 150 shows "99+".
                markTv.visibility = if (item.mUnreadTotal > 0) View.VISIBLE else View.GONE
                if (item.mUnreadTotal > 99) {
                    markTv.text = "99+"
                } else {
                    markTv.text = "${item.mUnreadTotal}"
                }

                val lastMessage = item.lastMessage
                val messageTv = holder.getView<TextView>(R.id.messageTv)
                // Type 2 shows the text itself, 3 and 4 show fixed image and audio labels, and any
                // other type is parsed below.
                when (lastMessage?.type) {
                    2 -> {
                        messageTv.text = lastMessage.msgInfo
                    }
                    3 -> {
                        messageTv.text = getString(R.string.image_format)
                    }
                    4 -> {
                        messageTv.text = getString(R.string.audio_format)
                    }
                    else -> { //礼物消息或者表情
                        val messageContent = lastMessage?.msgInfo!!
                        // A gift message embeds its icon URL in brackets. For "hi [httpX] ok",
                        // giftIcon is "httpX" and the text becomes "hi  &  ok". Only the first "["
                        // and first "]" are used.
                        val isGiftMsg = messageContent.contains("[http") && messageContent.contains("]")
                        if (isGiftMsg) {
                            val giftIcon = messageContent.substring(messageContent.indexOf("[") + 1, messageContent.indexOf("]"))
                            val messageTrans = messageContent.replaceRange(messageContent.indexOf("["), messageContent.indexOf("]") + 1, " & ").toString()
                            val spanStr = SpannableString(messageTrans)
                            // A 20dp placeholder drawable fills the span until the gift image
                            // loads.
                            val drawable = ContextCompat.getDrawable(context, R.mipmap.ghql_icon_face)!!
                            drawable.setBounds(0, 0, ViewUtil.dip2px(20f), ViewUtil.dip2px(20f))
                            val imgSpan = ImageSpanNew(context, messageTv, giftIcon, drawable)
                            // The span covers only the single "&" character that stands in for the
                            // bracketed URL.
                            spanStr.setSpanAny(imgSpan, messageTrans.lastIndexOf("&"), messageTrans.lastIndexOf("&") + 1)
                            messageTv.setText(spanStr, TextView.BufferType.SPANNABLE)
                            // The image is loaded after setText, so the span is already attached
                            // to messageTv.
                            imgSpan.loadImg()
                        } else {
                            messageTv.setText(HtmlUtils.addSmileysToMessage(lastMessage.msgInfo, false), TextView.BufferType.SPANNABLE)
                        }
                    }
                }
                rootView.setClickNotDoubleListener {
                    // Once the chat opens, the unread count is cleared locally and the list
                    // redrawn; nothing is redrawn when it was already zero.
                    ChatDialog.showDialog(mContext, item.userId, item.nickname, item.mUnreadTotal, object : ChatStartHelper.OnFilterResultListener {
                        override fun success() {
                            if (item.mUnreadTotal > 0) {
                                item.mUnreadTotal = 0
                                adapter?.notifyDataSetChanged()
                            }
                        }

                        override fun failure() {
                        }
                    })
                }
                holder.getView<View>(R.id.delBtn).setOnClickListener {
                    if (!item.isHelperItem && !item.isVShowItem) {
                        deleteConversation(item)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Pull-to-refresh is disabled above, so only load-more fetches, always as a non-refresh
        // page.
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                presenter?.getConversationList(false)
            }
        })
    }

    override val recyclerView: RecyclerView? get() {
        return view?.findViewById(R.id.recyclerView)
    }

    override val listAdapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>? get() {
        return adapter
    }

    override val viewContext: Context? get() {
        return mContext
    }

    /**
     * Both the first load and the retry button request the list as a refresh.
     */
    override fun lazyData() {
        val viewState = view?.findViewById<ViewState>(R.id.viewState) ?: return
        viewState.setState(ViewState.STATE_LOADING)
        viewState.setOnTryListener { presenter?.getConversationList(true) }
        presenter?.getConversationList(true)
    }

    override val viewState: ViewState? get() {
        return view?.findViewById(R.id.viewState)
    }

    override fun isLoadMore(enable: Boolean) {
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(enable)
    }

    /**
     * A refresh replaces the list, anything else appends to it. The empty state appears only when
     * a refresh returns nothing and there is no header.
     */
    override fun showData(lists: List<ConversationBean>, isRefresh: Boolean) {
        val refreshLayout = view?.findViewById<HRefreshLayout>(R.id.refreshLayout) ?: return
        val viewState = view?.findViewById<ViewState>(R.id.viewState) ?: return
        refreshLayout.finishRefreshLayout()
        if (isRefresh) {
            adapter?.setList(lists)
            if (lists.isEmpty() && adapter!!.headerLayoutCount <= 0) {
                viewState.setState(ViewState.STATE_EMPTY)
            } else {
                viewState.visibility = View.GONE
            }
        } else {
            adapter?.addData(lists)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(userLoginBus: UserLoginBus) {
        if (userLoginBus.isLogin) {
            // Rows from the previous account are cleared before the new list loads.
            if ((adapter?.data?.size ?: 0) > 0) adapter?.setList(null)
            presenter?.getConversationList(true)
        }
    }

    /**
     * 删除指定会话
     */
    private fun deleteConversation(item: ConversationBean) {
        // The conversation is removed on the IM server first. The row is dropped only on success;
        // on error it stays and a toast is shown.
        V2TIMManager.getConversationManager().deleteConversation(item.conversationId, object : V2TIMCallback {
            override fun onSuccess() {
                presenter?.deleteItem(item)
            }

            override fun onError(code: Int, desc: String) {
                ToastUtil.showMsg(mContext.getString(R.string.delete_conversation_failure))
            }
        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
