/*
 * Deprecated full-screen popup that shows the live protocol layout under a title bar whose left
 * button closes it. show creates the popup, stores the listener and displays it through XPopup
 * with outside touches set not to dismiss it.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.view.View
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

/**
 * 弃用，使用H5
 */
@Deprecated("弃用，使用H5")
class LiveProtocolDialog(context: Context) : FullScreenPopupView(context) {
    companion object {
        /**
         * 显示弹窗
         */
        fun show(context: Context, mListener: OnActionListener) {
            val window = LiveProtocolDialog(context)
            window.mListener = mListener
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .asCustom(window)
                .show()
        }
    }

    /**
     * Must be assigned before use; show sets it right after construction.
     */
    lateinit var mListener: OnActionListener

    interface OnActionListener {
        /**
         * @param enable 是否可以开播
         */
        fun enableLive(enable: Boolean)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_protocol
    }

    override fun onCreate() {
        super.onCreate()
        // The left title-bar button closes the popup whatever the isBack value.
        findViewById<TitleBar>(R.id.titleBar).setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
            override fun leftOnClick(v: View, isBack: Boolean) {
                dismiss()
            }
        })
    }
}
