/*
 * Shows a bottom popup with a paged list of the current room's guards, and its title shows the
 * total guard count. The refresh layout calls getData with true on refresh and false on load-more.
 * getData asks LiveApi for one page of the room from LiveRoomManager. On success it updates the
 * title, the empty view and the rows, and it tracks the next page in page. Error codes 2 and 3
 * each get their own handling.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.content.Context
import android.view.View
import android.widget.ImageView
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
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class LiveVoiceGuardListDialog(context: Context) : BottomPopupView(context) {
    /**
     * This is written only by setNum, and it keeps the last count shown in the title.
     */
    private var totalCount = 0

    /**
     * This is the page size sent to the API, and it is also the row count a response must reach
     * for load-more to stay enabled.
     */
    private val size = 15

    /**
     * This is the next page for a load-more request, and it only moves forward after a successful
     * response.
     */
    private var page = 1
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_guard_list
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.cancelView).setOnClickListener { dismiss() }

        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setTDataManager(
            object : HRefreshRecyclerLayout.DataManager<ListGuard.Result>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.live_voice_item_guard_list
                }

                // Each row shows the avatar, nickname and wealth level, and tapping the row opens
                // the user info dialog for that user's id.
                override fun convertView(baseViewHolder: BaseViewHolder, item: ListGuard.Result) {
                    ImageUtil.loadCircleImg(context, baseViewHolder.getView(R.id.headImg), Utils.handleImg(item.headimgUrl))
                    baseViewHolder.getView<TextView>(R.id.nameTv).text = item.nickname
                    SpanUtil.setWealthLevelView(baseViewHolder.getView(R.id.levelTv), context, item.wealthLevel)

                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener { UserInfoNewDialog.showDialog(context, item.userId, false) }
                }
            }
        )
        // The listener's argument is passed on as isRefresh.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setOnLoadDataListener { getData(it) }

        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).autoRefreshLayout()
    }

    /**
     * 获取数据
     */
    fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1. A load-more uses page, which is not advanced on error,
        // so a failed load-more asks for the same page again next time.
        var tempPage = 1
        if (!isRefresh) {
            tempPage = page
        }

        LiveApi.getInstance().listGuard(LiveRoomManager.instance.roomId, tempPage, size)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<ListGuard?>() {
                override fun onError(e: HttpErrorException?) {
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()
                    // Code 2 resets the count to 0, clears any shown rows and shows the empty
                    // view. Code 3 only turns off load-more. Any other error shows its message as
                    // a toast.
                    when (e?.code) {
                        2 -> {
                            setNum(0)
                            // 没有数据了,显示空白页
                            val itemCount = findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.itemCount
                            // The list is cleared only when it currently has rows.
                            if (itemCount > 0) {
                                findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.setList(null)
                            }
                            showEmptyView(true)
                        }
                        3 -> findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore(false)
                        else -> ToastUtil.showMsg(e?.message)
                    }
                }

                override fun onSuccess(data: ListGuard?) {
                    setNum(data?.totalCount ?: 0)

                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).finishRefreshLayout()

                    if (isRefresh) {
                        // The empty view is shown when the result is null or has no items, and
                        // hidden otherwise.
                        showEmptyView(data?.result==null || data.result?.size == 0)
                        // Page 1 has just been loaded, so the next load-more asks for page 2.
                        this@LiveVoiceGuardListDialog.page = 2
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).replaceData(data?.result)
                    } else {
                        // For example, after a refresh page is 2, a load-more requests page 2, and
                        // on success page becomes 3.
                        this@LiveVoiceGuardListDialog.page = this@LiveVoiceGuardListDialog.page + 1
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).addData(data?.result)
                    }
                    // With size 15, a page of 15 items keeps load-more on. A page of 9 items, or a
                    // null result, turns it off.
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).enableLoadMore((data?.result?.size ?: 0) >= size)
                }
            })
    }

    private fun setNum(num: Int) {
        totalCount = num
        // The count is put into the guard_people string resource as its format argument.
        findViewById<TextView>(R.id.titleNumTv).text = context.getString(R.string.guard_people, num)
    }

    private fun showEmptyView(isShow: Boolean) {
        // With false the view is hidden with GONE. With true it is only set to the empty state,
        // and its visibility is not changed here.
        if (isShow)
            findViewById<ViewState>(R.id.emptyView).setState(ViewState.STATE_EMPTY)
        else
            findViewById<ViewState>(R.id.emptyView).visibility = View.GONE
    }

    companion object {
        // 展示弹窗
        fun showDialog(context: Context) {
            // The popup opens without a shadow background and cannot be dragged.
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(LiveVoiceGuardListDialog(context))
                .show()
        }
    }
}
