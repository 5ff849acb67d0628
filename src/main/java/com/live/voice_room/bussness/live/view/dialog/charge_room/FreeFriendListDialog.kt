/*
 * Shows a bottom sheet of the user's friends, loaded page by page and filtered by a search box,
 * where up to 50 friends can be picked, then sends the picked ids to the server and reports the
 * result through a callback. The companion's showDialog fills in the selection and callback before
 * showing. onViewCreated then wires the list and listeners and starts the first load. getData
 * handles paging through the shared page counter, and it keeps the latest request in disposable so
 * a new search can cancel it. The selection list is shared by row binding, click toggling, the
 * title count and the final submit.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HEditText
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.common.widget.redname.RedNameTextView
import io.reactivex.disposables.Disposable

class FreeFriendListDialog : BaseDialogFragment() {
    companion object {
        fun showDialog(
            context: Context?,
            defSelPersonList: List<Long>,
            onResult: (List<Long>, Long) -> Unit //freeUserKey:0-取消免费
        ) {
            // A null context shows nothing, and the callback is never called.
            if (context == null) {
                return
            }
            val dialog = FreeFriendListDialog()
            // Preselected ids are added before show, so the first title count and the check marks
            // already include them.
            if (defSelPersonList.isNotEmpty()) {
                dialog.selPersonList.addAll(defSelPersonList)
            }
            dialog.onResult = onResult
            dialog.show(context, FreeFriendListDialog::class.java.simpleName)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_free_friend_list
    }

    /**
     * Page size sent with every friend-list request.
     */
    private val size = 15
    /**
     * Next page to fetch on load-more; a refresh sets it to 2 after loading page 1.
     */
    private var page = 1
    /**
     * Current search text; empty means the unfiltered list. It also decides which empty-state
     * message is shown.
     */
    private var searchKey = ""
    /**
     * Latest friend-list request, kept so a new search can cancel it.
     */
    private var disposable: Disposable? = null
    /**
     * Selected user ids, read and written by row binding, click toggling, the title count and
     * submit.
     */
    private var selPersonList: MutableList<Long> = mutableListOf()

    /**
     * A no-op default, so submitting still works if no callback was assigned.
     */
    private var onResult: (List<Long>, Long) -> Unit = { _, _ -> }

    /**
     * Full width and a fixed 390dp height.
     */
    override fun setDialogLayout() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(390f)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // initView sets the row binder and listeners before initData starts the first load through
        // autoRefreshLayout.
        initView()
        initData()
    }

    private fun initData() {
        view?.findViewById<AppCompatTextView>(R.id.tv_title)?.text =
            getString(R.string.str_assign_num_friend_free_look_room, selPersonList.size)
        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
            ?.setOnLoadDataListener { isRefreshData ->
                getData(isRefreshData)
            }
        // Starts a refresh, which calls getData(true) through the listener set just above.
        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.autoRefreshLayout()
    }

    private fun closeLastDisposable() {
        // dispose() returns Unit, so the let block runs whenever a request was held. The spinner
        // is stopped here because a disposed request no longer delivers callbacks that would call
        // finishRefreshLayout.
        disposable?.dispose()?.let {
            disposable = null
            view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.finishRefreshLayout()
        }
    }

    private fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1; load-more asks for the stored page.
        val tempPage = if (isRefresh) {
            1
        } else {
            page
        }
        ChatApi.getInstance().friendList(searchKey, tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<FriendListResult>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                override fun onError(e: HttpErrorException?) {
                    view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                        ?.finishRefreshLayout()
                    // The server reports an empty list, so rows still shown from an earlier query
                    // are cleared and the empty view is shown.
                    if (e?.code == HttpCode.State.STATE_EMPTY_LIST) {
                        //暂无数据:清空数据
                        if (view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.adapter?.itemCount!! > 0) {
                            view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.adapter?.data?.clear()
                            view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.adapter?.notifyDataSetChanged()
                        }
                        //展示空布局
                        showEmptyView(true, searchKey.isNotEmpty())
                    } else if (e?.code == HttpCode.State.STATE_NOT_MORE_LIST) {
                        // No further pages: load-more is turned off and the rows are left as they
                        // are.
                        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                            ?.enableLoadMore(false)
                    } else {
                        ToastUtil.showMsg(e?.message)
                    }
                }

                override fun onSuccess(friendListResult: FriendListResult) {
                    view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                        ?.finishRefreshLayout()
                    // Load-more stays on while pages remain. Example with totalPage 3: a refresh
                    // fetches page 1 (1<3, on, page becomes 2), the next load fetches 2 (on, page
                    // becomes 3), then 3 (3<3 is false, off).
                    view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                        ?.enableLoadMore(
                            tempPage < friendListResult.totalPage
                        )
                    // A refresh replaces the rows and sets page to 2 because page 1 is loaded;
                    // load-more appends rows and advances page by one.
                    if (isRefresh) {
                        page = 2
                        showEmptyView(
                            friendListResult.result.isNullOrEmpty(),
                            searchKey.isNotEmpty()
                        )
                        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                            ?.replaceData(friendListResult.result)
                    } else {
                        page++
                        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                            ?.addData(friendListResult.result)
                    }
                }
            })
    }

    /**
     * Both branches use the same image and differ only in the message: the search-empty text when
     * a search key is set, the no-friends text otherwise. isShow only toggles visibility.
     */
    private fun showEmptyView(isShow: Boolean, isSearch: Boolean) {
        if (isSearch) {
            //搜索无数据
            val drawable = ContextCompat.getDrawable(
                requireContext(),
                R.mipmap.ic_default_not_result
            )
            // setCompoundDrawablesRelative needs bounds, so they are set to the drawable's own
            // size.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            view?.findViewById<AppCompatTextView>(R.id.tv_empty)
                ?.setCompoundDrawablesRelative(null, drawable, null, null)
            view?.findViewById<AppCompatTextView>(R.id.tv_empty)?.text = getString(
                R.string.search_friend_empty
            )
        } else {
            val drawable = ContextCompat.getDrawable(
                requireContext(),
                R.mipmap.ic_default_not_result
            )
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            view?.findViewById<AppCompatTextView>(R.id.tv_empty)
                ?.setCompoundDrawablesRelative(null, drawable, null, null)
            view?.findViewById<AppCompatTextView>(R.id.tv_empty)
                ?.text = getString(R.string.str_empty_friend)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_empty)?.visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Turning off change animations keeps notifyItemChanged on a selection toggle from
     * cross-fading the row.
     */
    private fun initView() {
        (view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)?.recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
            ?.setTDataManager(object :
                HRefreshRecyclerLayout.DataManager<FriendBean>() {

                override fun getItemLayoutId(): Int {
                    return R.layout.item_free_friend
                }

                override fun convertView(
                    baseViewHolder: BaseViewHolder,
                    item: FriendBean
                ) {
                    ImageUtil.loadCircleImg(
                        context,
                        baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_head),
                        item.headimgUrl
                    )
                    baseViewHolder.getView<RedNameTextView>(com.chunfeng.live.cavs.R.id.tv_nickname)
                        .setRedName(item.nickname, item.userId != item.numId)
                    // The check mark follows selPersonList by userId, so a choice stays marked
                    // across pages and new searches.
                    baseViewHolder.setVisible(R.id.iv_sel, selPersonList.contains(item.userId))
                }
            })

        view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
            ?.adapter?.setOnItemClickListener { adapter, _, position ->
                val item = adapter.data[position] as FriendBean
                // Tapping a selected friend removes them; tapping an unselected one adds them only
                // while fewer than 50 are chosen.
                if (selPersonList.contains(item.userId)) {
                    selPersonList.remove(item.userId)
                } else {
                    if (selPersonList.size < 50) {
                        selPersonList.add(item.userId)
                    } else {
                        // At 50 selections the tap is ignored without notice: no row refresh and
                        // no title change.
                        return@setOnItemClickListener
                    }
                }
                adapter.notifyItemChanged(position)
                // The title count is recomputed after every accepted toggle.
                view?.findViewById<AppCompatTextView>(R.id.tv_title)?.text =
                    getString(R.string.str_assign_num_friend_free_look_room, selPersonList.size)
            }

        //搜索结果
        view?.findViewById<HEditText>(R.id.edit_search)?.addTextChangedListener(object :
            TextWatcherNew() {
            // Each text change cancels the running request and reloads page 1 with the new key, so
            // results from an older key are not applied.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    searchKey = ""
                    closeLastDisposable()
                    // When the box is cleared, the rows are emptied first, so the filtered results
                    // disappear before the full list arrives.
                    view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                        ?.adapter?.data?.clear()
                    view?.findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
                        ?.adapter?.notifyDataSetChanged()
                    getData(true)
                } else {
                    searchKey = s.toString()
                    closeLastDisposable()
                    getData(true)
                }
            }

        })

        requireView().findViewById<View>(R.id.tv_sure).setClickNotDoubleListener {
            inviteFreeUser()
        }
    }


    private fun inviteFreeUser() {
        // No one is selected: the server call is skipped and 0 is reported as the key.
        if (selPersonList.isEmpty()) {
            onResult(selPersonList, 0)
            dismissAllowingStateLoss()
            return
        }
        // Ids are sent as one comma-joined string, e.g. [12, 34] becomes "12,34".
        val selPersonIdList = selPersonList.joinToString(",") { it.toString() }
        LiveApi.getInstance().inviteFreeUser(selPersonIdList)
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<Any>() {
                // On failure only a toast is shown; the dialog stays open so the user can try
                // again.
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)

                }

                override fun onSuccess(t: Any?) {
                    // A null body leaves the dialog open and calls no callback.
                    if (t == null) return
                    // The body's string form is parsed as JSON to read freeUserKey, which is
                    // passed to the callback together with the selected ids.
                    val me = JSONObject.parseObject(t.toString())
                    //{"freeUserKey":1}
                    val freeUserKey = me.getLong("freeUserKey")
                    onResult(selPersonList, freeUserKey)
                    dismissAllowingStateLoss()
                }
            })
    }
}
