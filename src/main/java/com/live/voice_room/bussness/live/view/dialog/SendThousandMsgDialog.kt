/*
 * Shows a bottom-anchored, full-width input dialog for sending a short text of up to 30
 * characters, together with a gift id, to the current live room. showDialog creates the fragment
 * and sets the gift id before showing it, and onViewCreated wires up the views. The send button's
 * selected state works as an "input is empty" flag: the text watcher sets it whenever the field is
 * empty, and the click handler returns at once while it is set. A successful request closes the
 * dialog, while a failed one leaves it open and shows the error message.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.shape.widget.HEditText
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class SendThousandMsgDialog : BaseDialogFragment() {

    /**
     * Gift id sent with the message. Only showDialog sets it, so an instance created any other way
     * sends 0.
     */
    private var giftId = 0

    companion object {

        /**
         * 显示发送消息弹窗
         */
        fun showDialog(context: Context?, giftId: Int) {
            if (context == null) return
            val dialog = SendThousandMsgDialog()
            dialog.giftId = giftId
            dialog.show(context, SendThousandMsgDialog::class.java.simpleName)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_send_thousand_msg
    }

    override fun isBgTransparent(): Boolean {
        return true
    }

    override fun setDialogLayout() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        RTLUtils.setImageResource(requireContext(), requireView().findViewById<ImageView>(R.id.ic_thousand), R.mipmap.ic_thousand_msg)
        // Starts selected because the field starts empty, and here selected means there is nothing
        // to send yet.
        requireView().findViewById<HTextView>(R.id.tvSend).isSelected = true
        requireView().findViewById<HEditText>(R.id.editMsg).filters = arrayOf(InputFilter.LengthFilter(30))

        // Waits 300 ms before opening the keyboard, and getView() is read only when the delay ends
        // rather than now.
        delayTime(300) {
            CommonUtil.openSoftInput(requireContext(), getView()?.findViewById<View>(R.id.editMsg))
        }

        requireView().findViewById<View>(R.id.tvSend).setClickNotDoubleListener {
            if (requireView().findViewById<HTextView>(R.id.tvSend).isSelected) return@setClickNotDoubleListener
            // Trims first, then removes every newline, so "  \n " becomes empty and reaches the
            // toast below, while "a\nb" is sent as "ab".
            var editStr = requireView().findViewById<HEditText>(R.id.editMsg).text.toString().trim()
            if (editStr.contains("\n")) {
                editStr = editStr.filter { it.toString() != "\n" }
            }
            if (editStr.isEmpty()) {
                ToastUtil.showMsg(getString(R.string.cannot_send_empty_message))
                return@setClickNotDoubleListener
            }
            // The request is tied to the fragment's lifecycle through RxUtil.bindLifecycle, and
            // because of the safe calls, a null from either step sends nothing.
            LiveApi.getInstance().sendThousandMsg(LiveRoomManager.getInstance().infoRoomId, giftId, editStr)?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        dismissAllowingStateLoss()
                    }

                    override fun onError(errorException: HttpErrorException?) {
                        ToastUtil.showMsgCenterBgWhite(errorException?.message)
                    }
                })
        }

        requireView().findViewById<HEditText>(R.id.editMsg).addTextChangedListener(object : TextWatcherNew() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Text made only of spaces still counts as non-empty here, so the button is
                // enabled and the empty check in the click handler catches it instead.
                requireView().findViewById<HTextView>(R.id.tvSend).isSelected = s.isNullOrEmpty()
            }
        })
    }
}
