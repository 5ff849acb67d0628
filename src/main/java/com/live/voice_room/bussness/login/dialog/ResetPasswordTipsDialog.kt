/*
 * Shows a centered reset-password tips popup whose confirm button closes it, and every call to
 * dismiss reports back through the listener's onConfirm with an empty array. showDialog is the
 * entry point and builds the popup through XPopup with dismissal on outside touch turned on.
 */
package com.live.voice_room.bussness.login.dialog

import android.content.Context
import com.live.voice_room.R
import com.live.voice_room.common.listener.OnClickConfirmListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.login_dialog_reset_passwore_tips.view.*

class ResetPasswordTipsDialog(
    context: Context,
    private val onClickListener: OnClickConfirmListener
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.login_dialog_reset_passwore_tips
    }

    override fun onCreate() {
        super.onCreate()
        confirmTv.setOnClickListener {
            dismiss()
        }
    }


    override fun dismiss() {
        super.dismiss()
        // The callback sits in dismiss rather than in the button handler, so any path that calls
        // dismiss reports a confirm, not only the confirm button.
        onClickListener.onConfirm(arrayOf())
    }

    companion object {

        fun showDialog(context: Context, onClickConfirmListener: OnClickConfirmListener) {
            XPopup.Builder(context).dismissOnTouchOutside(true)
                .asCustom(ResetPasswordTipsDialog(context, onClickConfirmListener)).show()
        }

    }
}
