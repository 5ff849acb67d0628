/*
 * A bottom popup with no input or result of its own: showDialog shows it over a shaded background,
 * and both the close image and the confirm text do nothing but dismiss it.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class GoddessCertificationDialog(context: Context) : BottomPopupView(context) {

    companion object {
        /**
         * Builds a new dialog on each call, with no callback and no return value, so the caller
         * cannot tell how it was closed.
         */
        fun showDialog(context: Context) {
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(GoddessCertificationDialog(context))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_goddess_certification
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }
        findViewById<HTextView>(R.id.yesTv).setOnClickListener {
            dismiss()
        }
    }
}
