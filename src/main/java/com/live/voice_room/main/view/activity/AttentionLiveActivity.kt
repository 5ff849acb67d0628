/*
 * Shows attention entries as a refreshable list, fetched from MainApi.main_attention 20 at a time.
 * Refresh loads page 1 and load-more loads mPage. A successful load replaces or appends rows and
 * keeps load-more on while pageNo is below totalPage. Tapping a row with status 1 enters that live
 * room, and any other row opens the user page for followUserId. When not logged in, or when the
 * first page fails or comes back empty, the list is hidden and an empty state is shown.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.Attention
import com.live.voice_room.main.data.bean.AttentionList
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class AttentionLiveActivity : HActivity<HMvpPresenter<*>>() {
    override fun setLayoutId() = R.layout.main_fragment_attention

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AttentionLiveActivity::class.java))
        }
    }

    /**
     * The next page for load-more. It becomes 2 after a successful first page and goes up by one
     * after each later success, so a failed load-more asks for the same page again.
     */
    private var mPage = 1

    override fun initView() {
        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).setTDataManager(object : HRefreshRecyclerLayout.DataManager<Attention>() {
            override fun getItemLayoutId(): Int {
                return R.layout.main_item_attention
            }

            override fun convertView(baseViewHolder: BaseViewHolder, t: Attention) {
                // Loads the head image with a 12dp corner radius and the same default drawable
                // passed for both image states.
                ImageUtil.loadRoundImg(
                    this@AttentionLiveActivity,
                    baseViewHolder.getView(com.chunfeng.live.cavs.R.id.iv_head),
                    Utils.handleImg(t.headimgUrl),
                    ViewUtil.dip2px(12f),
                    R.drawable.img_loading_default_167_208,
                    R.drawable.img_loading_default_167_208
                )
                baseViewHolder.setText(R.id.tv_room_name, t.roomName)
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_name, t.nickname)
                // The state layout is unselected when live and selected otherwise, so its selected
                // state carries the visual difference.
                when {
                    t.status == 1 -> {
                        baseViewHolder.getView<TextView>(R.id.liveStateTv).text =
                            getString(R.string.living)
                        baseViewHolder.getView<View>(R.id.liveStateLayout).isSelected = false
                        // The listener is set again on every bind, so a recycled row always acts
                        // on its current item's status.
                        baseViewHolder.itemView.setOnClickListener {
                            LiveStartHelperNew.enterLiveActivity(
                                this@AttentionLiveActivity,
                                LiveStartConfigBuilder().apply {
                                    setRoomId(t.roomId)
                                }
                            )
                        }
                    }
                    else -> {
                        baseViewHolder.getView<TextView>(R.id.liveStateTv).text =
                            getString(R.string.not_living)
                        baseViewHolder.getView<View>(R.id.liveStateLayout).isSelected = true
                        baseViewHolder.itemView.setOnClickListener {
                            UserMainActivity.start(this@AttentionLiveActivity, t.followUserId)
                        }
                    }
                }
            }
        })
        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).setOnRefreshListener(object :
            HRefreshLayout.OnRefreshListener {
            override fun onLoadMore() {
                // Uses mPage rather than a number, so load-more continues from the last successful
                // page.
                loadData(mPage)
            }

            override fun onRefresh() {
                loadData(1)
            }
        })
        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).autoRefresh()

    }

    private fun loadData(page: Int) {
        // When logged out, the spinner is stopped and only the first page shows the empty view. A
        // load-more attempt just ends.
        if (!UserUtil.isLogin()) {
            findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).finishRefreshLayout()
            if (page == 1) {
                showEmptyView()
            }
            return
        }
        // Requests 20 items for the given page.
        MainApi.getInstance().main_attention(-1, page, 20)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<AttentionList>() {
                override fun onSuccess(t: AttentionList?) {
                    findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).finishRefreshLayout()
                    if (page == 1) {
                        // A null result gives null == true, which is false, so a missing list
                        // still shows the recycler. Only a non-null empty list shows the empty
                        // state.
                        if (t?.result?.isEmpty() == true) {
                            showEmptyView()
                        } else {
                            showEmptyView(false)
                        }
                        // Page 1 has just loaded, so the next load-more requests page 2.
                        mPage = 2
                        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).replaceData(t?.result
                                ?: null)
                    } else {
                        mPage++
                        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).addData(t?.result ?: null)
                    }
                    // The Elvis operator binds tighter than <, so this is (pageNo ?: 0) <
                    // (totalPage ?: 0). For example, pageNo 3 of totalPage 3 disables load-more,
                    // and a null response compares 0 < 0, which is also false.
                    findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView)
                        .setEnableLoadMore(t?.pageNo ?: 0 < t?.totalPage ?: 0)
                }

                override fun onError(e: HttpErrorException) {
                    findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).finishRefreshLayout()
                    // An empty-list code clears the adapter and shows the empty state. A no-more
                    // code only turns off load-more and keeps the existing rows.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).adapter.setList(null)
                        showEmptyView()
                    } else if (e.code == HttpCode.State.STATE_NOT_MORE_LIST) {
                        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).setEnableLoadMore(false)
                    }
                    // Any error on the first page ends in the empty state, even after the branches
                    // above have run.
                    if (page == 1) {
                        showEmptyView()
                    }
                }

            })
    }


    /**
     * With true, the recycler is hidden and the ViewState is put into its empty state. With false,
     * the recycler is shown and the ViewState is hidden.
     */
    private fun showEmptyView(isShow: Boolean = true) {
        findViewById<HRefreshRecyclerLayout>(R.id.hRefreshRecycleView).recyclerView.visibility = if (isShow) View.GONE else View.VISIBLE
        if (isShow) {
            findViewById<ViewState>(R.id.iv_empty).setState(ViewState.STATE_EMPTY)
        } else {
            findViewById<ViewState>(R.id.iv_empty).visibility = View.GONE
        }
    }
}
