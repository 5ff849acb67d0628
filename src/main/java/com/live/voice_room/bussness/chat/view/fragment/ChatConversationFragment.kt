/*
 * The presenter fills the adapter through showData: a refresh replaces the rows and load-more
 * appends them. lazyData does the first load, and only load-more is enabled after it. EventBus
 * registration spans initView to onDestroy, and a login event reloads the list. Each tap opens a
 * screen chosen by the row's kind. A delete first removes the IM conversation and only then
 * updates the presenter, the adapter and the tab badge. Callbacks from the presenter check that
 * the view still exists, since answers can arrive after it is gone.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatStartHelper
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.presenter.ChatConversationPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationControl
import com.live.voice_room.bussness.chat.util.emoticons.parse.HtmlUtils
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.activity.FriendApplyListActivity
import com.live.voice_room.bussness.chat.view.activity.NobleMessageActivity
import com.live.voice_room.bussness.chat.view.activity.SquareMessageActivity
import com.live.voice_room.bussness.chat.view.activity.VShowMessageActivity
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.event.ConversationChangerBus
import com.live.voice_room.event.UserLoginBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.android.synthetic.main.chat_fragment_convasation.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The messages tab's conversation page (ChatConversationPresenter): the pinned friend-request
 * helper and official rows, the square and noble notice rows, then the one-to-one chats. A tap
 * opens the row's screen; the swipe menu deletes a chat.
 */
