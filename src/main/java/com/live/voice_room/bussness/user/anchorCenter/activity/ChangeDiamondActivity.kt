/*
 * Lets the user convert part of a diamond balance, passed in as a string extra, into diamonds
 * through one server call. Typed input is checked on every change against the current balance and
 * a fixed minimum. That check turns the tip text red or back to the default, and enables or dims
 * the confirm button. The isSelect flag it sets is the only gate on the confirm click. On success
 * the stored user balance is updated and the screen closes.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.text.HtmlCompat
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.TextWatcherNew
import com.live.voice_room.R
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ChangeDiamondVo
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.user_activity_change_diamond.*

/**
 * 钻石兑换钻石
 */
class ChangeDiamondActivity : HActivity<HMvpPresenter<*>>() {

    // Mirrors the confirm button's enabled look; set only through setSureView and read by the
    // confirm click.
    private var isSelect = false
    private var isExceed = false
    private var diamondBalanceStr: String? = "0";
    private var diamondBalance = 0L
    // Lowest amount that enables confirm: with a balance of 1000, an input of 500 stays disabled
    // while 800 enables it.
    private val minChangeDiamond = 700
    override fun isFontIconDark(): Boolean {
        return false
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_change_diamond
    }

    override fun initView() {
        // A missing extra falls back to "0", so the balance starts at 0 and "exchange all" does
        // nothing.
        diamondBalanceStr = intent?.getStringExtra("key_text") ?: "0"
        setDiamondBalance(diamondBalanceStr)
        setTipView(false)
        setSureView(false)
        // Focus and the keyboard are deferred 200 ms, presumably so the window is ready before the
        // soft input opens.
        delayTime(200) {
            edit_diamond.isFocusableInTouchMode = true
            CommonUtil.openSoftInput(this, edit_diamond)
        }
        edit_diamond.addTextChangedListener(object : TextWatcherNew() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = s?.isNullOrEmpty()
                showClearView(isEmpty?.not() == true)
                // Empty or cleared text counts as 0, which fails both checks below, so the tip
                // returns to normal and confirm dims.
                val editNum = if (isEmpty?.not() == true) s.toString().toLong() else 0L
                // With a balance of 1000, an input of 1200 shows the red over-limit tip and also
                // fails the confirm check on the next line.
                setTipView(isEmpty?.not() == true && editNum > diamondBalance);
                setSureView(isEmpty?.not() == true && editNum <= diamondBalance && editNum >= minChangeDiamond)
            }
        })

        tv_change_all.setClickNotDoubleListener {
            // Skipped at a zero balance, so the field never fills with "0".
            if (diamondBalance > 0) {
                edit_diamond.setText(diamondBalanceStr)
                edit_diamond.setSelection(edit_diamond.length())
                showClearView(true)
            }
        }
        iv_clear.setClickNotDoubleListener {
            // Clearing the text re-runs the watcher, which hides this button and dims confirm.
            edit_diamond.setText("")
        }

        tv_sure.setClickNotDoubleListener {
            // Ignores taps while the input is empty, over the balance or under the minimum.
            if (isSelect) {
                val editDiamondNum = edit_diamond.text.toString()
                changeDiamond(editDiamondNum)
            }
        }
    }

    private fun changeDiamond(diamondNum: String) {
        // The request is bound to the activity lifecycle; on failure only the error message is
        // toasted and the screen stays open.
        CenterApi.getInstance().changeDiamond(diamondNum)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<ChangeDiamondVo?>() {

                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(result: ChangeDiamondVo?) {
                    ToastUtil.showMsgCenter(R.string.str_change_suc_toast)
                    // With a null result the success toast still shows, but no balance is updated
                    // and the screen does not close.
                    result?.let {
                        UserUtil.setUserMasonryBalance(it.diamondBalance)
                        setDiamondBalance(it.withdrawableOverDiamond)
                        finish()
                    }
                }

            })
    }

    private fun setDiamondBalance(diamondBalanceNew: String?) {
        this.diamondBalanceStr = diamondBalanceNew
        tv_diamond_balance.text = Utils.getFormatNumber2(this.diamondBalanceStr)
        // Null or empty text becomes 0; otherwise the string must parse as a whole number.
        this.diamondBalance = if (!TextUtils.isEmpty(diamondBalanceStr)) diamondBalanceStr!!.toLong() else 0
    }

    private fun setSureView(isSelect: Boolean) {
        this.isSelect = isSelect
        // The button stays clickable when dimmed; only the isSelect flag stops the exchange.
        tv_sure.alpha = if (isSelect) 1f else 0.3f
    }

    private fun showClearView(isShow: Boolean) {
        iv_clear.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun setTipView(isExceed: Boolean) {
        this.isExceed = isExceed
        // Red with the plain over-limit text when exceeding; otherwise translucent white with the
        // HTML-formatted default tip.
        tv_change_tips.setTextColor(Color.parseColor(if (isExceed) "#EC2828" else "#99FFFFFF"))
        if (isExceed) {
            tv_change_tips.text = getString(R.string.str_change_diamond_tips2)
        } else {
            tv_change_tips.text = HtmlCompat.fromHtml(
                getString(R.string.str_change_diamond_tips),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        }
    }

    override fun onDestroy() {
        // The keyboard is hidden before the base class tears the activity down.
        CommonUtil.hiddenSoftInput(this)
        super.onDestroy()
    }

    companion object {
        fun openAct(context: Context?, diamondBalance: String) {
            // A null context makes this a no-op.
            if (null == context) return
            context.startActivity(
                Intent(
                    context,
                    ChangeDiamondActivity::class.java
                ).apply {
                    putExtra("key_text", diamondBalance)
                }
            )
        }
    }

}
