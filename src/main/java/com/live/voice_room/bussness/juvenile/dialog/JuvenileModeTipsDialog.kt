/*
 * Shows a centered XPopup dialog with two buttons: enterModeTv opens JuvenileModeActivity and then
 * dismisses the dialog, while knowTv only dismisses it. Callers go through showDialog, which wraps
 * a new instance for the given context in an XPopup builder. The listeners are bound in onCreate,
 * so the layout from getImplLayoutId must contain both view ids with matching view types, or
 * findViewById fails there.
 */
package com.live.voice_room.bussness.juvenile.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class JuvenileModeTipsDialog(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.juvenile_dialog_mode_tips
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.enterModeTv).setOnClickListener {
            JuvenileModeActivity.start(context)
            dismiss()
        }

        findViewById<HTextView>(R.id.knowTv).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context) {
            XPopup.Builder(context)
                .asCustom(JuvenileModeTipsDialog(context))
                .show()
        }
    }

}
