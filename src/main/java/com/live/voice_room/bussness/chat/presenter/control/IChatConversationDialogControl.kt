/*
 * Holds the same conversation-list contract as the page variant, but for a dialog. Every exposed
 * view member is nullable, so a presenter must null-check before use, and the view also supplies a
 * Context. Items are deleted by passing the whole ConversationBean rather than an id, and showData
 * takes a read-only List.
 */
package com.live.voice_room.bussness.chat.presenter.control

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean

interface IChatConversationDialogControl {
    interface IChatConversationView : HMvpView {
        fun showData(lists: List<ConversationBean>, isRefresh: Boolean)
        fun isLoadMore(enable: Boolean)
        val viewState: ViewState?
        val recyclerView: RecyclerView?
        val listAdapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>?
        val viewContext: Context?
    }

    abstract class IChatConversationPresenter : HMvpPresenter<IChatConversationView>() {
        abstract fun getConversationList(isRefresh: Boolean)
        abstract fun deleteItem(conversationBean: ConversationBean)
    }
}
