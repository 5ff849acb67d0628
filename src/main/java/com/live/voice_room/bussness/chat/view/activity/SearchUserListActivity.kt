/*
 * Runs a paged user search: the search field triggers a refresh of refreshRecyclerView, whose load
 * callback calls getData with the trimmed input and a page number. The page field is the state
 * shared between refresh and load-more. A refresh always requests page 1 and then sets page to 2,
 * while each successful load-more requests page and then increments it. Any text change clears the
 * shown list, so results for old text never stay visible. Tapping a row opens the user's main page
 * only when UserUtil.isLoginToDialog returns true.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.chat_item_search_user_list.*

class SearchUserListActivity : HActivity<HMvpPresenter<*>>() {
    // Sent as the request's page size and also used as the load-more threshold: a result list of
    // 15 or more keeps load-more on, and a shorter one turns it off.
    private val size = 15
    // The next page for load-more. Example: a refresh fetches page 1 and sets this to 2, then
    // load-more fetches 2 and sets it to 3.
    private var page = 1
    override fun setLayoutId(): Int = R.layout.chat_item_search_user_list

    override fun initView() {
        cancelTv.setOnClickListener {
            finish()
        }
        searchEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // All actions other than search return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getInputValue().isEmpty()) {
                        ToastUtil.showMsg(getString(R.string.input_empty_tip))
                        // An empty query is consumed with a toast and does not touch the list.
                        return true
                    }
                    //清空列表
                    refreshRecyclerView.adapter.data.clear()
                    refreshRecyclerView.adapter.notifyDataSetChanged()
                    //刷新数据
                    refreshRecyclerView.autoRefreshLayout()
                    //隐藏软键盘
                    CommonUtil.hiddenSoftInput(this@SearchUserListActivity)
                    return true
                }
                return false
            }
        })

        searchEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every keystroke, so the list empties while typing and new results come only
            // from the search action.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //清空列表
                refreshRecyclerView.adapter.data.clear()
                refreshRecyclerView.adapter.notifyDataSetChanged()
                if (s.toString().isNotEmpty()) {
                    delBtn.visibility = View.VISIBLE
                } else {
                    delBtn.visibility = View.GONE
                }
            }

        })

        delBtn.setOnClickListener {
            searchEt.setText("")
        }

        refreshRecyclerView.setTDataManager(object : HRefreshRecyclerLayout.DataManager<SearchUserBean.UserBean>() {
            override fun getItemLayoutId(): Int {
                return R.layout.chat_item_friend_page
            }

            override fun convertView(baseViewHolder: BaseViewHolder, item: SearchUserBean.UserBean) {
                //头像
                ImageUtil.loadCircleImg(this@SearchUserListActivity, baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg), item.headimgUrl)
                //昵称
                val nameTv = baseViewHolder.getView<RedNameTextView>(R.id.nameTv)
                // The flag is true when userId and numId differ; how RedNameTextView renders it is
                // decided in that class.
                nameTv.setRedName(item.nickname, item.userId != item.numId)
                //年龄和性别
                val genderAgeView = baseViewHolder.getView<GenderAgeView>(R.id.genderAgeView)
                genderAgeView.setGenderAndAge(Constant.ConstantMap.isMan(item.sex), item.age)
                //跳转个人主页
                val rootView = baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
                // The click listener is set on each bind, replacing the previous one, so a
                // recycled row opens the user it currently shows.
                rootView.setOnClickListener {
                    //判断账号是否是登录状态
                    if (UserUtil.isLoginToDialog()) {
                        UserMainActivity.start(this@SearchUserListActivity, item.userId)
                    }
                }
            }
        })

        // Receives both refresh and load-more requests; isRefresh chooses page 1 or the stored
        // page.
        refreshRecyclerView.setOnLoadDataListener { isRefresh ->
            getData(isRefresh)
        }

        delayTime(200L) {
            CommonUtil.openSoftInput(this@SearchUserListActivity, searchEt)
        }
    }

    // Read fresh on each call, so getData always queries the field's current text.
    private fun getInputValue() = searchEt.text.toString().trim()

    private fun getData(isRefresh: Boolean) {
        // With no query nothing is requested, and the refresh indicator is finished so the loading
        // state does not stay open.
        if (getInputValue().isEmpty()) {
            refreshRecyclerView.finishRefreshLayout()
            return
        }
        // page changes only in onSuccess, so a failed load-more leaves it unchanged and the next
        // attempt asks for the same page again.
        val tempPage = if (isRefresh) 1 else page
        ChatApi.instance.friendSearch(getInputValue(), tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<SearchUserBean>() {
                override fun onError(e: HttpErrorException) {
                    // If the view lookup yields null, the response is dropped without touching the
                    // UI.
                    if (refreshRecyclerView == null) return
                    refreshRecyclerView.finishRefreshLayout()
                    // Codes 2 and 3 are treated as result states and show no toast; only other
                    // codes show the error message.
                    when (e.code) {
                        2 -> {
                            //无数据
                            isShowEmpty(true)
                        }

                        3 -> {
                            //提示无更多
                            refreshRecyclerView.enableLoadMore(false)
                        }

                        else -> {
                            ToastUtil.showMsg(e.message)
                        }
                    }
                }

                override fun onSuccess(t: SearchUserBean) {
                    if (refreshRecyclerView == null) return
                    isShowEmpty(false)
                    refreshRecyclerView.finishRefreshLayout()
                    // A refresh replaces the list and restarts paging at page 2; a load-more
                    // appends and advances page by one.
                    if (isRefresh) {
                        page = 2
                        refreshRecyclerView.replaceData(t.result)
                    } else {
                        page++
                        refreshRecyclerView.addData(t.result)
                    }
                    // Example: 15 results keep load-more enabled, and 9 results disable it until
                    // the next refresh or error path changes it.
                    refreshRecyclerView.enableLoadMore(t.result!!.size >= size)
                }

            })
    }

    // True only sets the empty state. False hides the view with GONE, and the true branch does not
    // set visibility back.
    private fun isShowEmpty(isShow: Boolean) {
        if (isShow) {
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Starts the screen without extras; the query always comes from the search field.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchUserListActivity::class.java))
        }
    }
}
