/*
 * Shows a centered popup with a message and a single button that closes it. An optional callback
 * runs whenever the popup is dismissed.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class TipsImageDialog(context: Context) : CenterPopupView(context) {

    private var info: String? = null
    private var mListener: (() -> Unit)? = null

    override fun getImplLayoutId() = R.layout.user_dialog_image_tips

    override fun onCreate() {
        super.onCreate()

        // Null or empty info leaves the layout's own text in place.
        if (!info.isNullOrEmpty()) {
            findViewById<TextView>(R.id.infoTv).text = info!!
        }

        // 申请
        findViewById<HTextView>(com.live.voice_room.R.id.applyTv).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Running the callback here makes it fire on any dismissal, not only the button tap.
     */
    override fun onDismiss() {
        mListener?.invoke()
        super.onDismiss()
    }


    companion object {
        fun showDialog(context: Context, info: String?, mListener: (() -> Unit)? = null) {

            val window = TipsImageDialog(context)
            window.info = info
            window.mListener = mListener


            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }
    }
}
