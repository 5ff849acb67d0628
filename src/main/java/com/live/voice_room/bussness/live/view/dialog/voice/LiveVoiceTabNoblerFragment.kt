/*
 * Shows a paged list of the current room's users with a noble type, loaded from
 * LiveApi.noble_room_list, under a header that offers to open or renew noble status. initView
 * installs the row binder, routes both refresh and load-more to getData, sets up the header and
 * starts the first refresh. getData asks for page 1 on refresh or the stored page otherwise, then
 * replaces or appends rows, moves the page counter and decides whether more pages can load.
 * Results and the dismiss request reach the host through the listener passed to onResult, so it
 * must be set before data arrives or they are dropped.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.Noble
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.uber.autodispose.ObservableSubscribeProxy

import kotlinx.android.synthetic.main.fragment_live_voice_tab_noble.*

class LiveVoiceTabNoblerFragment : HFragment<HMvpPresenter<*>>(){

    // Host callbacks: onDismiss after the noble screen is launched, and onNobleNum with the
    // server's total count after each successful page.
    interface OnActionListener {
        fun onDismiss()
        fun onNobleNum(num: Int)
    }


    // Stays null until onResult is called, and while it is null the count and dismiss calls are
    // skipped.
    private var onListener: OnActionListener? = null
    fun onResult(onListener: OnActionListener) {
        this.onListener = onListener
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice_tab_noble
    }

    /**每页请求数量*/
    private val size = 15
    // Next page to request on load-more; a refresh always loads page 1 and then resets this to 2.
    private var page = 1
    override fun initView(views: View) {
        // The flag picks page 1 for a pull-to-refresh or the stored page for load-more.
        nobleRv.setOnLoadDataListener { isRefresh: Boolean -> getData(isRefresh) }
        nobleRv.setTDataManager(object : HRefreshRecyclerLayout.DataManager<Noble.Result>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_voice_item_noble_list
            }

            override fun convertView(baseViewHolder: BaseViewHolder, result: Noble.Result) {
                val nobleImg = baseViewHolder.getView<ImageView>(R.id.nobleImg)
                // Only types 1 to 5 set an image; any other value leaves the view's current image
                // as it is.
                when (result.nobleType) {
                    1 -> nobleImg.setImageResource(R.mipmap.noble_1)
                    2 -> nobleImg.setImageResource(R.mipmap.noble_2)
                    3 -> nobleImg.setImageResource(R.mipmap.noble_3)
                    4 -> nobleImg.setImageResource(R.mipmap.noble_4)
                    5 -> nobleImg.setImageResource(R.mipmap.noble_5)
                }
                ImageUtil.loadCircleImg(
                    context,
                    baseViewHolder.getView(R.id.headImg),
                    Utils.handleImg(result.headimgUrl)
                )
                baseViewHolder.getView<TextView>(R.id.nameTv).text = result.nickname
                SpanUtil.setWealthLevelView(
                    baseViewHolder.getView<TextView>(R.id.levelTv),
                    mContext,
                    result.wealthLevel
                )
                val rootView = baseViewHolder.getView<View>(R.id.rootView)
                // Tapping a row opens that user's profile dialog, with the id widened to Long.
                rootView.setOnClickListener {
                    UserInfoNewDialog.showDialog(
                        context,
                        result.userId.toLong(),
                        false
                    )
                }
            }

        })
        // The header is filled before the first load so it shows straight away.
        initMyNobleInfo()
        // Starts the first load, which arrives at getData with isRefresh true.
        nobleRv.autoRefreshLayout()
    }

    override fun lazyData() {
    }


    private fun initMyNobleInfo() {
        val nobleType = UserUtil.nobleType
        // Renew text only when the user has a noble type above 0 and the open type is not 3;
        // otherwise the open text.
        if (nobleType > 0 && UserUtil.getNobleOpenType() != 3) {
            infoTv.text = mContext.getString(R.string.i_am_noble)
            nobleHandleBtn.setText(mContext.getString(R.string.noble_tab_renew))
        } else {
            infoTv.setText(mContext.getString(R.string.noble_tip))
            nobleHandleBtn.setText(mContext.getString(R.string.noble_open))
        }
        nobleHandleBtn.setClickNotDoubleListener {
            // In a guild room with room info loaded, the anchor's id, nickname and avatar go to
            // the noble screen; otherwise only the user's noble type is passed.
            if (LiveRoomManager.getInstance().isGuildRoom
                && LiveRoomManager.getInstance().roomInfo != null
            ) {
                val liveAnchorInfo =
                    LiveRoomManager.getInstance().roomInfo!!.liveUserInfo
                NobleNewActivity.start(
                    mContext, UserUtil.nobleType,
                    liveAnchorInfo!!.userId, liveAnchorInfo.nickname,
                    liveAnchorInfo.headimgUrl, false
                )
            } else {
                NobleNewActivity.start(mContext, UserUtil.nobleType, false)
            }
            // The host dialog closes once the noble screen is started.
            onListener?.onDismiss()
        }
    }

        fun getData(isRefresh: Boolean) {
            // For example, after a refresh and one load-more, page is 3, so the next load-more
            // asks for page 3.
            val tempPage = if (isRefresh) 1 else page
            LiveApi.getInstance().noble_room_list(
                LiveRoomManager.getInstance().roomId, tempPage, size
            )?.`as`<ObservableSubscribeProxy<Noble>>(RxUtil.bindLifecycle())
                ?.subscribe(object :
                    HttpObserver<Noble>() {
                    override fun onError(e: HttpErrorException) {
                        // The spinner stops on every error path before the code is handled.
                        nobleRv.finishRefreshLayout()
                        // Code 2 is treated as an empty room: empty view shown and rows cleared;
                        // code 3 as the end of data: load-more turned off; any other code shows
                        // its message.
                        when (e.code) {
                            2-> {
                                isShowEmpty(true)
                                nobleRv.adapter.setList(null)
                            }
                            3-> {
                                nobleRv.enableLoadMore(false)
                            }
                            else->ToastUtil.showMsg(e.message)
                        }
                    }

                    override fun onSuccess(t: Noble) {
                        nobleRv.finishRefreshLayout()
                        isShowEmpty(false)
                        // A refresh replaces the rows and sets page to 2; each load-more appends
                        // and adds 1.
                        if (isRefresh) {
                            page = 2
                            nobleRv.replaceData(t.result)
                        } else {
                            page += 1
                            nobleRv.addData(t.result)
                        }
                        // A page shorter than size, e.g. 9 rows, turns load-more off; a full page
                        // of 15 keeps it on.
                        nobleRv.enableLoadMore(t.result.size >= size)
                        // Sent after every successful page, including load-more, so the host tab
                        // title keeps updating.
                        onListener?.onNobleNum(t.totalCount)
                    }

                })
        }

    // Visible only after error code 2 and hidden on each successful load.
    private fun isShowEmpty(isShow: Boolean) {
        emptyView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

}
