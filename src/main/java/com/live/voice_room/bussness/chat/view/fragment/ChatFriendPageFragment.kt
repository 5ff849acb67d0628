/*
 * Shows the user's friends in pages of 15 from ChatApi.friendList, optionally filtered by a search
 * key, and opens a chat when a row is tapped. The refresh layout drives getFriendData, which keeps
 * the next page number in page and lets only the newest request run through getFriendDisposable. A
 * type of 0 gives the main list with a search entry. A type of 2 gives a search-result list with
 * pull-to-refresh off and no EventBus events. EventBus events for added friends, deleted friends
 * and login reload or trim the list.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.viewstate.ViewState
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.activity.SearchUserActivity
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.util.UserUtil
import com.tencent.imsdk.v2.V2TIMFriendInfo
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.chat_fragment_friend_page.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatFriendPageFragment : HFragment<HMvpPresenter<*>>()  {

    /**
     * Set from the "type" argument; only 0 and 2 change behaviour in setType.
     */
    private var type = 0
    /**
     * Sent as the page size and compared with each result to decide whether load more stays on.
     */
    private val size = 15
    /**
     * Next page for load more; it stays 1 until a refresh succeeds, which sets it to 2.
     */
    private var page = 1
    /**
     * Filter passed to friendList; it stays empty unless setSearchKey changes it.
     */
    private var searchKey = ""
    /**
     * The friend request in flight, disposed before each new one so an older response can't
     * overwrite a newer list.
     */
    private var getFriendDisposable: Disposable? = null

    lateinit var adapter: BaseQuickAdapter<FriendBean, BaseViewHolder>

    override fun getLayoutId() = R.layout.chat_fragment_friend_page

    override fun initView(views: View) {
        // Registering before setType lets type 2 undo the registration straight away.
        EventBus.getDefault().register(this)
        if (arguments != null) {
            // A missing "type" key falls back to 0.
            setType(arguments?.getInt("type", 0))
        } else {
            setType(0)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseQuickAdapter<FriendBean,BaseViewHolder>(R.layout.chat_item_friend_page) {
            override fun convert(holder: BaseViewHolder, item: FriendBean) {
                ImageUtil.loadCircleImg(context,holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userHeaderImg),item.headimgUrl)
                // The second argument is true when userId and numId differ.
                holder.getView<RedNameTextView>(R.id.nameTv).setRedName(item.nickname,item.userId != item.numId)

                holder.getView<GenderAgeView>(R.id.genderAgeView).setGenderAndAge(Constant.ConstantMap.isMan(item.sex),item.age)

                val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                // The listener is set on every bind, so after recycling a tap uses the current
                // row's room id.
                setClickNotDoubleListener(liveTypeIv) {
                    LiveStartHelperNew.enterLiveActivity(mContext,LiveStartConfigBuilder().apply { setRoomId(item.userFollowTag) })
                }
                // a positive userFollowTag is the room the friend is live in
                if (item.userFollowTag > 0) {
                    liveTypeIv.visibility = View.VISIBLE
                    ImageUtil.loadImg(context,liveTypeIv,R.mipmap.icon_liveing)
                } else {
                    liveTypeIv.visibility = View.GONE
                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnItemClickListener
            val item = adapter.data[position] as FriendBean
            val topActivity = ActivityManager.getInstance().topActivity
            // Inside the live room screen the chat opens as a dialog instead of starting a new
            // activity.
            if (topActivity != null && topActivity is LiveNewActivity) {
                ChatDialog.showDialog(mContext,"${item.userId}",item.nickname)
            } else {
                ChatNewActivity.start(mContext, "${item.userId}",item.nickname)
            }
        }

        recyclerView.adapter = adapter

        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getFriendData(true)
            }

            override fun onLoadMore() {
                getFriendData(false)
            }
        })
    }

    fun setType(type: Int?) {
        // A null type leaves the current type and empty-state text unchanged.
        type?: return
        this.type = type
        when (type) {
            // Search-result mode has no pull-to-refresh and stops receiving add, delete and login
            // events.
            2 -> {
                emptyView.setEmptyInfo(mContext.getString(R.string.default_main_search_empty))
                refreshLayout.enableRefresh(false)
                EventBus.getDefault().unregister(this)
            }
            0 -> {
                emptyView.setEmptyInfo(mContext.getString(R.string.str_empty_hint))
                // Only the main list gets the search entry.
                searchTv.setOnClickListener {
                    if (!NotClickDoubleUtil.isFastDoubleClick()) {
                        SearchUserActivity.start(mContext)
                    }
                }
            }
        }

    }

    override fun lazyData() {
        // Logged-out users get no automatic load; type 2 waits for a caller to set a key and call
        // getFriendData.
        if (UserUtil.isLogin()) {
            if (type != 2) {
                refreshLayout.autoRefreshLayout()
            }
        }
    }

    /**
     * Stores the key only; it takes effect on the next getFriendData call.
     */
    fun setSearchKey(searchKey:String) {
        this.searchKey = searchKey
    }

    /**
     * Resetting the key as well means the next load is unfiltered.
     */
    fun clearData() {
        searchKey = ""
        adapter.data.clear()
        adapter.notifyDataSetChanged()
    }

    fun getFriendData(isRefresh:Boolean) {
        getFriendDisposable?.dispose()
        // Refresh always asks for page 1; load more asks for page, e.g. 2 after a refresh, then 3
        // after one load more.
        val tempPage = if (isRefresh) 1 else page
        ChatApi.instance.friendList(searchKey,tempPage,size)
            .`as`(RxUtil.bindLifecycle(this@ChatFriendPageFragment))
            .subscribe(object : HttpObserver<FriendListResult>() {
            override fun onSubscribe(d: Disposable) {
                getFriendDisposable = d
            }

            override fun onSuccess(t: FriendListResult) {
                // The synthetic view is null once the fragment's view is destroyed, so a late
                // response stops here.
                refreshLayout ?: return
                refreshLayout.finishRefreshLayout()
                if (type == 0) {
                    searchTv.visibility = View.VISIBLE
                }
                emptyView.visibility = View.GONE
                if (isRefresh) {
                    // Page 1 has just been loaded, so the next load more fetches page 2.
                    page = 2
                    adapter.setList(t.result)
                } else {
                    page ++
                    adapter.addData(t.result!!)
                }
                // A full page keeps load more on: 15 results enable it, while 9 disable it.
                refreshLayout.enableLoadMore(t.result!!.size >= size)
            }

            override fun onError(e: HttpErrorException?) {
                refreshLayout ?: return
                refreshLayout.finishRefreshLayout()
                // Code 2 clears the rows and shows the empty state, code 3 only turns off load
                // more, and any other error shows its message as a toast.
                when (e?.code) {
                    2 -> {
                        searchTv.visibility = View.GONE
                        if (adapter.itemCount > 0) {
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                        if (type == 2) {
                            // In search mode the empty message includes the searched key.
                            emptyView.setEmptyInfo(mContext.getString(R.string.search_result_empty,searchKey))
                        }
                        emptyView.setState(ViewState.STATE_EMPTY)
                    }
                    3 -> {
                        refreshLayout.enableLoadMore(false)
                    }
                    else -> {
                        ToastUtil.showMsg(e?.message)
                    }
                }
            }
        })
    }

    /**
     * The pending request is disposed and the EventBus unregistered before the base class tears
     * down.
     */
    override fun onDestroy() {
        getFriendDisposable?.dispose()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Posted with the added friends; the handler ignores the list and only reloads.
     */
    data class AddFriendEvent(var users:MutableList<V2TIMFriendInfo>?)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriend(addFriendEvent: AddFriendEvent) {
        // only reload while no more than the first page has been loaded
        if (page == 1 || page == 2) {
            getFriendData(true)
        }
    }

    /**
     * Only scrolls to the first row; no request is made.
     */
    fun topToRefresh() {
        recyclerView.scrollToPosition(0)
    }

    data class DeleteFriend(var userId: Long)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteFriendEvent(eventMode: DeleteFriend) {
            /**
             * Walking from the end means a removal doesn't shift the indices still to be checked.
             */
            if (adapter.data.size != 0) {
                for (i in adapter.data.size - 1 downTo 0) {
                    if (adapter.data[i].userId == eventMode.userId) {
                        val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            // A matching row is removed only while it lies in the visible range;
                            // one scrolled off screen stays in the list.
                            if (i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
                                adapter.remove(i)
                                if (adapter.data.isEmpty()) {
                                    // Removing the last row switches to the empty state.
                                    emptyView.setState(ViewState.STATE_EMPTY)
                                }
                            }
                        }
                    }
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(userLoginBus: UserLoginBus) {
        // A logout event leaves the list as it is.
        if (userLoginBus.isLogin) {
            // The previous account's rows are cleared before the new user's first page loads.
            if (adapter.data.size > 0) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            }
            getFriendData(true)
        }
    }

}
