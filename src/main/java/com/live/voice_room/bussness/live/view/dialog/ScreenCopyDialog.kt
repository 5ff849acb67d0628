/*
 * Builds a small 104 by 36 dp popup with two actions on a message: copy puts copyTxt on the
 * clipboard, shows a toast and dismisses, and the @ action dismisses and then calls listener if
 * one was given.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class ScreenCopyDialog(
    context: Context?,
    private var copyTxt: String,
    private var listener: (() -> Unit)?
) : PopupWindow(context) {

    init {
        init(context)
    }

    private fun init(context: Context?) {
        isOutsideTouchable = true
        width = ViewUtil.dip2px(104f)
        height = ViewUtil.dip2px(36f)
        setBackgroundDrawable(null)
        val view = View.inflate(context, R.layout.dialog_live_screen_message_click, null)
        view.findViewById<View>(R.id.copyTv).setOnClickListener {
            CommonUtil.copyText(context, copyTxt)
            ToastUtil.showMsgCenter(context?.getString(R.string.copied))
            dismiss()
        }

        view.findViewById<TextView>(R.id.atTv).apply {
            // The label is an @ sign followed by the at_ta string.
            text = "@".plus(context?.getString(R.string.at_ta))
            setOnClickListener {
                dismiss()
                // Dismissal comes first, so a null listener leaves only the dismissal.
                listener?.invoke()
            }
        }


        contentView = view
    }
}
