/*
 * Declares the MVP contract for the list of users queued for the mic in a voice room. The view
 * exposes its context, refresh layout and title TextView, takes list pages through setData,
 * toggles an empty view and can dismiss itself. The abstract presenter declares list loading plus
 * actions for audience members (apply, follow, leave the queue or the linked mic) and for the
 * anchor acting on one LiveMicroSortList.LiveMicroSort entry or on the whole list.
 * onAnchorRemoveShangMai is overloaded, with one form naming an item and one without.
 */
package com.live.voice_room.bussness.live.presenter.control

import android.content.Context
import android.widget.TextView

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList

/**
 *@description: 语音直播上麦列表
 */
interface ILiveVoiceShangMaiListControl {

    /**
     * 页面
     */
    interface ILiveVoiceShangMaiListView : HMvpView {

        /**
         * 界面上下文
         */
        fun getContext(): Context

        /**
         * 刷新列表控件
         */
        fun getRefreshView(): HRefreshRecyclerLayout

        /**
         * 设置列表数据
         */
        fun setData(isRefresh: Boolean, t: LiveMicroSortList)

        /**
         * 标题控件
         */
        fun getTitleTv(): TextView

        /**
         * 显示空视图
         */
        fun showEmptyView(isShow: Boolean)

        /**
         * 隐藏对话框
         */
        fun onDismissDialog()

    }

    /**
     * 上麦列表presenter
     */
    abstract class ILiveVoiceShangMaiListPresenter : HMvpPresenter<ILiveVoiceShangMaiListView>() {

        /**
         * 获取列表数据
         */
        abstract fun getDataList(isRefresh: Boolean)

        /**
         * 关注用户
         */
        abstract fun onAudienceFollow(item: LiveMicroSortList.LiveMicroSort)

        /**
         * 观众申请上麦
         */
        abstract fun onAudienceApplyShangMai()

        /**
         * 用户下麦
         */
        abstract fun onAudienceDownLianMai()

        /**
         * 清空连麦列表
         */
        abstract fun onClearLianMaiList()

        /**
         * 用户下麦序
         */
        abstract fun onAudienceDownShangMai()

        /**
         * 主播与该用户连麦
         */
        abstract fun onAnchorLianMai(item: LiveMicroSortList.LiveMicroSort)

        /**
         * 主播移除该用户上麦
         */
        abstract fun onAnchorRemoveShangMai(item: LiveMicroSortList.LiveMicroSort)

        /**
         * 主播移除上麦
         */
        abstract fun onAnchorRemoveShangMai()

        /**
         * 主播让该用户下麦
         */
        abstract fun onAnchorDownLianMai(item: LiveMicroSortList.LiveMicroSort)

    }
}

// Property forms of the view's getters, as the presenter reads them.
val ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListView.context get() = getContext()
/**
 * Unlike the voice-room view getters, these return non-null types, so presenter code can use
 * refreshView and titleTv directly; each read calls the interface getter again.
 */
val ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListView.refreshView get() = getRefreshView()
/**
 * Nothing is cached, so if the view swaps its title TextView, the next read sees the new one.
 */
val ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListView.titleTv get() = getTitleTv()
