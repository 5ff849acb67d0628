/*
 * Runs the phone check for the juvenile-mode flow: it shows the stored phone masked, asks the user
 * to bind one when none is stored, sends a code on request and checks the typed code through
 * JuvenileApi. The shared phone field feeds both requests and is reread after binding returns. A
 * successful check sets RESULT_OK and closes the screen, while a successful send starts a
 * countdown that locks the send button.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.CustomEditText
import com.live.voice_room.R
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.risk.BannedManager
import com.live.voice_room.common.dialog.MaintainDialog
import com.live.voice_room.util.TimerHelper
import com.live.voice_room.util.UserUtil

class VerifyCodeActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * Opens this screen for a result with request code 0x224E; the result is RESULT_OK only
         * after checkCode succeeds.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, VerifyCodeActivity::class.java), 0x224E)
        }
    }

    /**
     * Built on the first successful send, reused by later sends and recycled in onDestroy.
     */
    var timerHelper: TimerHelper? = null

    /**
     * Phone sent by sendCode and checkCode; empty until initView reads it.
     */
    var phone = ""

    override fun setLayoutId(): Int = R.layout.juvenile_activity_verify_code

    override fun initView() {
        findViewById<TextView>(R.id.countCodeTv).setTypeFaceDINExpBold(assets)
        findViewById<TextView>(R.id.phoneCodeTv).setTypeFaceDINExpBold(assets)
        findViewById<CustomEditText>(R.id.et_input_code).setTypeFaceDINExpBold(assets)

        phone = UserUtil.getPhoneNumber()

        // An empty value or "-1" counts as no phone and leads to the bind prompt.
        if (!TextUtils.isEmpty(phone) && phone != "-1") {
            if (phone.length > 6) {
                // Masks indexes 3 to 6, e.g. 12345678901 becomes 123****8901; the length check
                // keeps end index 7 inside the string.
                findViewById<TextView>(R.id.phoneCodeTv).text = phone.replaceRange(3, 7, "****").toString()
            } else {
                findViewById<TextView>(R.id.phoneCodeTv).text = phone
            }
        } else {
            TipsDialog.Builder()
                .setTips(getString(R.string.str_juvenile_set_phone_tips))
                .addBtn(getString(R.string.cancel))
                .addBtn(getString(R.string.to_setting))
                .create(this)
                .setOnBtnClickListener {
                    // Button 0 is cancel and closes the screen; any other index opens phone
                    // binding, handled on return in onActivityResult.
                    if (it != 0) {
                        VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_SAFE_BIND_PHONE)
                    } else {
                        finish()
                    }
                }
        }
        findViewById<CustomEditText>(R.id.et_input_code).addTextChangedListener(verificationCodeWatcher)

        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            sendCode()
        }

        findViewById<TextView>(R.id.nextTv).setClickNotDoubleListener {
            checkCode()
        }

    }

    /**
     * 验证码输入框输入观察者
     */
    private val verificationCodeWatcher = object : TextWatcherNew() {
        // Property initializers run at construction, so this watcher exists before initView
        // registers it. After each edit, nextTv is enabled and the hint hidden only while the box
        // holds text.
        override fun afterTextChanged(editable: Editable?) {
            findViewById<TextView>(R.id.nextTv).isEnabled = !(editable == null || editable.isEmpty())
            findViewById<TextView>(R.id.codeEditHintTv).visibility = if (editable == null || editable.isEmpty()) View.VISIBLE else View.GONE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        timerHelper?.recycle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The field always takes the reread value, but the label changes only when that value is a
        // usable phone.
        if (requestCode == VerifyPhoneCodeActivity.VERIFY_SAFE_BIND_PHONE) {
            phone = UserUtil.getPhoneNumber()
            if (!TextUtils.isEmpty(phone) && phone != "-1") {
                findViewById<TextView>(R.id.phoneCodeTv).text = if (phone.length > 6) phone.replaceRange(3, 7, "****").toString() else phone
            }
        }
    }

    /**
     * Sends the field phone with the typed code; on failure the server message is toasted and the
     * screen stays open for another try.
     */
    private fun checkCode() = JuvenileApi.getInstance().checkCode(phone, findViewById<CustomEditText>(R.id.et_input_code).text.toString())
        .`as`(RxUtil.bindLifecycle<Any>(this))
        .subscribe(object : HttpObserver<Any>() {
            override fun onSuccess(`object`: Any) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(e: HttpErrorException) {
                ToastUtil.showMsg(e.message)
            }
        })

    /**
     * The countdown starts only after the server accepts, so a failed send leaves the button
     * usable.
     */
    private fun sendCode() = JuvenileApi.getInstance().sendCode(phone)
        .`as`(RxUtil.bindLifecycle<Any>(this))
        .subscribe(object : HttpObserver<Any>() {
            override fun onSuccess(`object`: Any) {
                ToastUtil.showMsg(R.string.send_code_success)
                startCountDown()
            }

            override fun onError(e: HttpErrorException) {
                // A banned-account error shows the maintenance dialog instead of the server
                // message.
                if (BannedManager.getInstance().isBannedErrorCode(e)) {
                    //用户封号
                    MaintainDialog.show(this@VerifyCodeActivity, LngStringUtil.getLngStr(R.string.system_maintain), null)
                } else {
                    ToastUtil.showMsg(e.message)
                }
            }
        })

    fun startCountDown() {
        if (timerHelper == null) {
            timerHelper = TimerHelper(object : TimerHelper.TimerCallback {
                override fun onTickCallBack(millisUntilFinished: Long) {
                    // While time remains the button is disabled and shows the tick value plus "s";
                    // at zero it is enabled with the get-code text again.
                    if (millisUntilFinished > 0) {
                        findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                        findViewById<TextView>(R.id.tv_get_code).text = "${millisUntilFinished.toInt()}s"
                    } else {
                        findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                        findViewById<TextView>(R.id.tv_get_code).text = getString(R.string.get_code)
                    }
                }
            })
        }
        timerHelper!!.startTimer()
    }
}
