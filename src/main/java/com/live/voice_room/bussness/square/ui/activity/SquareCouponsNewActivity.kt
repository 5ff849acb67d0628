/*
 * Shows a paged ranking of reward entries for the square item whose id arrives in the "id" extra.
 * initView sets up how each row is bound and the refresh listeners; a refresh calls
 * squareRewardList(true) and load-more calls squareRewardList(false). On success the handler
 * either replaces or appends the rows, puts the total count in the title and moves pageNo on; on
 * error it tells an empty list apart from having no more pages. pageNo is state shared across
 * these calls and names the page the next load-more asks for.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.viewstate.ViewState
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.util.NumberFormatUril
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewardList
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewards
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.square_activity_coupons_new.*

class SquareCouponsNewActivity : HActivity<HMvpPresenter<*>>() {
    // Read from the "id" extra in initView, 0 when absent, and sent unchanged with every list
    // request.
    private var squareId: Int = 0
    // Page the next load-more requests: set to 1 and then moved on to 2 by a successful refresh,
    // and moved on by one after each successful load-more.
    private var pageNo = 1
    override fun setLayoutId(): Int {
        return R.layout.square_activity_coupons_new
    }

    companion object {
        /**
         * Puts the id under "id", the key initView reads back; no intent flags are added.
         */
        fun startActivity(context: Context, id: Int) {
            context.startActivity(
                Intent(
                    context,
                    SquareCouponsNewActivity::class.java
                ).putExtra("id", id)
            )
        }
    }

    override fun initView() {
        // The swipe-back edge is one eighth of the screen width, e.g. 135px on a 1080px-wide
        // screen.
        swipeBackLayout?.setEdgeSize(ViewUtil.getScreenWidth() / 8)
        squareId = intent.getIntExtra("id", 0)

        refreshLayout.setTDataManager(object : HRefreshRecyclerLayout.DataManager<RankRewards>() {
            override fun getItemLayoutId(): Int {
                return R.layout.square_item_rewards
            }

            override fun convertView(
                baseViewHolder: BaseViewHolder,
                item: RankRewards
            ) {
                baseViewHolder.getView<ImageView>(R.id.iv_head).apply {
                    ImageUtil.loadCircleImg(
                        this@SquareCouponsNewActivity,
                        this,
                        item.userHeadImg
                    )
                    // Open the rewarder's profile, unless it is the current user
                    this.setClickNotDoubleListener {
                        if (UserUtil.isLogin()
                            && item.userId != UserUtil.getUserId()
                        )
                            UserMainActivity.start(
                                this@SquareCouponsNewActivity,
                                item.userId
                            )
                    }
                }
                baseViewHolder.setText(R.id.tv_name, item.nickname)
                baseViewHolder.setText(
                    R.id.tv_d,
                    NumberFormatUril.formatUnitBillon(item.money.toString())
                )
                // Rank comes from the item's position in the adapter data, so the first row shows
                // 1; indexOf scans the list on every bind.
                baseViewHolder.setText(
                    R.id.tv_rank,
                    (getAdapter().data.indexOf(item) + 1).toString()
                )
            }

        })

        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                squareRewardList(true)
            }

            override fun onLoadMore() {
                squareRewardList(false)
            }
        })

        // Called last, once the row binding and refresh listener are in place.
        refreshLayout.autoRefreshLayout()
    }


    // A refresh always asks for page 1 and a load-more for pageNo. The result is bound to the
    // lifecycle through RxUtil, and because of the safe calls no subscription is made if
    // square_rewardList returns null.
    private fun squareRewardList(isRefresh: Boolean) {
        SquareApi.instance.square_rewardList(
            squareId,
            if (isRefresh) 1 else pageNo
        )?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<RankRewardList>() {
                override fun onSuccess(coupons: RankRewardList) {

                    // Stopping the loading indicator comes first here and in onError, so it stops
                    // whatever the outcome.
                    refreshLayout.finishRefreshLayout()
                    getTitleBar().setTitle2(
                        getString(
                            R.string.square_rewards,
                            coupons.totalCount
                        )
                    )
                    val list = coupons.result
                    if (isRefresh) {
                        // A refresh resets pageNo, hides the empty view and clears the adapter
                        // before refilling it. An empty result leaves the list blank, because the
                        // empty state is shown only from onError.
                        pageNo = 1
                        setEmpty(false)
                        refreshLayout.getAdapter().setList(null)

                        if (list.isNotEmpty()) {
                            refreshLayout.replaceData(list)
                        }
                    } else {
                        refreshLayout.addData(list)
                    }

                    // Runs after both paths: a refresh leaves pageNo at 2, and each load-more
                    // moves it on by one.
                    pageNo++
                    refreshLayout.enableLoadMore(if (coupons.pageNo >= coupons.totalPage) false else true)
                }


                // STATE_EMPTY_LIST shows the empty state and STATE_NOT_MORE_LIST turns off
                // load-more; any other code only stops the indicator and leaves the rows as they
                // are.
                override fun onError(e: HttpErrorException) {
                    refreshLayout.finishRefreshLayout()
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        setEmpty(true)
                    } else if (e.code == HttpCode.State.STATE_NOT_MORE_LIST) {
                        refreshLayout.enableLoadMore(false)
                    }
                }

            })
    }

    // true puts emptyView into its empty state; false hides the view entirely instead of changing
    // its state.
    fun setEmpty(is_empty: Boolean) {
        if (is_empty) {

            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }


}
