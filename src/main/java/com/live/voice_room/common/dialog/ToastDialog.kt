package com.live.voice_room.common.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * A toast-like tip with an action button: it closes by itself after duration ms. The listener
 * gets true when the button closed it, and false for every other way (time out, touch outside,
 * back), once per dialog.
 */
class ToastDialog(context: Context) : CenterPopupView(context) {

    private var info: String = ""
    private var duration: Long = 0L
    private var mListener: ((Boolean) -> Unit)? = null
    private var isConfirm = false
    private val autoDismiss = Runnable { dismiss() }

    override fun getImplLayoutId(): Int = R.layout.common_dialog_toast

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_content).text = info
        findViewById<TextView>(R.id.tv_confirm).setClickNotDoubleListener {
            isConfirm = true
            dismiss()
        }
        if (duration > 0) {
            postDelayed(autoDismiss, duration)
        }
    }

    override fun onDismiss() {
        removeCallbacks(autoDismiss)
        val listener = mListener
        mListener = null
        listener?.invoke(isConfirm)
        super.onDismiss()
    }

    companion object {

        fun showDialog(context: Context, info: String, duration: Long, mListener: ((Boolean) -> Unit)?) {
            ToastDialog(context).also {
                it.info = info
                it.duration = duration
                it.mListener = mListener
                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .asCustom(it)
                    .show()
            }
        }
    }
}
