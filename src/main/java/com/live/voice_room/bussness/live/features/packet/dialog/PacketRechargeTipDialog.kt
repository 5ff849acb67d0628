/*
 * Bottom popup whose recharge button opens the recharge screen and then closes the popup. Callers
 * show it through showDialog, which wraps it in an XPopup with no shadow background and with
 * dragging turned off.
 */
package com.live.voice_room.bussness.live.features.packet.dialog

import android.content.Context
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.dialog_recharge.view.*

class PacketRechargeTipDialog(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_recharge
    }

    override fun onCreate() {
        super.onCreate()
        // The listener ignores rapid repeat taps. Dismissing after starting the recharge screen
        // leaves no stale tip behind when the user returns.
        tv_recharge.setClickNotDoubleListener {
            RechargeMasonryNewActivity.openAct(context)
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context) {
            val dialog = PacketRechargeTipDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }
}
