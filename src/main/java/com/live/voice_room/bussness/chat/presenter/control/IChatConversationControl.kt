/*
 * Pairs a conversation-list view with its presenter. The presenter loads pages of ConversationBean
 * and hands them to showData, where isRefresh tells the view whether to replace or append.
 * isLoadMore switches further paging on or off. The view exposes its state widget, list and
 * adapter so the presenter can drive them directly.
 */
package com.live.voice_room.bussness.chat.presenter.control

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean

interface IChatConversationControl {
    interface IChatConversationView : HMvpView {
        fun showData(lists: MutableList<ConversationBean>, isRefresh: Boolean)
        fun isLoadMore(enable: Boolean)
        val viewState: ViewState
        val recyclerView: RecyclerView
        val listAdapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>
    }

    abstract class IChatConversationPresenter : HMvpPresenter<IChatConversationView>() {
        abstract fun getConversationList(isRefresh: Boolean)
        abstract fun deleteConversation(conversationId: String)
    }
}
