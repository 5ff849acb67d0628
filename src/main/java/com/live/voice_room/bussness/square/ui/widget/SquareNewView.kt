/*
 * Builds the square list screen: a refresh layout around a RecyclerView backed by a
 * SquareNewAdapter that gets the initial list. Most public methods simply forward to the adapter
 * or the refresh layout. A scroll listener stops media whose row leaves the screen. First it
 * checks the video GSYVideoManager is playing, then the adapter's playing voice index.
 * scrollItemToTop smooth-scrolls a row so it lines up with the top of the list.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.getItemType
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.live.voice_room.bussness.square.ui.adapter.SquareNewAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * Function：对广场页面显示封装
 */
class SquareNewView(
    private val context: Context?,
    list: List<SquareItem>,
    refreshListener: HRefreshLayout.OnRefreshListener?,
    recyclerViewPaddingBt:Int=0
) {

    /**
     * Inflated with no parent; layout params for the list are set at the end of init.
     */
    val view: View = View.inflate(context, R.layout.square_view,null)
    private val refreshLayout: HRefreshLayout = view.findViewById(R.id.refreshLayout)
    private val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    private val lm = LinearLayoutManager(context)

    /**
     * Both this function and the property getter return the same adapter; the JvmName rename keeps
     * the two from clashing as getAdapter on the JVM.
     */
    fun getAdapter() = adapter
    @get:JvmName("adapterValue")
    var adapter: SquareNewAdapter? = null
        private set

    init {
        recyclerView.layoutManager = lm

        // Bottom padding is applied only when it is positive; clipToPadding makes rows clip at the
        // padding edge.
        if(recyclerViewPaddingBt>0){
            recyclerView.clipChildren = true
            recyclerView.clipToPadding = true
            recyclerView.setPaddingRelative(0,0,0,recyclerViewPaddingBt)
        }


        // The adapter is built with the RecyclerView, attached to it, and then filled with the
        // initial list.
        adapter = SquareNewAdapter(recyclerView).apply {
            this@SquareNewView.recyclerView.adapter = this
            addData(list)
        }
        refreshLayout.apply {
            setOnRefreshListener(refreshListener)
            // Blocks focus from reaching child views inside the refresh layout.
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItem = lm.findFirstVisibleItemPosition()
                val lastVisibleItem = lm.findLastVisibleItemPosition()
                // A negative play position means no video is playing, so the video check is
                // skipped.
                val currentPosition = GSYVideoManager.instance().playPosition
                if (currentPosition >= 0) {
                    val position = GSYVideoManager.instance().playPosition
                    // Guards against a stale index after the list has shrunk.
                    if (adapter!!.itemCount <= position) {
                        return
                    }
                    // Only rows whose getItemType() is 2 are cast to Square; any other row returns
                    // from onScrolled, which also skips the voice check below.
                    if (adapter!!.getItem(position).getItemType() != 2) {
                        return
                    }
                    // Matching the play tag against the row's url confirms that this row's video
                    // is the one playing.
                    if (GSYVideoManager.instance().playTag == (adapter!!.getItem(position) as Square).url) {
                        if (position < firstVisibleItem || position > lastVisibleItem) {
                            //如果滑出播放位置，就停止播放
                            if (GSYVideoManager.isFullState(
                                    context as Activity
                                )
                            ) {
                                // In full screen the video keeps playing, and this return also
                                // skips the voice check.
                                return
                            }
                            // Example: visible rows 3..7 and play position 9 stop the video.
                            stopVideo()
                        }
                    }
                }
                // A null adapter or a null index ends the check.
                val position = adapter?.playingVoiceIndex?:return
                if (position >= 0) {
                    // Example: visible rows 3..7 and voice index 2 fall outside the range, so the
                    // voice is stopped.
                    if (!(firstVisibleItem <= position && position <= lastVisibleItem)) {
                        // In SquareDynamicNewActivity the voice keeps playing off screen.
                        if(context is SquareDynamicNewActivity){
                            //广场发圈页面
                            return
                        }
                        adapter?.stopVoiceOnly()
                        // Setting -1 keeps later scroll events from stopping it again.
                        adapter?.playingVoiceIndex = -1
                    }
                }
            }
        })

        // The RecyclerView fills its parent.
        val layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutParams = layoutParams
    }

    fun isMySquarePage(isMySquarePage:Boolean=false){
        (recyclerView.adapter as? SquareNewAdapter)?.isMySquarePage(isMySquarePage)
    }

    fun pauseVideo() {
        adapter?.pauseVideo()
    }

    fun stopVideo() {
        adapter?.stopVideo()
    }

    fun pauseVoice() {
        adapter?.pauseVoice()
    }

    fun stopVoice() {
        adapter?.stopVoice()
    }

    fun addData(data: List<SquareItem>) {
        adapter?.addData(data)
    }

    fun addData(data: SquareItem) {
        adapter?.addData(data)
    }

    fun addData(position: Int, data: SquareItem) {
        adapter?.addData(position, data)
    }

    fun removeData(data: SquareItem) {
        adapter?.remove(data)
    }

    fun removePosition(position: Int) {
        adapter?.remove(position)
    }

    /**
     * Passing null to setList empties the adapter.
     */
    fun clear() {
        adapter?.setList(null)
    }

    fun autoRefreshLayout(): Boolean {
        return refreshLayout.autoRefreshLayout()
    }

    fun finishRefreshLayout() {
        refreshLayout.finishRefreshLayout()
    }

    fun enableRefresh(enable: Boolean = false) {
        refreshLayout.enableRefresh(enable)
    }

    fun enableLoadMore(enable: Boolean) {
        refreshLayout.enableLoadMore(enable)

    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    //设置空布局
    fun setEmpty() {
        // Appends one empty-type item without clearing the list, so any existing rows stay above
        // it.
        val emptyItem = SquareItem()
        emptyItem.setItem_type(SquareItem.empty)
        adapter?.addData(emptyItem)
    }

    fun setId(square_id: Int) {
        adapter?.setId(square_id)
    }




    /**
     * 滚动到指定位置到顶部
     */
    fun scrollItemToTop(position: Int) {
        // The scroll starts only if the layout manager is a LinearLayoutManager, which init
        // guarantees.
        val smoothScroller = LinearTopSmoothScroller(context)
        smoothScroller.targetPosition = position
        (recyclerView.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)

    }

    // 用于滚动控制
    class LinearTopSmoothScroller(context: Context?) :
        LinearSmoothScroller(context) {
        /**
         * -1 is LinearSmoothScroller.SNAP_TO_START, so the target's top edge is aligned even when
         * the row is already partly visible.
         */
        override fun getVerticalSnapPreference(): Int {
            // 目标项对齐到列表顶部
            return -1
        }
    }


}
