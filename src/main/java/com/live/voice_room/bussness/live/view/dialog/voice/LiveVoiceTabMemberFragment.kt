/*
 * Shows the room's audience as a paged list in an HRefreshRecyclerLayout. initView installs the
 * row binder and a load listener, then starts a refresh, which reaches getData with isRefresh
 * true. getData asks for page 1 on refresh or the stored page on load-more. Its observer replaces
 * or appends rows, advances page, stops load-more after a short page, toggles the empty view and
 * hands the server's total to the onResult listener. The request is bound to the fragment's
 * lifecycle, and each callback looks the layout up again and stops if the view is gone.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.Utils

/**
 * The people in the voice room ('room/person/list'). The host hears the total through onResult.
 */
class LiveVoiceTabMemberFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Rows asked for per request; a reply with fewer rows than this ends load-more.
     */
    private val size = 15
    /**
     * Next page for load-more. A refresh sets it to 2 and each appended page raises it by one, so
     * after a refresh and two load-mores it is 4.
     */
    private var page = 1
    private var onResultListener: ((Int) -> Unit)? = null

    /**
     * Only one listener is kept; a later call replaces it. It gets the server total after each
     * successful load, and 0 when the error branch clears the list.
     */
    fun onResult(listener: (Int) -> Unit) {
        onResultListener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_live_voice_tab_member

    private fun memberRv(): HRefreshRecyclerLayout? = view?.findViewById(R.id.memberRv)

    override fun initView(view: View) {
        val memberRv = view.findViewById<HRefreshRecyclerLayout>(R.id.memberRv)
        memberRv.setTDataManager(object : HRefreshRecyclerLayout.DataManager<LivePersonList.LivePerson>() {
            override fun getItemLayoutId(): Int = R.layout.live_voice_item_noble_list

            override fun convertView(holder: BaseViewHolder, item: LivePersonList.LivePerson) {
                val nobleImg = holder.getView<ImageView>(R.id.nobleImg)
                // nobleType 1 to 5 picks a badge. Any other value clears the image, so a recycled
                // row does not keep the previous person's badge.
                when (item.nobleType) {
                    1 -> nobleImg.setImageResource(R.mipmap.noble_1)
                    2 -> nobleImg.setImageResource(R.mipmap.noble_2)
                    3 -> nobleImg.setImageResource(R.mipmap.noble_3)
                    4 -> nobleImg.setImageResource(R.mipmap.noble_4)
                    5 -> nobleImg.setImageResource(R.mipmap.noble_5)
                    else -> nobleImg.setImageDrawable(null)
                }
                ImageUtil.loadCircleImg(context, holder.getView(R.id.headImg), Utils.handleImg(item.headimgUrl))
                holder.getView<TextView>(R.id.nameTv).text = item.nickname
                with(SpanUtil) { holder.getView<TextView>(R.id.levelTv).setWealthLevelView(mContext, item.wealthLevel) }
                // Tapping anywhere on the row opens that user's info dialog.
                holder.getView<View>(R.id.rootView).setOnClickListener {
                    UserInfoNewDialog.showDialog(context, item.userId, false)
                }
            }
        })
        // Pull-to-refresh and load-more both go through getData; the flag tells which one it is.
        memberRv.setOnLoadDataListener { isRefresh -> getData(isRefresh) }
        // Triggers the first load as soon as the view is built; lazyData does nothing.
        memberRv.autoRefreshLayout()
    }

    override fun lazyData() {
    }

    private fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1 and leaves page alone until the reply arrives, so a
        // failed request keeps the old value.
        val tempPage = if (isRefresh) 1 else page
        LiveApi.instance.livePersonList(LiveRoomManager.instance.roomId, 1, tempPage, size)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<LivePersonList>() {
                override fun onSuccess(t: LivePersonList?) {
                    // The reply can arrive after the view is destroyed; with no layout left, it is
                    // dropped.
                    val layout = memberRv() ?: return
                    layout.finishRefreshLayout()
                    // A null reply or a null result counts as an empty page.
                    val list = t?.result ?: emptyList()
                    if (isRefresh) {
                        page = 2
                        layout.replaceData(list)
                    } else {
                        page += 1
                        layout.addData(list)
                    }
                    // A full page of 15 rows may have more behind it; 14 or fewer means this was
                    // the last one.
                    layout.enableLoadMore(list.size >= size)
                    // Checks all rows in the adapter, not just this page, so an empty later page
                    // does not show the empty view over rows already listed.
                    showEmpty(layout.adapter.data.isEmpty())
                    onResultListener?.invoke(t?.totalCount ?: 0)
                }

                override fun onError(e: HttpErrorException) {
                    val layout = memberRv() ?: return
                    layout.finishRefreshLayout()
                    // For code 2 the rows are cleared, the empty view is shown and 0 is reported.
                    // Code 3 only stops load-more and keeps the rows. Any other error shows its
                    // message and leaves the list as it is.
                    when (e.code) {
                        2 -> {
                            layout.replaceData(emptyList<LivePersonList.LivePerson>())
                            showEmpty(true)
                            onResultListener?.invoke(0)
                        }
                        3 -> layout.enableLoadMore(false)
                        else -> ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    private fun showEmpty(isEmpty: Boolean) {
        view?.findViewById<View>(R.id.emptyView)?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
