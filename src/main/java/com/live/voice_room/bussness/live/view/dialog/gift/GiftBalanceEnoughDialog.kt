/*
 * Bottom popup whose button opens RechargeMasonryNewActivity and then closes the popup. A
 * companion flag keeps at most one instance open at a time: showDialog sets it before showing, and
 * onDismiss clears it.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.app.Activity
import android.content.Context

import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 *    desc   :钻石不足弹框
 */
class GiftBalanceEnoughDialog(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_gift_balance_enough
    }

    /*****************************************生命周期方法***************************************/
    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.goRechargeTv).setClickNotDoubleListener {
            RechargeMasonryNewActivity.openAct(context)
            dismiss()
        }
    }

    override fun onDismiss() {
        // Clearing the flag here covers every way the popup closes, including the recharge button,
        // so the next showDialog call can open a new one.
        isShowDialog = false
        super.onDismiss()
    }

    companion object {
        private var isShowDialog: Boolean = false

        fun isShowDialog(): Boolean {
            return isShowDialog
        }

        fun setShowDialog(showDialog: Boolean) {
            isShowDialog = showDialog
        }

        fun showDialog(context: Context?) {
            // Skips when a popup is already open, when there is no context, or when the context is
            // a destroyed Activity.
            if (isShowDialog() || context == null || (context is Activity && context.isDestroyed)) return

            GiftBalanceEnoughDialog(context)
                .run {
                    // Set before show so a second call arriving meanwhile is rejected.
                    setShowDialog(true)
                    XPopup
                        .Builder(context)
                        .hasShadowBg(false)
                        .asCustom(this)
                        .show()
                }
        }
    }
}
