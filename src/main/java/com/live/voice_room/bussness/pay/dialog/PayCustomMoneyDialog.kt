/*
 * showDialog builds the popup and sets customInfo and the listener before showing it, so onCreate
 * can read both. onCreate wires up the input: a CashierInputFilter with two decimals (plus the
 * maximum when one is set), a text watcher that keeps the diamond line current through
 * diamondText, and a confirm handler that checks the trimmed text before closing. The keyboard
 * opens 200 ms after creation unless the dialog is already gone.
 */
package com.live.voice_room.bussness.pay.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.pay.data.bean.CustomInfoVo
import com.live.voice_room.common.widget.CashierInputFilter
import com.live.voice_room.util.BigDecimalUtils
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * Entry of a custom recharge amount (in yuan, two decimals at most). While typing, the diamonds
 * the amount buys (amount × diamondsBaseNum) are shown. Confirm accepts only an amount between
 * minPayAmount and maxPayAmount (inclusive; a max of 0 means no upper limit), closes the dialog
 * and hands the amount text to the listener; cancel just closes.
 */
class PayCustomMoneyDialog(context: Context) : CenterPopupView(context) {

    /**
     * Must be set before the dialog is shown, as showDialog does; onCreate reads it at once and
     * would throw otherwise.
     */
    private lateinit var customInfo: CustomInfoVo
    private var listener: ((String) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.pay_dialog_custom_money

    override fun onCreate() {
        super.onCreate()
        val moneyEt = findViewById<EditText>(R.id.et_money)
        val diamondTv = findViewById<TextView>(R.id.tv_diamond_num)

        // Only the minimum is shown, cut to a whole number, so a minimum of 9.5 reads as 9.
        findViewById<TextView>(R.id.tv_range).text =
            String.format(context.getString(R.string.str_min_pay_money), customInfo.minPayAmount.toInt().toString())
        // With a positive maxPayAmount the filter also gets that value cut to a whole number;
        // otherwise only the decimal count is passed.
        moneyEt.filters = arrayOf(
            if (customInfo.maxPayAmount > 0) CashierInputFilter(2, customInfo.maxPayAmount.toInt())
            else CashierInputFilter(2)
        )
        moneyEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                diamondTv.text = diamondText(s?.toString()?.trim() ?: "")
            }
        })
        // Shows 0 diamonds before anything is typed.
        diamondTv.text = diamondText("")

        findViewById<TextView>(R.id.tv_cancel).setClickNotDoubleListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setClickNotDoubleListener {
            val money = moneyEt.text?.toString()?.trim() ?: ""
            // Text that does not parse, such as an empty field, gives null and falls into the
            // minimum branch below.
            val amount = money.toDoubleOrNull()
            when {
                amount == null || amount < customInfo.minPayAmount -> ToastUtil.showMsg(
                    String.format(context.getString(R.string.str_min_pay_money), customInfo.minPayAmount.toInt().toString())
                )
                // The maximum is only checked when it is positive. With a minimum of 10 and a
                // maximum of 500, both 10 and 500 pass and 500.01 is refused.
                customInfo.maxPayAmount > 0 && amount > customInfo.maxPayAmount -> ToastUtil.showMsg(
                    String.format(context.getString(R.string.str_max_pay_money), customInfo.maxPayAmount.toInt().toString())
                )
                else -> {
                    // Hides the keyboard before closing. The listener then gets the trimmed text
                    // as typed, not the parsed number, so "10.50" stays "10.50".
                    CommonUtil.hiddenSoftInput2(context, moneyEt)
                    dismiss()
                    listener?.invoke(money)
                }
            }
        }
        // If the dialog was closed within those 200 ms, the keyboard is not opened.
        moneyEt.postDelayed({
            if (!isDismiss) CommonUtil.openSoftInput(context, moneyEt)
        }, 200)
    }

    /**
     * Multiplies the typed amount by diamondsBaseNum through BigDecimalUtils and converts the
     * product to a whole number: with a base of 10, "12.5" gives 125. An empty field gives 0
     * without calling the multiplier.
     */
    private fun diamondText(money: String): String {
        val diamonds = if (money.isEmpty()) 0L
        else BigDecimalUtils.moneyMul(money, customInfo.diamondsBaseNum.toString()).toLong()
        return Utils.getFormatNumber(diamonds) + context.getString(R.string.diamond)
    }

    companion object {
        fun showDialog(context: Context, customInfo: CustomInfoVo, listener: ((String) -> Unit)?) {
            PayCustomMoneyDialog(context).also {
                it.customInfo = customInfo
                it.listener = listener
                XPopup.Builder(context)
                    .hasShadowBg(true)
                    .asCustom(it)
                    .show()
            }
        }
    }
}
