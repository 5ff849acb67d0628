/*
 * Shows user search results in a refreshable, paged list and opens a user's profile on tap after a
 * login check. search stores the term and, when the view exists and the term changed, clears the
 * list and starts a refresh. Each refresh or load-more goes through getData, which asks
 * MainApi.search with type 1 and reads userResult. The page and key fields are shared between
 * search, getData and the result callbacks.
 */
package com.live.voice_room.main.view.fragment

import android.view.View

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
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.SearchInfo
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.main_fragment_search_result_user.*

class SearchResultUserFragment : HFragment<HMvpPresenter<*>>() {
    // Page size for each request and the threshold for keeping load-more enabled.
    private val size = 15
    // Next page to request on load-more; a refresh fetches page 1 and then sets this to 2.
    private var page = 1
    // Current search term; null makes getData end the refresh without a request.
    private var key: String? = null
    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_result_user
    }

    override fun initView(views: View) {
        refreshRecyclerView.setTDataManager(object : HRefreshRecyclerLayout.DataManager<SearchInfo.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.chat_item_friend_page
            }

            override fun convertView(baseViewHolder: BaseViewHolder, item: SearchInfo.Result) {
                ImageUtil.loadCircleImg(mContext, baseViewHolder.getView(R.id.userHeaderImg), item.headimgUrl)
                val redNameTextView: RedNameTextView = baseViewHolder.getView<RedNameTextView>(R.id.nameTv)
                // The name is drawn in red style when userId and numId differ.
                redNameTextView.setRedName(item.nickname, item.userId != item.numId)
                val genderAgeView: GenderAgeView = baseViewHolder.getView<GenderAgeView>(R.id.genderAgeView)
                genderAgeView.setGenderAndAge(Constant.ConstantMap.isMan(item.sex), item.age)
                baseViewHolder.getView<View>(R.id.rootView).setOnClickListener(View.OnClickListener {
                    // If isLoginToDialog returns false, the tap does nothing and the profile does
                    // not open.
                    if (!UserUtil.isLoginToDialog()) {
                        return@OnClickListener
                    }
                    UserMainActivity.start(mContext, item.userId)
                })
            }
        })
        refreshRecyclerView.setOnLoadDataListener { isRefresh: Boolean -> getData(isRefresh) }
    }

    override fun lazyData() {
        refreshRecyclerView.autoRefreshLayout()
    }

    fun search(key: String?) {
        // When the view is missing or the term is unchanged, only the key is updated, so a later
        // load uses it.
        if (refreshRecyclerView != null && key != this.key) {
            isShowEmpty(false)
            this.key = key
            // Clearing first keeps results of the old term out of the new list.
            refreshRecyclerView.adapter?.setList(null)
            // A null or empty term leaves the list cleared with no request.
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
        // Example: the first refresh asks for page 1, a following load-more asks for page 2, and
        // the next one asks for page 3.
        val tempPage = if (isRefresh) 1 else page
        MainApi.getInstance()
            .search(key!!, 1, tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<SearchInfo>() {
                override fun onError(e: HttpErrorException) {
                    // The callback can run after the view is destroyed, so it stops when the
                    // layout is null.
                    if (refreshRecyclerView == null) {
                        return
                    }
                    refreshRecyclerView.finishRefreshLayout()
                    // Code 2 empties the list and shows the empty state, code 3 stops load-more,
                    // and any other code is shown as a toast.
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
                        refreshRecyclerView.replaceData(t.userResult.result)
                    } else {
                        page++
                        refreshRecyclerView.addData(t.userResult.result)
                    }
                    // Load-more stays on only for a full page; for example, 15 users keep it on
                    // and 4 turn it off.
                    refreshRecyclerView.enableLoadMore(t.userResult.result.size >= size)
                }
            })
    }

    // True puts the empty view in state 3; false hides the view entirely.
    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            // 3: empty state
            emptyView.state = 3
        } else {
            emptyView.visibility = View.GONE
        }
    }
}