class ChatConversationFragment : HFragment<IChatConversationControl.IChatConversationPresenter>(),
    IChatConversationControl.IChatConversationView {

    private val adapter = object : BaseQuickAdapter<ConversationBean, BaseViewHolder>(R.layout.chat_item_conversation) {
        override fun convert(holder: BaseViewHolder, item: ConversationBean) {
            val headerImg = holder.getView<android.widget.ImageView>(R.id.userHeaderImg)
            // Header images are checked in order: helper, official, noble, then the row's own
            // image URL.
            when {
                item.isHelperItem -> headerImg.setImageResource(R.mipmap.ic_chat_conversation_helper)
                item.isVShowItem -> headerImg.setImageResource(R.mipmap.ic_chat_conversation_logo)
                item.isNobleItem() -> headerImg.setImageResource(R.mipmap.ic_chat_noble)
                else -> ImageUtil.loadCircleImg(context, headerImg, item.headimgUrl)
            }
            // Rows other than the helper and official ones, noble and square included, show their
            // nickname.
            holder.setText(R.id.nameTv, when {
                item.isHelperItem -> getString(R.string.you_helper)
                item.isVShowItem -> getString(R.string.app_name)
                else -> item.nickname
            })
            // A lastDate of 0, as on a cleared helper row, leaves the date blank.
            holder.setText(R.id.dateTv, if (item.lastDate > 0) CommonDateFormatUtil.getChatTimeFormat(item.lastDate, System.currentTimeMillis()) else "")
            // The friend-request helper counts only while its dot is on, as the room's list header.
            holder.setGone(R.id.markTv, item.mUnreadTotal <= 0 || item.isHelperItem && !CustomConversationManager.getInstance().getHelperMessageDot())
            // Counts above 99 show "99+": 150 shows as "99+", 42 as "42".
            holder.setText(R.id.markTv, if (item.mUnreadTotal > 99) "99+" else "${item.mUnreadTotal}")
            val lastMessage = item.lastMessage
            // Type 3 shows the image label and type 4 the audio label. Any other type shows the
            // text with 20dp emoticons.
            holder.setText(R.id.messageTv, when (lastMessage?.type) {
                3 -> getString(R.string.image_format)
                4 -> getString(R.string.audio_format)
                else -> HtmlUtils.addSmileysToMessage(lastMessage?.msgInfo ?: "", false)
            })
            // Rows with extraConversation set, such as the call row, get no delete button.
            holder.setGone(R.id.delBtn, item.extraConversation)
            // The click listener ignores a quick second tap, so a screen is not opened twice.
            holder.getView<View>(R.id.rootView).setClickNotDoubleListener { openItem(item) }
            holder.getView<View>(R.id.delBtn).setOnClickListener { deleteConversation(item) }
        }
    }

    override fun createPresenter(): IChatConversationControl.IChatConversationPresenter = ChatConversationPresenter()

    override fun getLayoutId(): Int = R.layout.chat_fragment_convasation

    override fun initView(view: View) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Pull-to-refresh is off, so onRefresh never does anything; only load-more reaches the
        // presenter.
        refreshLayout.enableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                // Passing false asks for the next page, which showData appends.
                presenter?.getConversationList(false)
            }
        })
        // Registers the presenter for conversation changes and the pinned rows' updates.
        presenter?.start(null, null)
    }

    override fun lazyData() {
        // The first load shows the loading state, and retry repeats the same full refresh.
        viewState.setState(ViewState.STATE_LOADING)
        viewState.setOnTryListener { presenter?.getConversationList(true) }
        presenter?.getConversationList(true)
    }

    private fun openItem(item: ConversationBean) {
        // A detached fragment has no context, so the tap is ignored.
        val context = context ?: return
        when {
            item.isHelperItem -> {
                // The dot is cleared before opening. convert reads the dot when binding, so the
                // helper badge hides the next time the row is bound.
                CustomConversationManager.getInstance().setHelperMessageDot(false, null)
                FriendApplyListActivity.start(context)
            }
            item.isVShowItem -> VShowMessageActivity.start(context, "vshow", getString(R.string.app_name))
            item.isNobleItem() -> NobleMessageActivity.start(context)
            item.isSquareItem -> SquareMessageActivity.start(context)
            else -> ChatNewActivity.start(context, item.userId, item.nickname, item.mUnreadTotal, object : ChatStartHelper.OnFilterResultListener {
                override fun success() {
                    if (item.mUnreadTotal > 0) {
                        item.mUnreadTotal = 0
                        adapter.notifyItemChanged(adapter.getItemPosition(item))
                    }
                }

                override fun failure() {
                }
            })
        }
    }

    private fun deleteConversation(item: ConversationBean) {
        // Rows without a conversationId cannot be deleted, and the tap does nothing.
        val conversationId = item.conversationId ?: return
        V2TIMManager.getConversationManager().deleteConversation(conversationId, object : V2TIMCallback {
            override fun onSuccess() {
                // These steps run only after the IM delete succeeds. On error a toast shows and
                // the row stays in the list.
                presenter?.deleteConversation(conversationId)
                adapter.remove(item)
                EventBus.getDefault().post(ConversationChangerBus(null, 1))  // the Messages tab recounts its badge
            }

            override fun onError(code: Int, desc: String) {
                ToastUtil.showMsg(getString(R.string.delete_conversation_failure))
            }
        })
    }

    override fun showData(lists: MutableList<ConversationBean>, isRefresh: Boolean) {
        // Presenter answers can arrive after the view is destroyed; they are dropped then.
        if (view == null) return
        refreshLayout.finishRefreshLayout()
        // A refresh hands the adapter its own copy of the list, while load-more appends the new
        // page.
        if (isRefresh) adapter.setList(ArrayList(lists)) else adapter.addData(lists)
    }

    override fun isLoadMore(enable: Boolean) {
        if (view == null) return
        refreshLayout.setEnableLoadMore(enable)
    }

    /**
     * The view is looked up on every access. requireView throws when the fragment has no view.
     */
    override val viewState: ViewState
        get() = requireView().findViewById(R.id.viewState)

    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.recyclerView)

    override val listAdapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>
        get() = adapter

    /** A new login reloads the list of the new account. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(userLoginBus: UserLoginBus) {
        // A login only reloads while the view exists. A later lazyData load covers the other case.
        if (userLoginBus.isLogin && view != null) presenter?.getConversationList(true)
    }

    override fun onDestroy() {
        // Unregistering before super ends event delivery to the destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
