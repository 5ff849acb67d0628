/*
 * Shows a bottom popup listing the current room's admins, with keyword search, paging and a remove
 * button on each row. onCreate wires the search box, the row rendering and the layout's load
 * callback, which calls getData. getData asks LiveApi.controlList for one page of 15 entries. The
 * result either replaces or extends the list, updates the count in the title and turns load-more
 * on or off. removeAdmin works through AdminHelper, then removes the row and lowers the shared
 * totalCount locally instead of reloading.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.AdminHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import kotlinx.android.synthetic.main.dialog_live_admin_list.view.*

class AdminListDialog(context: Context) : BottomPopupView(context) {

    companion object {
        /**
         * The shadow background, auto-focus of the edit text and drag are all turned off for this
         * popup.
         */
        fun showDialog(context: Context) {
            val dialog = AdminListDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoFocusEditText(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_admin_list
    }

    // Mirrors the number shown in the title so that a removal can lower it without a new request.
    private var totalCount = 0
    private val size: Int = 15
    // Page number that the next load-more request will ask for; it is only advanced by a
    // successful response.
    private var page = 1
    private var searchKey: String = ""

    override fun onCreate() {
        super.onCreate()
        keyEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trimmed text becomes the filter, and the list is cleared before the refresh
                // so old rows do not stay under a new search.
                var key = keyEt.text.toString()
                this.searchKey = key.trim()
                refreshRecyclerLayout.adapter.setList(null)
                refreshRecyclerLayout.autoRefreshLayout()
                true
            } else {
                false
            }
        }

        keyEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Reloads only when the box is fully cleared, so partial edits keep the current
            // results until search is pressed again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    searchKey = ""
                    refreshRecyclerLayout.adapter.setList(null)
                    getData(true)
                }
            }
        })

        cancelTv.setOnClickListener { dismiss() }
        refreshRecyclerLayout.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<BlackListList.BlackList>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_black_list
            }

            override fun convertView(
                baseViewHolder: BaseViewHolder,
                item: BlackListList.BlackList
            ) {
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.userNameTv, item.nickname)
                ImageUtil.loadCircleImg(
                    context,
                    baseViewHolder.getView(com.chunfeng.live.cavs.R.id.userHeaderImg),
                    Utils.handleImg(item.headimgUrl)
                )

                val userLevelView = baseViewHolder.getView<TextView>(R.id.userLevelView)
                SpanUtil.setWealthLevelView(userLevelView, context, item.wealthLevel)

                val headerView = baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.userHeaderImg)
                // Tapping the avatar opens the user info dialog for this row's userId.
                headerView.setOnClickListener {
                    UserInfoNewDialog.showDialog(context, item.userId, false)
                }

                val removeBtn = baseViewHolder.getView<TextView>(R.id.removeBtn)
                removeBtn.text = context.getString(R.string.remove_control)
                // Each bound row captures its own item, so removal targets the exact entry shown.
                removeBtn.setOnClickListener {
                    removeAdmin(item)
                }
            }
        })
        refreshRecyclerLayout.setOnLoadDataListener {
            getData(it)
        }

        refreshRecyclerLayout.autoRefreshLayout()
    }

    fun getData(isRefresh: Boolean) {
        // A refresh always requests page 1, while load-more uses the stored page.
        val p = if (isRefresh) 1 else page
        LiveApi.getInstance()
            .controlList(LiveRoomManager.getInstance().roomId, searchKey, p, size)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<BlackListList>() {
                override fun onError(e: HttpErrorException?) {

                    refreshRecyclerLayout.finishRefreshLayout()
                    // Error code 2 is handled as an empty result: the count is zeroed, the rows
                    // are cleared and the empty view is shown. Code 3 only stops load-more, and
                    // any other code shows its message as a toast.
                    when (e?.code) {
                        2 -> {
                            setNum(0)
                            if (refreshRecyclerLayout.adapter?.itemCount!! > 0) {
                                refreshRecyclerLayout.adapter.setList(null)
                            }
                            showEmptyView(true)
                        }
                        3 -> {
                            refreshRecyclerLayout.enableLoadMore(false)
                        }
                        else -> {
                            ToastUtil.showMsg(e?.message)
                        }
                    }
                }

                override fun onSuccess(t: BlackListList?) {
                    setNum(t?.totalCount ?: 0)
                    refreshRecyclerLayout.finishRefreshLayout()
                    if (isRefresh) {
                        showEmptyView(t?.result.isNullOrEmpty())
                        // Page 1 has just been loaded, so the next load-more asks for page 2, and
                        // each later success moves it to 3, 4 and so on.
                        page = 2
                        refreshRecyclerLayout.replaceData(t?.result)
                    } else {
                        page++
                        refreshRecyclerLayout.addData(t?.result)
                    }
                    // Load-more stays on only after a full page. For example, 15 rows keep it
                    // enabled, while 9 rows mean the end has been reached.
                    refreshRecyclerLayout.enableLoadMore((t?.result?.size ?: 0) >= size)
                }
            })
    }

    private fun setNum(num: Int) {
        this.totalCount = num
        // Produces the admin label followed by the count in parentheses, for example "(12)" after
        // the label.
        titleNumTv.text = context.getString(R.string.admin) + "(" + num + ")"
    }

    private fun showEmptyView(isShow: Boolean) {
        // Showing sets the empty state; hiding sets the view to GONE.
        if (isShow) {
            emptyView.setState(ViewState.STATE_EMPTY)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    private fun removeAdmin(item: BlackListList.BlackList) {
        AdminHelper.removeAdmin(item.userId, object : ApiCallBack {
            override fun onSuccess(obj: Any?) {
                // The guard keeps the displayed count from going below zero if it was already 0.
                if (this@AdminListDialog.totalCount > 0) {
                    setNum(totalCount - 1)
                }
                refreshRecyclerLayout.adapter.remove(item)
                // The empty view appears once the last row has been removed.
                showEmptyView(refreshRecyclerLayout.adapter.data.size == 0)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtil.showMsg(errMsg)
            }
        })
    }

}
