/*
 * Shows room search results in a refreshable, paged list and lets the user open a room that is
 * live. The host passes a term through search, which stores it, clears the list and starts a
 * refresh when the view exists and the term changed. Each refresh or load-more goes through
 * getData, which asks MainApi.search with type 2 and reads broadcastUserResult. The page and key
 * fields are shared state between search, getData and the result callbacks.
 */
package com.live.voice_room.main.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.SearchInfo
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.main_fragment_search_result_user.*

class SearchResultRoomFragment : HFragment<HMvpPresenter<*>>() {
    // Page size sent with every request; it is also the threshold for keeping load-more on.
    private val size = 15
    // Next page to request on load-more; a refresh always fetches page 1 and then sets this to 2.
    private var page = 1
    // Current search term; while null, getData only ends the refresh indicator and makes no
    // request.
    private var key: String? = null
    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_result_user
    }

    override fun initView(views: View) {
        refreshRecyclerView.setTDataManager(object : HRefreshRecyclerLayout.DataManager<SearchInfo.RoomInfo>() {
            override fun getItemLayoutId(): Int {
                return R.layout.main_item_attention
            }

            override fun convertView(baseViewHolder: BaseViewHolder, item: SearchInfo.RoomInfo) {
                val img: ImageView = baseViewHolder.getView(R.id.iv_head)
                ImageUtil.loadRoundImg(mContext, img, Utils.handleImg(item.headimgUrl), ViewUtil.dip2px(12F), R.drawable.img_loading_default_167_208, R.drawable.img_loading_default_167_208)
                baseViewHolder.setText(R.id.tv_room_name, item.roomName)
                baseViewHolder.setText(R.id.tv_name, item.nickname)
                // Status 1 gets the living label with the state layout unselected; any other
                // status gets the not-living label with it selected.
                if (item.status == 1) {
                    baseViewHolder.getView<TextView>(R.id.liveStateTv).text = mContext.getString(R.string.living)
                    baseViewHolder.getView<View>(R.id.liveStateLayout).isSelected = false
                    // Only live rooms get a click handler, which opens the live screen for that
                    // roomId.
                    baseViewHolder.itemView.setOnClickListener {
                        val liveStartConfig = LiveStartConfigBuilder()
                        liveStartConfig.roomId = item.roomId
                        LiveStartHelperNew.enterLiveActivity(mContext, liveStartConfig)
                    }
                } else {
                    baseViewHolder.getView<TextView>(R.id.liveStateTv).text = mContext.getString(R.string.not_living)
                    baseViewHolder.getView<View>(R.id.liveStateLayout).isSelected = true
                }
            }

        })
        // Pull-to-refresh and load-more both come through here, told apart only by isRefresh.
        refreshRecyclerView.setOnLoadDataListener { isRefresh: Boolean -> getData(isRefresh) }
    }

    override fun lazyData() {
        refreshRecyclerView.autoRefreshLayout()
    }

    fun search(key: String?) {
        // If the view is not available yet or the term is unchanged, the key is only stored, so a
        // later load picks it up without clearing anything.
        if (refreshRecyclerView != null && key != this.key) {
            isShowEmpty(false)
            this.key = key
            // Old results are cleared before the new term's results arrive, so rows for two terms
            // never mix.
            refreshRecyclerView.adapter?.setList(null)
            // A null or empty term leaves the list empty and starts no request.
            if (!key.isNullOrEmpty()) {
                refreshRecyclerView.autoRefresh()
            }
        } else {
            this.key = key
        }
    }

    private fun getData(isRefresh: Boolean) {
        if (key == null) {
            refreshRecyclerView.finishRefreshLayout()
            return
        }
        // For example, after a refresh sets page to 2, a load-more requests page 2 and then moves
        // page to 3.
        val tempPage = if (isRefresh) 1 else page
        MainApi.getInstance()
                .search(key!!, 2, tempPage, size)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<SearchInfo>() {
                    override fun onError(e: HttpErrorException) {
                        // The reply can come back after the view is gone, so the callbacks stop if
                        // the layout is null.
                        if (refreshRecyclerView == null) {
                            return
                        }
                        refreshRecyclerView.finishRefreshLayout()
                        // Code 2 clears the list and shows the empty state, code 3 turns off
                        // load-more, and any other code shows the server message.
                        when (e.code) {
                            2 -> { //无数据
                                refreshRecyclerView.adapter.setList(null)
                                isShowEmpty(true)
                            }
                            3 -> { //无更多数据
                                refreshRecyclerView.enableLoadMore(false)
                            }
                            else -> {
                                ToastUtil.showMsg(e.message)
                            }
                        }
                    }

                    override fun onSuccess(t: SearchInfo) {
                        if (refreshRecyclerView == null) {
                            return
                        }
                        isShowEmpty(false)
                        refreshRecyclerView.finishRefreshLayout()
                        if (isRefresh) {
                            page = 2
                            refreshRecyclerView.replaceData(t.broadcastUserResult.result)
                        } else {
                            page++
                            refreshRecyclerView.addData(t.broadcastUserResult.result)
                        }
                        // A full page of 15 rooms keeps load-more on; a short page, such as 9
                        // rooms, turns it off.
                        refreshRecyclerView.enableLoadMore(t.broadcastUserResult.result.size >= size)
                    }
                })
    }

    // True sets the empty view to state 3; false hides the view entirely.
    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            // 3: empty state
            emptyView.state = 3
        } else {
            emptyView.visibility = View.GONE
        }
    }
}
