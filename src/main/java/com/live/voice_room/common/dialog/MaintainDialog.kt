/*
 * Shows a blocking centered dialog with a message and the device id, and reports the single button
 * press through OnActionListener. Tapping the device id copies it to the clipboard and shows a
 * toast. The companion show method must assign info and the listener before calling show(),
 * because onCreate reads them when the popup is built. Back press and outside touch are disabled,
 * so the button is the only way out.
 */
package com.live.voice_room.common.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 维护
 */
class MaintainDialog(context: Context) : CenterPopupView(context) {

    /**
     * Read only in onCreate, so changing it after the dialog is created does not update the title.
     */
    private var info: String = ""
    private var onActionListener: OnActionListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.common_dialog_maintain
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleTv).text = info
        // The copy handler reads the device id again rather than parsing this label text.
        findViewById<TextView>(R.id.deviceTv).text =
            context.getString(R.string.device_id) + "\n" + UserUtil.getDeviceId()
        findViewById<TextView>(R.id.deviceTv).setOnClickListener {
            Utils.setStringToClipboard(MyApp.mContext, UserUtil.getDeviceId())
            ToastUtil.showMsg(context.getString(R.string.copied_device_id))
        }
        findViewById<HTextView>(R.id.toLoginBtn).setOnClickListener {
            // The dialog is dismissed before ok() runs, so a listener that opens another screen
            // starts from a closed popup.
            dismiss()
            onActionListener?.ok()
        }
    }

    companion object {

        fun show(
            context: Context,
            info: String,
            onActionListener: OnActionListener?
        ): MaintainDialog {
            // also returns the same instance that was configured and shown, so callers can keep a
            // handle to it.
            return MaintainDialog(context).also {
                it.info = info
                it.onActionListener = onActionListener
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(it).show()
            }
        }
    }

    interface OnActionListener {
        fun ok()
    }
}
