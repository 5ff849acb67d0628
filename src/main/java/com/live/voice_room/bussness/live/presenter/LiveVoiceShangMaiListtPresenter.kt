/*
 * Drives the paged list of users queued to go on mic in a voice live room, serving both the host's
 * actions and the audience's. getDataList pulls pages from LiveApi into the view's refresh list,
 * and the per-item actions call helper APIs, then update the list through removeItem or a full
 * adapter refresh. The page cursor and mTotalCount are shared between loading and removal, and
 * mTotalCount feeds the title text. start registers with EventBus and onDestroy unregisters, so
 * the two should be called as a pair.
 */
package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceShangMaiListControl
import com.live.voice_room.bussness.live.presenter.control.*
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.util.LiveVideoLianMaiHelper
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

/**
 * 语音直播主播上麦列表中的 presenter
 */
class LiveVoiceShangMaiListtPresenter : ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListPresenter() {
    /**
     * Total count reported by the server, shown in the title; lowered by one on each local
     * removal.
     */
    private var mTotalCount = 0

    //设定一页查询的数据条数
    private val size = 15

    //设定页面
    private var page = 1

    /**
     * Registration here is undone only in onDestroy.
     */
    override fun start(intent: Intent?, bundle: Bundle?) {
        // 订阅接收消息
        EventBus.getDefault().register(this)
    }

