/*
 * Bottom popup that hosts a main love view and two secondary panels, a play-detail view and a
 * win-record view. It swaps between them by hiding the main view while a panel shows and restoring
 * it when a panel reports back. It registers with the default EventBus in onCreate and unregisters
 * only when dismiss really closes. Coin events update the diamond count, and two other kinds of
 * bus event close the dialog. dismiss refuses to close while the main view reports a lottery in
 * progress, so the close button and bus-driven closes all pass that check.
 */
package com.live.voice_room.bussness.live.features.love

import android.app.Activity
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.PropBusVo
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.widget.LoveNewMainView
import com.live.voice_room.bussness.live.features.love.widget.WishingPlayDetailView
import com.live.voice_room.bussness.live.features.love.widget.WishingRecordView
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.live.voice_room.event.ActivityCoinBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoveNewMainDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_love_new_main
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<LoveNewMainView>(R.id.loveNewMainView).setListener(object : LoveNewMainView.OnLoveMainListener {
            override fun showPlayDetailView(data: List<LoveGift>) {
                findViewById<LoveNewMainView>(R.id.loveNewMainView).visibility = GONE
                findViewById<WishingPlayDetailView>(R.id.playDetailView).show(data)
            }

            override fun showWinRecordView() {
                findViewById<LoveNewMainView>(R.id.loveNewMainView).visibility = GONE
                findViewById<WishingRecordView>(R.id.recordView).show()
            }
        })
        // A single back listener is shared by both panels, and it only makes the main view visible
        // again.
        val listener = object : OnWishingBackListener {
            override fun onClickBack() {
                findViewById<LoveNewMainView>(R.id.loveNewMainView).visibility = VISIBLE
            }
        }
        findViewById<WishingPlayDetailView>(R.id.playDetailView).setListener(listener)
        findViewById<WishingRecordView>(R.id.recordView).setListener(listener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(activityCoinBus: ActivityCoinBus) {
        // Only coin events of type 0 update the diamond balance; other types are ignored.
        if (activityCoinBus.type == 0) {
            findViewById<LoveNewMainView>(R.id.loveNewMainView).setDiamond(activityCoinBus.coin)
        }
    }

    override fun dismiss() {
        val mainView = findViewById<LoveNewMainView>(R.id.loveNewMainView)
        // Closing is blocked while a lottery draw is in progress
        if (mainView?.isLotteryState()!!) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
        } else {
            super.dismiss()
            // Unregistering only after a real close keeps the dialog subscribed when a close is
            // refused, so later coin and close events still arrive.
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(showThisDialog: LiveVideoLinkerWaitDialog.ShowThisDialog) {
        // Closes only when the event's isClose flag is set, and this is still subject to the
        // lottery check in dismiss.
        if (showThisDialog.isClose) {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dialogBusVo: PropBusVo) {
        // Closes when a type-1 prop event reports that its dialog is not shown.
        if (dialogBusVo.type == 1 && !dialogBusVo.isShowDialog) {
            dismiss()
        }
    }

    companion object {

        fun showDialog(context: Context?) {
            // Shows nothing unless the context is an Activity that is not destroyed.
            // isDestroyOnDismiss(true) asks XPopup to destroy the popup on dismiss, so each call
            // builds a fresh dialog.
            if (context != null && context is Activity) {
                if (!context.isDestroyed) {
                    XPopup.Builder(context).isDestroyOnDismiss(true).hasShadowBg(false).enableDrag(false).asCustom(LoveNewMainDialog(context)).show()
                }
            }
        }
    }

    interface OnWishingBackListener {
        fun onClickBack()
    }
}
