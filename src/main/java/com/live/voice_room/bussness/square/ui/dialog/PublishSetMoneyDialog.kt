/*
 * Asks for a pay amount in a bottom popup and reports a number to the listener whenever it closes.
 * The ok button accepts only amounts from 10 to 100000 inclusive and otherwise shows a range
 * toast. It sets isOk, which dismiss reads to choose between the entered amount and 0.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.widget.ImageView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.shape.widget.HEditText
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PublishSetMoneyDialog(context: Context) : BottomPopupView(context) {

    private var isOk = false
    private lateinit var listener: OnSetPayListener

    companion object {
        fun showDialog(context: Context, listener: OnSetPayListener) {
            val dialog = PublishSetMoneyDialog(context)
            dialog.listener = listener
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_publish_set_money
    }

    override fun onCreate() {
        super.onCreate()
        // Opens the keyboard 200 ms after creation, unless the popup was already closed by then.
        findViewById<HEditText>(R.id.moneyEt).postDelayed({
            if (!isDismiss) {
                CommonUtil.openSoftInput(context, findViewById(R.id.moneyEt))
            }
        }, 200)

        findViewById<ImageView>(R.id.cancelView).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.okView).setOnClickListener {
            val money = getPayMoney()
            if (money in 10..100000) {
                isOk = true
                dismiss()
            } else {
                ToastUtil.showMsg(context.getString(R.string.pay_range))
            }
        }
    }

    /**
     * Every close passes through here; for example, typing 50 and then cancelling reports 0.
     */
    override fun dismiss() {
        if (isOk) {
            listener.ok(getPayMoney())
        } else {
            listener.ok(0)
        }
        super.dismiss()
    }

    private fun getPayMoney(): Int {
        // Empty text counts as 0, which fails the range check; text that is not a valid Int makes
        // toInt throw NumberFormatException.
        val text = findViewById<HEditText>(R.id.moneyEt).text!!
        return if (text.isEmpty()) {
            0
        } else {
            text.toString().toInt()
        }
    }

    interface OnSetPayListener {
        fun ok(money: Int)
    }

}