    /**
     * 主播上麦列表
     */
    override fun getDataList(isRefresh: Boolean) {
        // A refresh always asks for page 1; load-more asks for the stored cursor, which moves only
        // on success, so a failed load-more retries the same page.
        val mPage = if (isRefresh) 1 else page
        LiveApi
            .instance
            .voiceShangMaiList(LiveRoomManager.instance.roomId.toString(),mPage, size)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<LiveMicroSortList>() {
                // Every error path first stops the refresh or load-more animation so the list does
                // not stay in a loading state.
                override fun onError(e: HttpErrorException) {
                    mView?.refreshView?.finishRefreshLayout()
                    // Code 2 is treated as an empty queue, code 3 as no more pages, and any other
                    // code is shown as a toast.
                    when (e.code) {
                        //没有数据情况
                        2 -> {
                            // 主播无上麦数据的处理
                            mTotalCount = 0
                            // Clears and redraws only when rows exist, then shows the empty view
                            // and a title count of 0 either way.
                            if (mView?.refreshView?.adapter?.itemCount!! > 0) {
                                mView?.refreshView?.adapter?.data?.clear()
                                mView?.refreshView?.adapter?.notifyDataSetChanged()
                            }
                            mView?.showEmptyView(true)
                            mView?.titleTv?.text = LngStringUtil.getLngStr(R.string.linker_sort_num, 0)

                        }
                        //不是第一页情况，加载更多没有数据
                        3 -> {
                            // Keeps the rows already loaded and only stops further load-more
                            // requests.
                            mView?.refreshView?.enableLoadMore(false)
                        }
                        else -> {
                            ToastUtil.showMsg(e.message)
                        }
                    }
                }

                override fun onSuccess(t: LiveMicroSortList) {
                    mView?.refreshView?.finishRefreshLayout()
                    // The server total replaces any locally decremented value from removeItem.
                    mTotalCount = t.totalCount
                    mView?.titleTv?.text =
                        LngStringUtil.getLngStr(R.string.linker_sort_num, mTotalCount)
                    // A refresh replaces all rows and sets the cursor to 2, the page after the one
                    // just loaded; load-more appends and advances the cursor.
                    if (isRefresh) {
                        mView?.showEmptyView(
                            t.result.isNullOrEmpty()
                        )
                        page = 2
                        mView?.refreshView?.replaceData(t.result)
                    } else {
                        page++
                        mView?.refreshView?.addData(t.result)
                    }
                    // A full page keeps load-more on. With size 15, a refresh returning 15 rows
                    // leaves it enabled; a following page of 7 rows sets the cursor to 3 and turns
                    // it off.
                    mView?.refreshView?.enableLoadMore(
                        t.result!!.size >= size
                    )
                }
            })
    }

    /**
     * Removes one row locally after a successful server call, with no reload.
     */
    fun removeItem(item: LiveMicroSortList.LiveMicroSort) {
        mView?.refreshView?.adapter?.remove(item)
        // A missing view or adapter counts as zero rows, so the empty view is requested in that
        // case.
        val itemSize = mView?.refreshView?.adapter?.itemCount ?: 0
        mView?.showEmptyView(itemSize == 0)
        // The count can go below zero when removals outnumber the loaded total; the title clamps
        // it, so 1 becomes 0 and shows 0, and 0 becomes -1 and still shows 0.
        mTotalCount--
        mView?.titleTv?.text = LngStringUtil.getLngStr(
            R.string.linker_sort_num,
            if (mTotalCount > 0) {
                mTotalCount
            } else {
                0
            }
        )
    }

    /**
     * 点击连麦（上麦）是主播对操作，从上麦列表移除
     */
    override fun onAnchorLianMai(item: LiveMicroSortList.LiveMicroSort) {
        // The row leaves the queue only after the server confirms; on error the row stays and
        // nothing is shown.
        LiveVoiceLianMaiHelper.voiceLianMai(item.userId.toString(),0, object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                removeItem(item)
            }

            override fun onError(errCode: Int, errMsg: String?) {

            }

        })
    }
    /**
     * 主播下连麦
     */
    override fun onAnchorDownLianMai(item: LiveMicroSortList.LiveMicroSort) {


    }
    /**
     * 主播删除上麦，可能是上麦列表中移除和下麦友
     */
    override fun onAnchorRemoveShangMai(item: LiveMicroSortList.LiveMicroSort) {
        LiveVoiceLianMaiHelper.voiceShangMaiCancel(item.userId.toString(), object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                // When the removed user is the current user, the voice linker state is also reset
                // to 0 so local state matches the server.
                if (item.userId == UserUtil.userId){
                    LiveVoiceLinkerManager.instance.setLinkerState(0)
                }
                removeItem(item)
            }

            override fun onError(errCode: Int, errMsg: String?) {

            }

        })
    }
    /**
     * 取消自己的上麦
     */
    override fun onAnchorRemoveShangMai() {
        // Cancels the current user's own queue entry; the list is not changed here.
        LiveVoiceLianMaiHelper.voiceShangMaiCancel(UserUtil.userId.toString(), object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                // The dialog closes on success and on error alike.
                mView?.onDismissDialog()
            }

            override fun onError(errCode: Int, errMsg: String?) {
                mView?.onDismissDialog()
            }
        })
    }

    /**
     * 清空所有上麦
     */
    override fun onClearLianMaiList() {
        // With no rows there is nothing to clear, so no confirmation dialog is shown.
        if (mView?.refreshView!!.adapter.data.size <= 0) {
            return
        }
        // The view's context must be an AppCompatActivity, because its fragment manager hosts the
        // dialog.
        val fragmentManager = (mView?.context as AppCompatActivity).supportFragmentManager
        DialogHelper.finishVoiceListTipDialog(fragmentManager) { type ->
            when (type) {
                // Only type 1 from the dialog triggers the clear request; any other value does
                // nothing.
                1 -> {
                    // 调接口清空所有上麦
                    LiveVoiceLianMaiHelper.voiceShangMaiClear(object : ApiCallBack {
                        override fun onSuccess(data: Any?) {
                            // Rows are cleared locally only after the server clear succeeds; on
                            // error the list stays as it was.
                            mView?.refreshView!!.adapter.data.clear()
                            mView?.refreshView!!.adapter.notifyDataSetChanged()
                            mView?.showEmptyView(true)
                            mView?.onDismissDialog()
                        }

                        override fun onError(errCode: Int, errMsg: String?) {

                        }

                    })
                }
            }
        }
    }

    /**
     * 申请上麦
     */
    override fun onAudienceApplyShangMai() {
        //申请上麦接口
        LiveVoiceLianMaiHelper.applyShangMai(UserUtil.userId.toString(),0, 0, object : ApiCallBack {
            // Reloads from page 1 so the new application appears along with the server's updated
            // total.
            override fun onSuccess(data: Any?) {
                // 刷新数据
                getDataList(true)
            }
            override fun onError(errCode: Int, errMsg: String?) {
                when (errCode) {
                    // Code 4 opens a dialog on the top activity; its type 1 opens the
                    // certification editor. Other codes show nothing.
                    4 -> {
                        // The top activity is used instead of the view's context, so it must be an
                        // AppCompatActivity at callback time.
                        val manager =
                            (ActivityManager.getInstance().getTopActivity() as AppCompatActivity).supportFragmentManager
                        DialogHelper.linkerNotVerifiedDialog(manager) { type ->
                            when (type) {
                                1 -> {
                                    // 跳转去认证
                                    CertificationEditorActivity.start(
                                        ActivityManager.getInstance().getTopActivity()
                                    )
                                }
                            }
                        }
                    }
                    else -> {  }
                }
            }

        })
    }

    /**
     * 听众关注
     */
    override fun onAudienceFollow(item: LiveMicroSortList.LiveMicroSort) {
        // A status of 0 sends an add-attention request; any other value sends a cancel.
        if (item.attentionStatus == 0) {
            UserApi.instance.addAttention(item.userId)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    override fun onSuccess(t: Any?) {
                        // The local flag changes only after the server succeeds, and the whole
                        // adapter is redrawn so the row shows it.
                        item.attentionStatus = 1
                        mView?.refreshView!!.adapter.notifyDataSetChanged()
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
        } else {
            // On failure the flag keeps its old value, so the row still matches the server.
            UserApi.instance.cancelAttention(item.userId)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    override fun onSuccess(t: Any?) {
                        item.attentionStatus = 0
                        mView?.refreshView!!.adapter.notifyDataSetChanged()
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
        }
    }

    /**
     * 听众下麦友
     */
    override fun onAudienceDownLianMai() {
        // Leaving the mic needs confirmation; only button type 1 sends the request.
        TipsDialog.Builder()
            .setTitle(LngStringUtil.getLngStr(R.string.prompt))
            .setTips(LngStringUtil.getLngStr(R.string.are_you_sure_down_linker))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.ok))
            .create((mView?.context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener { type ->
                when (type) {
                    1 -> {
                        LiveVideoLianMaiHelper.downLianMai(
                            UserUtil.userId.toString(), 1,
                            object : ApiCallBack {
                                override fun onSuccess(data: Any?) {
                                    // After the server confirms, the audience linker manager is
                                    // moved off the mic and its state set to 0 before the dialog
                                    // closes.
                                    LiveAudienceLinkerManager.instance.downLinker()
                                    LiveAudienceLinkerManager.instance.setLinkerState(0)
                                    mView?.onDismissDialog()
                                }

                                override fun onError(errCode: Int, errMsg: String?) {

                                }

                            })
                    }
                }
            }
    }

    /**
     * 听众下上麦
     */
    override fun onAudienceDownShangMai() {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Pairs with the registration in start so the bus drops its reference to this presenter.
        EventBus.getDefault().unregister(this)
    }
}
