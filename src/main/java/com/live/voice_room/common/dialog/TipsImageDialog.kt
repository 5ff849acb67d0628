/*
 * Shows a centered tips popup with an optional message and a single button that closes it. The
 * callback runs from onDismiss, so it fires however the popup is closed, not only from the button.
 * The static showDialog sets the text and callback before show(), since onCreate reads the text.
 */
package com.live.voice_room.common.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 带图片的提示弹窗
 */
class TipsImageDialog(context: Context) : CenterPopupView(context) {

    private var info: String? = null
    private var mListener: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_image_tips
    }

    override fun onCreate() {
        super.onCreate()
        // A null or empty message leaves whatever text the layout itself defines.
        if (!info.isNullOrEmpty()) {
            findViewById<TextView>(R.id.infoTv).text = info
        }
        findViewById<HTextView>(R.id.applyTv).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss() {
        // The callback runs before the base dismiss handling, on every dismissal path.
        mListener?.invoke()
        super.onDismiss()
    }

    companion object {

        fun showDialog(
            context: Context,
            info: String?,
            mListener: (() -> Unit)? = null
        ) {
            TipsImageDialog(context).also {
                it.info = info
                it.mListener = mListener
                XPopup.Builder(context).asCustom(it).show()
            }
        }
    }
}
