/*
 * Shows a bottom popup listing people in the current live room, with keyword search and paged
 * loading, and reports the tapped person to a caller-supplied listener. showDialog sets the
 * listener and a list of users to hide before the popup is shown. onCreate wires the search box,
 * the clear button and the refresh list, then starts the first load. getData requests one page for
 * the current searchKey and room, strips the current user and the hidden users out of the result
 * in place through filterMe, and either replaces or appends the rows. The page field holds the
 * next page to request and is shared by refreshes and load-more calls.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HEditText
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * 用户列表弹窗
 */
class PersonListDialog(context: Context) : BottomPopupView(context) {


    /**
     * Next page to ask for on load-more; set back to 2 after each successful refresh.
     */
    private var page: Int = 1
    private val size: Int = 15

    /**
     * Keyword sent with every request; when empty, no keyword is applied, and its emptiness also
     * picks the empty-state text.
     */
    private var searchKey: String = ""
    private var listener: PersonListDialog.OnClickItemListener? = null
    /**
     * Users hidden from every page, matched by userId in filterMe.
     */
    private var filterUserList: List<LivePersonList.LivePerson>? = null


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_person_list
    }

    override fun onCreate() {
        super.onCreate()

        this.findViewById<HEditText>(R.id.keyEt).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search key action is handled; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 輸入文字後先清空
                    searchKey = findViewById<HEditText>(R.id.keyEt).text.toString().trim()
                    // Clears the adapter so old rows are not shown while the new search loads,
                    // then starts a refresh the same way the first load does.
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.data.clear()
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.notifyDataSetChanged()
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).autoRefreshLayout()
                    return true
                }
                return false
            }

        })




        this.findViewById<HEditText>(R.id.keyEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Emptying the box, whether typed or through delImg, drops the keyword and reloads
                // page 1 at once by calling getData(true) directly; non-empty text only shows the
                // clear button and waits for the search action.
                if (s.isEmpty()) {
                    this@PersonListDialog.findViewById<ImageView>(R.id.delImg).visibility = View.GONE
                    searchKey = ""
                    this@PersonListDialog.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.data.clear()
                    this@PersonListDialog.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.notifyDataSetChanged()
                    getData(true)
                } else {
                    this@PersonListDialog.findViewById<ImageView>(R.id.delImg).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        this.findViewById<ImageView>(R.id.delImg).setOnClickListener { v ->
            this.findViewById<HEditText>(R.id.keyEt).setText("")
        }

        this.findViewById<ImageView>(R.id.cancelTv).setOnClickListener { dismiss() }

        this.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<LivePersonList.LivePerson>() {
            override fun getItemLayoutId(): Int {
                return R.layout.item_live_person_list
            }

            override fun convertView(
                baseViewHolder: BaseViewHolder,
                item: LivePersonList.LivePerson
            ) {
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.userNameTv, item.nickname)
                ImageUtil.loadCircleImg(
                    context,
                    baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userHeaderImg),
                    Utils.handleImg(item.headimgUrl)
                )
                // A fast second tap is ignored; otherwise the popup closes before the listener
                // receives the item.
                baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                    if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
                    dismiss()
                    listener?.itemClick(item)
                }
            }
        })
        this.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setOnLoadDataListener { isRefresh ->
            getData(isRefresh)
        }

        this.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).autoRefreshLayout()

    }

    fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1; load-more asks for the stored page.
        val tempPage = if (isRefresh) 1 else page
        LiveApi.instance.getLivePersonList(
            searchKey,
            LiveRoomManager.instance.roomId,
            0, tempPage, size
        ).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<LivePersonList>() {
                override fun onSuccess(t: LivePersonList) {
                    this@PersonListDialog.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
                    // Load-more stays on only while the page just fetched is below totalPage; for
                    // example, with totalPage 3, fetching page 3 turns it off.
                    this@PersonListDialog.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore(tempPage < t.totalPage)
                    if (isRefresh) {
                        // Page 1 was just loaded, so the next load-more asks for page 2; each
                        // load-more then adds one, giving 2, then 3.
                        page = 2
                        // filterMe edits t.result in place, so the emptiness check and replaceData
                        // below both see the filtered list; a page holding only the current user
                        // shows the empty view.
                        filterMe(t.result!!)
                        showEmptyView(t.result?.isEmpty() ?: true, searchKey.isNotEmpty())
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).replaceData(
                            t.result
                        )
                    } else {
                        page++
                        filterMe(t.result!!)
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).addData(
                            t.result
                        )
                    }
                }

                override fun onError(e: HttpErrorException?) {
                    this@PersonListDialog.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
                    when (e?.code) {
                        // Code 2 empties any rows already shown and shows the empty view, so a
                        // search with no matches does not leave earlier results visible.
                        2 -> {
                            //请求无数据需要清空list
                            if (findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter?.itemCount!! > 0) {
                                findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter?.data?.clear()
                                findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter?.notifyDataSetChanged()
                            }
                            showEmptyView(true, searchKey.isNotEmpty())
                        }
                        // Code 3 only turns off load-more and keeps the rows already shown.
                        3 -> {
                            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore(
                                false
                            )
                        }
                        else -> {
                            // Any other code shows the exception's message through ToastUtil.
                            ToastUtil.showMsg(e?.message)
                        }
                    }

                }
            })
    }

    /**
     * Uses the iterator's remove so entries can be dropped while walking the list. An entry is
     * removed when its userId equals the current user's or that of any entry in filterUserList,
     * and the inner loop stops at the first match.
     */
    private fun filterMe(result: MutableList<LivePersonList.LivePerson>) {
        val myId = UserUtil.userId
        val iterator = result.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.userId == myId) {
                iterator.remove()
            } else {
                for (filterItem in filterUserList!!) {
                    if (next.userId == filterItem.userId) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
    }


    /**
     * The text depends on isSearch and is set even when show is false; show either switches the
     * view to its empty state or hides it.
     */
    private fun showEmptyView(show: Boolean, isSearch: Boolean) {
        if (isSearch) {
            findViewById<ViewState>(R.id.emptyView).setEmptyInfo(context.getString(R.string.online_person_empty))
        } else {
            findViewById<ViewState>(R.id.emptyView).setEmptyInfo(context.getString(R.string.current_online_person_empty))
        }
        if (show)
            findViewById<ViewState>(R.id.emptyView).setState(ViewState.STATE_EMPTY)
        else
            findViewById<ViewState>(R.id.emptyView).visibility = View.GONE
    }

    /**
     * Callback for the chosen person, called after the popup has been dismissed.
     */
    interface OnClickItemListener {
        fun itemClick(
            person: LivePersonList.LivePerson
        )
    }

    companion object {

        fun showDialog(
            context: Context,
            listener: OnClickItemListener,
            filterUserList: List<LivePersonList.LivePerson>
        ) {

            // No shadow and no drag, and the soft keyboard opens on show; listener and
            // filterUserList are set on the instance before show so the first load can use them.
            XPopup.Builder(context).hasShadowBg(false).enableDrag(false).autoOpenSoftInput(true)
                .asCustom(PersonListDialog(context).apply {
                    this.listener = listener
                    this.filterUserList = filterUserList
                }).show()
        }

    }
}
