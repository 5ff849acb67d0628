/*
 * Centered popup asking whether to drop unsaved profile edits, with a button to abandon them and a
 * button to keep editing.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import com.live.voice_room.R
import com.live.voice_room.common.listener.OnClickConfirmListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.user_dialog_cancel_edit_info_tips.view.*

/**
 *描述　：编辑个人信息放弃弹窗
 */
class CancelEditInfoTipsDialog(context: Context,private val onClickListener: OnClickConfirmListener) :
    CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_cancel_edit_info_tips
    }

    companion object{
        fun showDialog(context: Context,onClickConfirmListener: OnClickConfirmListener){
            // The listener comes in through the constructor, so it is set before onCreate wires
            // the buttons.
            XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(CancelEditInfoTipsDialog(context, onClickConfirmListener))
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        abandonTv.setOnClickListener {
            // Abandon reports the choice with an empty argument array and then closes; Continue
            // only closes and never calls the listener.
            onClickListener.onConfirm(arrayOf())
            dismiss()
        }
        continueTv.setOnClickListener { dismiss() }
    }



}
