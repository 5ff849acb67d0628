/*
 * A four-box verification code entry. Text typed into et_input_code is mirrored one character per
 * box by afterTextChanged. That same method moves the blinking cursor dot and passes the whole
 * code to the callback once four characters exist. startFlicker calls updateCursor every 600 ms,
 * and startCountDown drives the resend label through updateCountDown; destroy releases both.
 * sLength, currentPosition and count are shared between the text watcher and the blink ticks.
 * getSMS is an EventBus main-thread subscriber that fills the field from an SMS event.
 */
package com.live.voice_room.common.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.CommonUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.login.SMSReceiver
import com.live.voice_room.util.TimerHelper

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.widget_verification_code_view.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 验证码输入框
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, TextWatcher {

    /**
     * This is a Java-facing setter. The property setter below gets another JVM name, so the two do
     * not clash on the same signature.
     */
    fun setCallback(v: OnVerificationCodeCallback?) { callback = v }
    @set:JvmName("callbackSetValue")
    var callback: OnVerificationCodeCallback? = null

    /**
     * 记录光标从哪个位置开始闪烁
     */
    private var currentPosition = 0
    /**
     * Blink tick counter: an even value shows the current dot and an odd value hides it. It keeps
     * counting across position changes.
     */
    var count = 0

    /**
     * Input length as of the last afterTextChanged. Each blink tick reads it to choose which dot
     * to toggle.
     */
    private var sLength = 0

    private var disposable: Disposable? = null
    private var timerHelper: TimerHelper? = null
    
    init {
        inflate(context,R.layout.widget_verification_code_view,this)
        tv_code1.setClickNotDoubleListener(this)
        tv_code2.setClickNotDoubleListener(this)
        tv_code3.setClickNotDoubleListener(this)
        tv_code4.setClickNotDoubleListener(this)
        tv_time_interval.setClickNotDoubleListener(this)
        tv_code1.setTypeFaceDINExpBold(context.assets)
        tv_code2.setTypeFaceDINExpBold(context.assets)
        tv_code3.setTypeFaceDINExpBold(context.assets)
        tv_code4.setTypeFaceDINExpBold(context.assets)
        et_input_code.addTextChangedListener(this)
        et_input_code.setMaxLength(4)
        // This is posted so the keyboard is requested after the view is attached, not during
        // inflation.
        et_input_code.post { CommonUtil.openSoftInput(context, et_input_code) }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4 -> CommonUtil.showSoftInput(context as Activity, et_input_code)

            R.id.tv_time_interval ->  callback?.onClickSendCode()

        }
    }

    /**
     * 开始输入框光标闪烁
     */
    fun startFlicker() {
        // A 600 ms interval makes one full visible-then-hidden cycle of the dot take 1.2 s.
        disposable = Observable.interval(600, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    updateCursor()
                }
    }

    /**
     * 开始倒计时
     */
    fun startCountDown() {
        // The TimerHelper is created on the first call only. Later calls restart the same
        // instance.
        if (timerHelper == null) {
            timerHelper = TimerHelper(object : TimerHelper.TimerCallback {
                override fun onTickCallBack(millisUntilFinished: Long) {
                    updateCountDown(millisUntilFinished.toInt())
                }
            })
        }
        timerHelper!!.startTimer()
        // The keyboard opens 100 ms after the timer starts, not at the same moment.
        postDelayed({ openSoftInput() }, 100)
    }

    /**
     * 开启焦点
     */
    fun openSoftInput() {
        CommonUtil.openSoftInput(context, et_input_code)
    }

    /**
     * 清除文本
     */
    fun cleanEdit() {
        et_input_code.setText("")
    }

    /**
     * 更新光标的闪烁
     */
    private fun updateCursor() {
        // When the length has changed since the last tick, all dots are hidden first, so the dot
        // at the old position does not stay lit.
        if (currentPosition != sLength) {
            point1.visibility = View.GONE
            point2.visibility = View.GONE
            point3.visibility = View.GONE
            point4.visibility = View.GONE
            currentPosition = sLength;
        }
        // The dot index equals the current length. With two characters typed, point3 blinks; at
        // length 4 no dot blinks.
        when(sLength) {
            0 -> { point1.visibility = if (count++ % 2 == 0) View.VISIBLE else View.GONE}
            1 -> { point2.visibility = if (count++ % 2 == 0) View.VISIBLE else View.GONE}
            2 -> { point3.visibility = if (count++ % 2 == 0) View.VISIBLE else View.GONE}
            3 -> { point4.visibility = if (count++ % 2 == 0) View.VISIBLE else View.GONE}
            else -> {}
        }
    }

    /**
     * 更新倒计时的时间
     *
     * @param time 时间
     */
    fun updateCountDown(time: Int) {
        // For example, updateCountDown(30) disables the label and shows the resend text plus "
        // (30s)". A value of zero or less re-enables it with the plain text.
        if (time > 0) {
            tv_time_interval.isEnabled = false
            tv_time_interval.text = context.getString(R.string.resend) + " (" + time + "s)"
        } else {
            tv_time_interval.isEnabled = true
            tv_time_interval.text = context.getString(R.string.resend)
        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        timerHelper?.recycle()
        disposable?.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSMS(smsEvent: SMSReceiver.SMSEvent) {
        // An empty SMS is ignored. setText goes through afterTextChanged, so the boxes and
        // callback update as if the code were typed. The selection then moves to the end.
        if (et_input_code != null && smsEvent.sms.isNotEmpty()) {
            et_input_code.setText(smsEvent.sms)
            et_input_code.setSelection(smsEvent.sms.length)
        }
    }

    interface OnVerificationCodeCallback {
        /**
         * 获取验证码
         * @param code 验证码
         */
        fun getVerificationCode(code: String)

        /**
         * 点击重新发送
         */
        fun onClickSendCode()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        sLength = s.length
        updateCursor()
        // A box is selected exactly when it holds a character. With "12", only tv_code1 and
        // tv_code2 are selected.
        tv_code1.isSelected = s.length > 0
        tv_code2.isSelected = s.length > 1
        tv_code3.isSelected = s.length > 2
        tv_code4.isSelected = s.length > 3

        tv_code1.text = if (s.length > 0) s[0].toString() else ""
        tv_code2.text = if (s.length > 1) s[1].toString() else ""
        tv_code3.text = if (s.length > 2) s[2].toString() else ""
        tv_code4.text = if (s.length > 3) s[3].toString() else ""
        // This fires on every change that leaves four or more characters, so setting the same
        // four-digit text again calls the callback again.
        if (s.length > 3)
            callback?.getVerificationCode(et_input_code.getEditTextStr())
    }
}
