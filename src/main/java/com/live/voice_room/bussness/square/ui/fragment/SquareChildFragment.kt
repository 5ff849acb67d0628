/*
 * Shows a paged feed of square items inside a SquareNewView, filtered by page type, data type, sex
 * type, label id and user id taken from the fragment arguments. A pull to refresh calls
 * getData(1), and a load more calls getData with mPageNo, which each successful response moves to
 * the next page. On the hot page with tags enabled, page 1 first fetches labels and puts a single
 * Tags row at the top, then loads the items below it. Voice and video playback is stopped on each
 * page-1 load, paused on hide or pause, and stopped on destroy.
 */
package com.live.voice_room.bussness.square.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.Tags
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo
import com.live.voice_room.bussness.square.ui.widget.SquareNewView
import com.live.voice_room.bussness.square.util.AudioPlayerAdvanced
import com.live.voice_room.util.UserUtil

/**
 * 广场子页面 fragment
 */
class SquareChildFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Created in initView. scrollPosition, noneRefreshData and onHiddenChanged check isInitialized
     * first, but the other callers assume it already exists.
     */
    private lateinit var mSquareView: SquareNewView
    private var isLoadTag = true //加载标签
    /**
     * Holds the one Tags row from the last label request. It is reset to null on every other load
     * path, so the empty-list handling only restores the tag row after a hot page-1 load.
     */
    private var tagsList: MutableList<SquareItem>? = null
    /**
     * After a successful page this holds the next page to request. For example, loading page 1
     * with totalPage 3 leaves it at 2, and loading page 3 of 3 leaves it at 3.
     */
    private var mPageNo = 1
    /**
     * Passed to SquareNewView when it is built. The fragment reads items back through
     * mSquareView.adapter instead.
     */
    private var mDataList: MutableList<SquareItem> = ArrayList()
    /**
     * Without arguments this default of TYPE_HOT stays in place, while newInstance defaults to
     * TYPE_NEW.
     */
    private var mPageType = TYPE_HOT
    private var mDataType: Int = 0
    private var mSexType: Int = 0
    private var mLabelId: Int = 0
    private var mUserId: Long = 0
    private var onSquareChildListener: OnSquareChildListener? = null

    companion object {
        val TAG: String = SquareChildFragment::class.java.simpleName
        const val TYPE_HOT: Int = 1
        const val TYPE_ATTENTION: Int = 2
        const val TYPE_NEW: Int = 3
        const val TYPE_PERSON: Int = 4

        /**
         * @param type 页面类型
         * @param dataType 数据来源类型
         * @param labelId 标签id
         */
        fun newInstance(
            type: Int = TYPE_NEW,
            dataType: Int = 0,
            sexType: Int = 0,
            labelId: Int = 0,
            userId: Long = 0,
            isLoadTag: Boolean = true
        ): SquareChildFragment {
            // The bundle keys must match the keys read in initView. Note that sexType goes under
            // "key_ext" and labelId goes under "key_data".
            val fragment = SquareChildFragment()
            val bundle = Bundle()
            bundle.putInt("key_type", type)
            bundle.putInt("key_data_type", dataType)
            bundle.putInt("key_ext", sexType)
            bundle.putInt("key_data", labelId)
            bundle.putLong("key_id", userId)
            bundle.putBoolean("key_boolean", isLoadTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.square_fragment_framelayout
    }

    override fun initView(view: View) {
        arguments?.run {
            mPageType = getInt("key_type")
            mDataType = getInt("key_data_type")
            mSexType = getInt("key_ext")
            mLabelId = getInt("key_data")
            mUserId = getLong("key_id")
            isLoadTag = getBoolean("key_boolean")
        }
        // Extra 72dp of list padding is added only when showing another user's posts. It stays 0
        // for the current user or when userId is 0.
        var recyclePadding = 0
        if (mUserId > 0) {
            if (mUserId != UserUtil.getUserId()) { //不是自己账号
                recyclePadding = ViewUtil.dip2px(72f)
            }
        }
        // Refresh always requests page 1. Load more requests mPageNo, which the last successful
        // response has already advanced.
        mSquareView = SquareNewView(mContext, mDataList, object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData(1)
            }

            override fun onLoadMore() {
                getData(mPageNo)
            }
        }, recyclePadding)
        mSquareView.isMySquarePage(mUserId > 0 && mUserId == UserUtil.getUserId())
        // Person pages start with 52dp of top padding, which setMarginTop can change later.
        if (mPageType == TYPE_PERSON) {
            requireView().findViewById<FrameLayout>(R.id.frameLayout_base)
                .setPaddingRelative(0, ViewUtil.dip2px(52f), 0, 0)
        }
        requireView().findViewById<FrameLayout>(R.id.frameLayout_base)
            .addView(mSquareView.view)
        // initView never calls getData, so the first load depends on this automatic refresh.
        mSquareView.autoRefreshLayout()
        // The event payload is ignored. Each event only tells the adapter to redraw its voice
        // state views, and the observer follows this fragment's lifecycle.
        LiveDataBus.sInstance.with("square_voice_stop", VoiceStateVo::class.java)
            .observe(this) {
                mSquareView.adapter?.run {
                    updateVoiceStateView()
                }
            }
    }

    fun setOnSquareChildListener(onSquareChildListener: OnSquareChildListener) {
        this.onSquareChildListener = onSquareChildListener
    }

    /**
     * Replaces all four filters at once, and any filter left out falls back to 0. It then scrolls
     * to the top and refreshes. It uses mSquareView, so it needs initView to have run.
     */
    fun onRefreshData(dataType: Int = 0, sexType: Int = 0, labelId: Int = 0, userId: Long = 0) {
        mDataType = dataType
        mSexType = sexType
        mLabelId = labelId
        mUserId = userId
        scrollPosition()
        autoRefreshLayout()
    }

    fun autoRefreshLayout() {
        // When the automatic refresh does not start, the running refresh is finished and one retry
        // is posted after 300 ms. The result of that retry is not checked.
        val isRefreshSuc = mSquareView.autoRefreshLayout()
        if (isRefreshSuc == false) {
            mSquareView.finishRefreshLayout()
            requireView().findViewById<FrameLayout>(R.id.frameLayout_base).postDelayed({
                mSquareView.autoRefreshLayout()
            }, 300)
        }
    }

    fun scrollPosition(position: Int = 0) {
        if (this::mSquareView.isInitialized == false) return
        mSquareView.scrollToPosition(position)
    }

    /**
     * Only the user id changes, and the other filters are kept. Page 1 is requested directly,
     * without the refresh animation.
     */
    fun noneRefreshData(userId: Long) {
        mUserId = userId
        // As in scrollPosition: this can come before initView has created the view (the profile
        // page keeps this page out of its pager), so it loads nothing then.
        if (this::mSquareView.isInitialized == false) return
        getData(1)
    }

    /**
     * Applies only to person pages: 113dp when isShowLiving is true, otherwise the same 52dp used
     * in initView. It needs the view to exist.
     */
    fun setMarginTop(isShowLiving: Boolean = false) {
        if (mPageType != TYPE_PERSON) return
        requireView().findViewById<FrameLayout>(R.id.frameLayout_base)
            .setPaddingRelative(
                0, if (isShowLiving) {
                    ViewUtil.dip2px(113f)
                } else {
                    ViewUtil.dip2px(52f)
                }, 0, 0
            )
    }

    private fun getData(pageNo: Int) {
        // A page-1 load replaces the whole list, so any playing voice or video is stopped first.
        if (pageNo == 1) {
            mSquareView.stopVoice()
            mSquareView.stopVideo()
        }
        // Labels are fetched only for a hot page with tags enabled on page 1. The request is bound
        // to this fragment's lifecycle.
        if (mPageType == TYPE_HOT && pageNo == 1 && isLoadTag) {//获取热门标签
            SquareApi.instance.getLabels(
                0,
                null,
                1,
                5
            ).`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<LabelBeanResult>() {
                    override fun onError(e: HttpErrorException) {
                        // The list is cleared here because getItemData skips clearing on a hot
                        // page with tags. Items still load, just without a tag row.
                        mSquareView.clear()
                        getItemData(mDataType, mSexType, pageNo)
                    }

                    override fun onSuccess(result: LabelBeanResult) {
                        mPageNo = pageNo
                        // This branch only runs for page 1, so the list is always cleared before
                        // the tag row is added first.
                        if (mPageNo == 1) {
                            mSquareView.clear()
                        }
                        val tags = Tags()
                        tags.tags = (result.result)
                        tags.setItem_type(SquareItem.tag) // 标签条目类型
                        if (tagsList == null) {
                            tagsList = ArrayList()
                        }
                        tagsList?.clear()
                        tagsList?.add(tags)
                        mSquareView.addData(tagsList!!)
                        getItemData(mDataType, mSexType, pageNo)
                    }
                })
        } else {
            tagsList = null
            getItemData(mDataType, mSexType, pageNo)
        }
    }

    private fun getItemData(dataType: Int, sexType: Int = 0, pageNo: Int = 1) {
        // If square_list returns null, no request is made and neither callback runs.
        SquareApi.instance.square_list(dataType, mPageType, sexType, pageNo, mLabelId, mUserId)
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<SquareList>() {
                override fun onError(e: HttpErrorException) {
                    // The refresh is finished on every error. An empty-list code clears the list,
                    // puts the tag row back when a hot page-1 load left one, and shows the empty
                    // state.
                    mSquareView.finishRefreshLayout()
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) { // 2代表没有数据
                        mSquareView.clear()
                        if (mPageType == TYPE_HOT && isLoadTag && tagsList != null) {
                            mSquareView.addData(tagsList!!)
                        }
                        mSquareView.setEmpty()
                    }
                    // Success, empty-list and no-more-list codes produce no toast, so reaching the
                    // end of the feed is silent.
                    if (e.code != HttpCode.State.STATE_SUCCESS
                        && e.code != HttpCode.State.STATE_EMPTY_LIST
                        && e.code != HttpCode.State.STATE_NOT_MORE_LIST
                    ) {
                        ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(squareList: SquareList) {
                    // The listener gets each successful result before the view is updated. Errors
                    // are not passed to it.
                    onSquareChildListener?.onHttpDataResult(squareList)
                    mSquareView.finishRefreshLayout()
                    mPageNo = pageNo
                    // Page 1 is cleared here except on a hot page with tags, where getData has
                    // already cleared the list and added the tag row that must stay on top.
                    if (mPageNo == 1 && (mPageType != TYPE_HOT || mPageType == TYPE_HOT && !isLoadTag)) {
                        mSquareView.clear()
                    }
                    // Only an exact match with totalPage turns load more off. Any other page
                    // advances mPageNo by one and keeps load more on.
                    if (mPageNo == squareList.totalPage) {
                        mSquareView.enableLoadMore(false)
                    } else {
                        mPageNo += 1
                        mSquareView.enableLoadMore(true)
                    }
                    if (squareList.result != null) {
                        val list: MutableList<SquareItem> =
                            ArrayList()
                        val result = squareList.result
                        for (square in result) {
                            list.add(square)
                        }
                        mSquareView.addData(list)
                    }

                    val mAdapter = mSquareView.adapter
                    // The empty state also shows when the only row left is the tag row.
                    if (mAdapter == null || mAdapter.data.isNullOrEmpty() || (mAdapter.data.size == 1 && mAdapter.getItem(0) is Tags)) {
                        mSquareView.setEmpty()
                    }
                }
            })
    }

    /**
     * Loading is driven by the refresh started in initView, so nothing happens here.
     */
    override fun lazyData() {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Playback is paused only when the fragment becomes hidden, and only once the view has
        // been built.
        if (hidden) {
            if (this::mSquareView.isInitialized == false) return
            pauseVoiceAndVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback and ends any refresh animation that is still running. It assumes
        // initView has built the view.
        pauseVoiceAndVideo()
        mSquareView.finishRefreshLayout()
    }

    private fun pauseVoiceAndVideo() {
        mSquareView.pauseVoice()
        mSquareView.pauseVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared AudioPlayerAdvanced instance and the video, then lets the adapter send
        // out its voice state.
        AudioPlayerAdvanced.getInstance().stopPlay(false)
        mSquareView.stopVideo()
        mSquareView.adapter?.run {
            sendVoiceStateBus()
        }
    }

    /**
     * Receives each successful list response from getItemData. The value passed from this class is
     * never null.
     */
    interface OnSquareChildListener {

        fun onHttpDataResult(squareList: SquareList?)

    }
}
