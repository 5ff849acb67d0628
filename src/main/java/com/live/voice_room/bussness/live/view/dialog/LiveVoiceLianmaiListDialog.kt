/*
 * Shows the voice-room mic queue as a bottom popup and routes every user action to a presenter
 * that loads the list and carries out the mic requests. onCreate registers on EventBus, creates
 * the presenter and attaches this view to it, sets up the bottom button, and wires the refresh
 * layout to presenter.getDataList. Rows and buttons are chosen by whether the current user is the
 * anchor or a manager, as reported by LiveRoomManager. The list first loads when the show
 * animation starts. The EventBus registration made in onCreate is undone in dismiss.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LiveVoiceShangMaiListtPresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceShangMaiListControl
import com.live.voice_room.bussness.live.view.widget.LiveMicroStateButton
import com.live.voice_room.common.widget.GenderAgeView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveVoiceLianmaiListDialog(context: Context) : BottomPopupView(context),
        ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListView {

    private lateinit var presenter: ILiveVoiceShangMaiListControl.ILiveVoiceShangMaiListPresenter

    override fun getTitleTv(): TextView {
        return findViewById<TextView>(R.id.titleNumTv)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_voice_lianmai_list
    }

    override fun doShowAnimation() {
        super.doShowAnimation()
        // The first load starts here rather than in onCreate, so the refresh indicator runs while
        // the popup is visible.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).autoRefreshLayout()
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        presenter = LiveVoiceShangMaiListtPresenter()
        presenter.attachVM(this)
        setBottomBtn()
        // The isLoadMore flag from the layout goes straight to the presenter, which answers
        // through setData with the matching refresh or append mode.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setOnLoadDataListener { isLoadMore ->
            presenter.getDataList(isLoadMore)
        }

        findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).setTDataManager(object : HRefreshRecyclerLayout.DataManager<LiveMicroSortList.LiveMicroSort>() {

            override fun getItemLayoutId(): Int {
                return R.layout.item_live_room_voice_lianmai
            }

            override fun convertView(baseViewHolder: BaseViewHolder, item: LiveMicroSortList.LiveMicroSort) {
                // 用户昵称
                baseViewHolder.getView<RedNameTextView>(com.chunfeng.live.cavs.R.id.userNameTv).setRedName(item.nickname,
                    item.userId != item.numId && item.numId != 0L)
                // 头像
                ImageUtil.loadCircleImg(context, baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userHeaderImg), Utils.handleImg(item.headimgUrl))
                // 性别年龄
                baseViewHolder.getView<GenderAgeView>(R.id.genderAgeView).setGenderAndAge(Constant.ConstantMap.isMan(item.sex), item.age)
                // 设置左右两侧按钮
                val rightBtn = baseViewHolder.getView<LiveMicroStateButton>(R.id.rightBtn)
                val leftBtn = baseViewHolder.getView<LiveMicroStateButton>(R.id.leftBtn)
                // The role check is made again for each bound row, so every row follows the role
                // held at bind time.
                if (LiveRoomManager.getInstance().isAnchorOrManager) {
                    // 如果房主或者管理员

                    // 设置下麦
                    rightBtn.state = LiveMicroStateButton.State.voiceRemoveLianMai
                    rightBtn.setOnClickListener {
                        presenter.onAnchorRemoveShangMai(item)
                    }
                    // 连麦
                    leftBtn.visibility = View.VISIBLE
                    leftBtn.state = LiveMicroStateButton.State.voiceAcceptLianMai
                    leftBtn.setOnClickListener {
                        presenter.onAnchorLianMai(item)
                    }

                } else {
                    // 非房主管理

                    // 隐藏连麦按钮
                    leftBtn.visibility = View.GONE
                    //  用户
                    if (item.userId == UserUtil.getUserId()) {
                        // 下麦
                        rightBtn.visibility = View.VISIBLE
                        // Only the current user's own row shows a button here, and no click
                        // listener is set on it in this path.
                        rightBtn.state = LiveMicroStateButton.State.me

                    } else {
                        // 隐藏右侧按钮
                        rightBtn.visibility = View.GONE
                    }
                }
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeEvent(event: ShowLiveVoiceLianmaiListDialog) {
        // The isShown check keeps a close event from dismissing a popup that is not on screen.
        if (event.isClose && isShown) {
            dismiss()
        }
    }

    /**
     *  设置下面按钮
     */
    private fun setBottomBtn() {
        findViewById<LiveMicroStateButton>(R.id.liveMicroStateButton).apply {
            // 设置圆角
            radius = ViewUtil.dip2px(24f)
        }
        // Managers always get the clear-list action. Anyone else gets a button chosen from
        // linkerState.
        if (LiveRoomManager.getInstance().isAnchorOrManager) {
            // 房主或者管理员
            // 设置清空连麦列表
            findViewById<LiveMicroStateButton>(R.id.liveMicroStateButton).apply {
                state = LiveMicroStateButton.State.voiceClearList
                setOnClickListener {
                    presenter.onClearLianMaiList()
                }
            }
        } else when (LiveVoiceLinkerManager.getInstance().linkerState) {
            // Only states 0, 1 and 3 have a branch. For any other value, the button's state and
            // click listener are left as they are.
            0 -> {
                // 未申请
                findViewById<LiveMicroStateButton>(R.id.liveMicroStateButton).apply {
                    state = LiveMicroStateButton.State.voiceApplyLianMaiList
                    setOnClickListener {
                        presenter.onAudienceApplyShangMai()
                    }
                }
            }

            1 -> {
                // 连麦中
                // 申请下麦
                findViewById<LiveMicroStateButton>(R.id.liveMicroStateButton).apply {
                    state = LiveMicroStateButton.State.voiceCancelLianMai
                    setOnClickListener {
                        // This calls the no-argument overload, unlike the row button, which passes
                        // the selected item.
                        presenter.onAnchorRemoveShangMai()
                    }
                }
            }

            3 -> {
                // 已上麦
                // 下麦
                findViewById<LiveMicroStateButton>(R.id.liveMicroStateButton).apply {
                    state = LiveMicroStateButton.State.downMicro
                    setOnClickListener {
                        presenter.onAudienceDownLianMai()
                    }
                }
            }
        }
    }


    override fun getRefreshView(): HRefreshRecyclerLayout {
        return findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout)
    }

    override fun setData(isRefresh: Boolean, t: LiveMicroSortList) {
        if (isRefresh) {
            // A refresh replaces the whole list with t.result. A load-more appends it, and a null
            // result is skipped.
            findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.setList(t.result)
        } else {
            t.result?.let {
                findViewById<HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout).adapter.addData(it)
            }
        }
    }


    override fun dismiss() {
        super.dismiss()
        // Unregistering happens here so that every close path stops event delivery, including
        // onDismissDialog, which delegates to this method.
        EventBus.getDefault().unregister(this)
    }

    override fun onDismissDialog() {
        dismiss()
    }

    override fun showEmptyView(isShow: Boolean) {
        if (isShow) {
            findViewById<ViewState>(R.id.emptyView).state = ViewState.STATE_EMPTY
        } else {
            findViewById<ViewState>(R.id.emptyView).visibility = View.GONE
        }
        // Whatever the branch above did, visibility ends up following isShow. The empty state is
        // assigned only when the view is to be shown.
        findViewById<ViewState>(R.id.emptyView).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    companion object {
        fun showDialog(context: Context) {
            val window = LiveVoiceLianmaiListDialog(context)
            // Destroy-on-dismiss is set, so each call builds a fresh dialog and presenter.
            XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(false)
                    .asCustom(window).show()
        }
    }


    /**
     * An event posted with isClose true closes an open list dialog through closeEvent.
     */
    data class ShowLiveVoiceLianmaiListDialog(var isClose: Boolean)

}
