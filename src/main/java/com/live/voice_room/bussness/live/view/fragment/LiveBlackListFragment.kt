/*
 * Lists users of the room page by page and lets each row be removed with one tap. Fetching and
 * removal go through the open load and remove methods, which a subclass overrides to point the
 * same paging, rows and removal flow at another server list. getData asks for page 1 on refresh or
 * the stored page otherwise, replaces or appends rows and stops load-more on a short page.
 * totalCount mirrors the last count given to the onResult listener, and a successful removal
 * lowers it by one without refetching.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.Utils
import io.reactivex.Observable

/**
 * The room's blacklist ('room/blacklist/list'); each row can be taken off the list
 * ('room/remove/blacklist'). The host hears the number of entries through onResult.
 * Other lists of the room's users (the muted ones) override the two requests.
 */
open class LiveBlackListFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Rows per request; a reply shorter than this ends load-more.
     */
    private val size = 15
    /**
     * Next page for load-more: 2 after a refresh, then 3, 4 and so on as pages are appended.
     */
    private var page = 1
    /**
     * Last count sent through setCount, and only written there, so it always equals what the
     * listener last received.
     */
    private var totalCount = 0
    private var onResultListener: ((Int) -> Unit)? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun onResult(listener: (Int) -> Unit) {
        onResultListener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_live_manage_list

    /**
     * Looked up again on every reply because a request can finish after the view is gone, in which
     * case this is null.
     */
    private fun refreshLayout(): HRefreshRecyclerLayout? = view?.findViewById(R.id.refreshRecyclerLayout)

    override fun initView(view: View) {
        val refreshLayout = view.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
        refreshLayout.setTDataManager(object : HRefreshRecyclerLayout.DataManager<BlackListList.BlackList>() {
            override fun getItemLayoutId(): Int = R.layout.item_live_black_list

            override fun convertView(holder: BaseViewHolder, item: BlackListList.BlackList) {
                holder.setText(com.chunfeng.live.cavs.R.id.userNameTv, item.nickname)
                ImageUtil.loadCircleImg(context, holder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg), Utils.handleImg(item.headimgUrl))
                with(SpanUtil) { holder.getView<TextView>(R.id.userLevelView).setWealthLevelView(context, item.wealthLevel) }
                // Only the avatar opens the user's info dialog, not the whole row.
                holder.getView<View>(com.chunfeng.live.cavs.R.id.userHeaderImg).setOnClickListener {
                    UserInfoNewDialog.showDialog(context, item.userId, false)
                }
                val removeBtn = holder.getView<TextView>(R.id.removeBtn)
                removeBtn.text = mContext.getString(R.string.remove)
                // The row's item object is passed on, and remove takes that same object out of the
                // adapter on success.
                removeBtn.setClickNotDoubleListener { remove(item) }
            }
        })
        // Pull-to-refresh and load-more both call getData, with a flag telling which one it is.
        refreshLayout.setOnLoadDataListener { isRefresh -> getData(isRefresh) }
        // Starts the first load when the view is built; lazyData does nothing.
        refreshLayout.autoRefreshLayout()
    }

    override fun lazyData() {
    }

    private fun getData(isRefresh: Boolean) {
        // page is only changed when a reply succeeds, so a failed load-more asks for the same page
        // again.
        val tempPage = if (isRefresh) 1 else page
        load(tempPage, size)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<BlackListList>() {
                override fun onSuccess(t: BlackListList?) {
                    val layout = refreshLayout() ?: return
                    // Ends the refresh or load-more spinner before any branch, so it stops on
                    // every reply that finds the view.
                    layout.finishRefreshLayout()
                    val list = t?.result ?: emptyList()
                    if (isRefresh) {
                        page = 2
                        layout.replaceData(list)
                    } else {
                        page += 1
                        layout.addData(list)
                    }
                    // With size 15, a page of 15 rows keeps load-more on; 0 to 14 rows turn it
                    // off.
                    layout.enableLoadMore(list.size >= size)
                    // The listener gets the server's total, not the number of rows shown.
                    setCount(t?.totalCount ?: 0)
                    // Checks all rows in the adapter, so an empty later page does not hide rows
                    // already listed.
                    showEmpty(layout.adapter.data.isEmpty())
                }

                override fun onError(e: HttpErrorException) {
                    val layout = refreshLayout() ?: return
                    layout.finishRefreshLayout()
                    // An empty-list reply clears the rows and reports 0. A no-more reply only
                    // stops load-more and keeps the rows. Any other failure just shows its
                    // message.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        layout.replaceData(emptyList<BlackListList.BlackList>())
                        setCount(0)
                        showEmpty(true)
                    } else if (e.code == HttpCode.State.STATE_NOT_MORE_LIST) {
                        layout.enableLoadMore(false)
                    } else {
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    /**
     * Removes one user on the server and, on success, mirrors the change locally instead of
     * reloading: the row leaves the adapter, the count drops by one and the empty view follows the
     * remaining rows.
     */
    private fun remove(item: BlackListList.BlackList) {
        remove(item.userId)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    val layout = refreshLayout() ?: return
                    layout.adapter.remove(item)
                    // Never goes below 0: with totalCount 3 the listener gets 2, with totalCount 0
                    // it gets 0.
                    setCount(if (totalCount > 0) totalCount - 1 else 0)
                    showEmpty(layout.adapter.data.isEmpty())
                }

                override fun onError(e: HttpErrorException) {
                    // On failure the row stays and the count is unchanged.
                    ToastUtil.showMsg(e.message)
                }
            })
    }

    /**
     * Default source of the rows; page and size come from getData. Overriding this and remove
     * makes the same screen show another list.
     */
    protected open fun load(page: Int, size: Int): Observable<BlackListList> =
        LiveApi.instance.blackListList(LiveRoomManager.instance.roomId, "", page, size)

    /**
     * Default removal call for a row's user. Its reply body is not read; only success or failure
     * matters.
     */
    protected open fun remove(userId: Long): Observable<Any> =
        LiveApi.instance.blackListRemove(LiveRoomManager.instance.roomId, userId)

    /**
     * Every count change goes through here, so totalCount and the listener's value stay in step.
     */
    private fun setCount(count: Int) {
        totalCount = count
        onResultListener?.invoke(count)
    }

    private fun showEmpty(isEmpty: Boolean) {
        view?.findViewById<View>(R.id.emptyView)?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
