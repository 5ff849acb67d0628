/*
 * Shows a centered tip telling the host that they are restricted from taking the mic, and it
 * closes on the OK button or a touch outside. show() builds the popup and sets banTip on it before
 * displaying, so onCreate can read it. When the tip is count-based, the title switches to a retry
 * message.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.widget.TextView

import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.dialog_live_anchor_ban_tip.view.*

class AnchorBanTipDialog(context: Context) : CenterPopupView(context) {

    companion object {
        /**
         * 弹出主持被限制上麦的弹窗
         */
        fun show(context: Context, banTip: LiveBanIM? = null) {
            XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(AnchorBanTipDialog(context).apply {
                    this.banTip = banTip
                }).show()
        }
    }

    // When this is null or not count-based, the layout's default title is kept.
    private var banTip: LiveBanIM? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_anchor_ban_tip
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.okBtn).setOnClickListener {
            dismiss()
        }

        // 上麦计次限制的弹窗
        if (banTip?.isCountBan == true) {
            titleTv.text = context.getString(R.string.anchor_ban_tip_retry)
        }
    }
}
