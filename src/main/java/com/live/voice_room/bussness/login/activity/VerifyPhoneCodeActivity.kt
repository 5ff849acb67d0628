/*
 * Runs phone verification for one of four flows, chosen by the "verifyType" extra: forgot password
 * at login, password change from security settings, and phone binding from either place. A tap on
 * fl_modify checks the number and then either hands off to VerifyLoadingActivity (request 4883) or
 * asks the presenter for an SMS code. The presenter answers through the view callbacks:
 * startCountDown switches to code entry, and checkCodeSuccess or bindPhoneSuccess ends the flow.
 * The fields phone and code carry the values between these steps, and the area code is always read
 * back from fl_area's text with its leading "+" removed.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.privador.library.BuildConfig
import com.privador.library.ui.base.HActivity
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.login.SMSManager
import com.live.voice_room.bussness.login.mvp.VerifyPhoneCodeControl.IVerifyPhoneCodePresenter
import com.live.voice_room.bussness.login.mvp.VerifyPhoneCodeControl.IVerifyPhoneCodeView
import com.live.voice_room.bussness.login.mvp.VerifyPhoneCodePresenter
import com.live.voice_room.common.widget.VerificationCodeView
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.login_activity_get_password_new.*

class VerifyPhoneCodeActivity : HActivity<IVerifyPhoneCodePresenter>(), IVerifyPhoneCodeView,
    View.OnClickListener, VerificationCodeView.OnVerificationCodeCallback {

    // Each verify type also serves as the request code in startActivityForResult, so a caller can
    // tell which flow returned.
    companion object {
        private const val KEY_PHONE = "key_phone"
        const val VERIFY_LOGIN_MODIFY_PASS = 101
        const val VERIFY_SAFE_MODIFY_PASS = 102
        const val VERIFY_SAFE_BIND_PHONE = 103
        const val VERIFY_LOGIN_BIND_PHONE = 104
        /**
         * Puts the phone under KEY_PHONE so initView can prefill the input, and launches without
         * waiting for a result.
         */
        fun start(context: Context, phone: String?, verifyType: Int) {
            val intent = Intent(context, VerifyPhoneCodeActivity::class.java)
            intent.putExtra("verifyType", verifyType)
            intent.putExtra(KEY_PHONE, phone)
            context.startActivity(intent)
        }

        /**
         * Sends no phone extra, so the input starts empty; isOauthEnter is read only in
         * onBackPressed for the login bind flow.
         */
        fun startActivityForResult(activity: Activity, verifyType: Int, isOauthEnter: Boolean = false) {
            val intent = Intent(activity, VerifyPhoneCodeActivity::class.java)
            intent.putExtra("verifyType", verifyType)
            intent.putExtra("isOauthEnter", isOauthEnter)
            activity.startActivityForResult(intent, verifyType)
        }
    }

    // Created in initView and unregistered in onDestroy.
    private var smsManager: SMSManager? = null

    // Uses the same default as the getIntExtra call in initView, so a missing extra means login
    // password reset.
    private var verifyType = VERIFY_LOGIN_MODIFY_PASS
    // Set only when fl_modify is clicked, and every later presenter call uses this value rather
    // than the live input text.
    private var phone = ""
    // Keeps the last entered code so checkCodeSuccess can forward it to ResetPasswordActivity.
    private var code = ""
    override fun setLayoutId(): Int {
        return R.layout.login_activity_get_password_new
    }

    override fun initView() {
        // Only login reset and the two bind types change the UI here; safe modify keeps the layout
        // defaults.
        verifyType = intent.getIntExtra("verifyType", VERIFY_LOGIN_MODIFY_PASS)
        when (verifyType) {
            VERIFY_LOGIN_MODIFY_PASS -> {
                // The listener removes itself after the first layout pass, so the top margin is
                // applied only once.
                verifyTitleTv.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val params = verifyTitleTv.layoutParams as ConstraintLayout.LayoutParams
                        params.setMargins(0, ViewUtil.dip2px(33f), 0, 0)
                        verifyTitleTv.layoutParams = params
                        verifyTitleTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
            VERIFY_SAFE_BIND_PHONE, VERIFY_LOGIN_BIND_PHONE -> {
                verifyTitleTv.text = getString(R.string.bind_phone)
            }
        }
        fl_modify.setOnClickListener(this)
        fl_area.setOnClickListener(this)
        iv_clear.setOnClickListener(this)
        et_phone_number.addTextChangedListener(phoneNumberWatcher)

        // This local value hides the field of the same name; the field stays empty until fl_modify
        // is clicked.
        val phone = intent?.getStringExtra(KEY_PHONE) ?: ""
        if (phone.isNotEmpty()) {
            et_phone_number.setTextToSeparate(phone)
            et_phone_number.setSelection(et_phone_number.text?.length ?: 0)
        }

        smsManager = SMSManager(this)

        verificationCodeView.setCallback(this)

        fl_area.setTypeFaceDINExpBold(assets)
        et_phone_number.setTypeFaceDINExpBold(assets)
        titleBar.setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
            override fun leftOnClick(v: View, isBack: Boolean) {
                onBackPressed()
            }
        })
    }

    override fun initData() {
        // For a logged-in user with a stored number, the number is filled in and locked, and a
        // click is simulated so the code request starts at once. A stored value of "-1" counts as
        // no number.
        if (verifyType == VERIFY_SAFE_MODIFY_PASS) {
            if (UserUtil.isLogin) {
                val phone = UserUtil.getPhoneNumber()
                if (!TextUtils.isEmpty(phone) && phone != "-1") {
                    et_phone_number.setTextToSeparate(phone)
                    et_phone_number.isFocusable = false
                    // INVISIBLE works as a lock marker, because phoneNumberWatcher only toggles
                    // iv_clear while it is not INVISIBLE.
                    iv_clear.visibility = View.INVISIBLE
                    fl_modify.performClick()
                }
            }
        } else {
            // In the other flows the keyboard opens after a 500 ms delay.
            delayTime(500) {
                CommonUtil.openSoftInput(this, et_phone_number)
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_modify -> {
                phone = et_phone_number.nonSeparatorText
                // Debug builds skip number validation entirely, so any text moves the flow
                // forward.
                if (!CommonUtil.checkMobile(phone) && !BuildConfig.DEBUG) {
                    ToastUtil.showMsg(R.string.str_please_sure_phone)
                } else {
                    when (verifyType) {
                        VERIFY_LOGIN_MODIFY_PASS -> {
                            // Login reset goes through VerifyLoadingActivity first; its answer
                            // arrives in onActivityResult under 4883.
                            VerifyLoadingActivity.start(this, phone, verifyType, 4883)
                        }
                        VERIFY_SAFE_MODIFY_PASS, VERIFY_SAFE_BIND_PHONE, VERIFY_LOGIN_BIND_PHONE -> {
                            onClickSendCode()
                        }
                    }
                }
            }
            R.id.iv_clear -> {
                et_phone_number.setText("")
            }
        }
    }

    // Switches between number entry and code entry. Both branches clear the code view so stale
    // digits never carry over.
    private fun switchUI(showCodeInput: Boolean) {
        if (showCodeInput) {
            verifyTitleTv.text = getString(R.string.verification_code)
            phoneNumberLL.visibility = View.GONE
            fl_modify.visibility = View.GONE
            verificationCodeView.cleanEdit()
            verificationCodeView.visibility = View.VISIBLE
            verificationCodeView.startFlicker()
        } else {
            if (verifyType == VERIFY_LOGIN_BIND_PHONE || verifyType == VERIFY_SAFE_BIND_PHONE) {
                verifyTitleTv.text = getString(R.string.bind_phone)
            } else {
                verifyTitleTv.text = getString(R.string.input_phone_number)
            }
            phoneNumberLL.visibility = View.VISIBLE
            fl_modify.visibility = View.VISIBLE
            verificationCodeView.cleanEdit()
            verificationCodeView.visibility = View.GONE
            // Returning to number entry reopens the keyboard after the same 500 ms delay used in
            // initData.
            delayTime(500) {
                CommonUtil.openSoftInput(this, et_phone_number)
            }
        }
    }

    // Enables fl_modify only for a valid mobile number, or in debug for any non-empty text. It
    // also shows the hint while the input is empty.
    private val phoneNumberWatcher: TextWatcher = object : TextWatcherNew() {
        override fun afterTextChanged(editable: Editable?) {
            var isPhoneNum = CommonUtil.checkMobile(et_phone_number.nonSeparatorText)
            if (!isPhoneNum) {
                if (BuildConfig.DEBUG) {
                    if (et_phone_number.nonSeparatorText.isNotEmpty()) {
                        isPhoneNum = true
                    }
                }
            }

            fl_modify.isEnabled = isPhoneNum
            // 当字符的内容变为空时执行的操作
            if (editable.isNullOrEmpty()) {
                phoneEditHintTv.visibility = View.VISIBLE
                if (iv_clear.visibility != View.INVISIBLE) { iv_clear.visibility = View.GONE }
            } else {
                phoneEditHintTv.visibility = View.GONE
                if (iv_clear.visibility != View.INVISIBLE) { iv_clear.visibility = View.VISIBLE }
            }
        }
    }

    // The area code is read here as, for example, "+86" → "86". Safe modify finishes right away;
    // the other flows stay open for the 4882 result.
    override fun checkCodeSuccess() {
        ResetPasswordActivity.start(
            this,
            phone,
            code,
            getCountCodeStr().substring(1),
            if (verifyType == VERIFY_SAFE_MODIFY_PASS) ResetPasswordActivity.Reset_SAFE_FORGET_PASS else ResetPasswordActivity.Reset_FORGET_PASS,
            4882,
        )
        if (verifyType == VERIFY_SAFE_MODIFY_PASS) {
            finish()
        }
    }

    // Both strings must be numeric, since toLong and toInt throw on anything else.
    override fun bindPhoneSuccess(phone: String, area: String, json: String) {
        ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.bind_phone_success))
        UserUtil.setPhoneNumber(phone.toLong())
        UserUtil.setISO(area.toInt())
        // Only the login bind flow returns the bindType, otherId and otherType fields from the
        // JSON as its result; the safe bind flow just finishes.
        if (verifyType == VERIFY_LOGIN_BIND_PHONE) {
            val jsonParams = JSON.parseObject(json)
            val bindType = jsonParams.getIntValue("bindType")
            val otherId = jsonParams.getString("otherId")
            val otherType = jsonParams.getIntValue("otherType")
            val intent = Intent()
            intent.putExtra("bindType", bindType)
            intent.putExtra("otherId", otherId)
            intent.putExtra("otherType", otherType)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    // Stores the code with a "+" prefix, which every substring(1) call in this class relies on.
    override fun getCountCode(countCode: String) {
        fl_area.text = "+$countCode"
    }

    // Callers drop the first character, so fl_area must hold at least one character before a
    // presenter call.
    private fun getCountCodeStr(): String {
        return fl_area.text.toString()
    }


    // The bind types bind directly with the entered code, while the reset types only check it.
    override fun getVerificationCode(code: String) {
        this.code = code
        if(verifyType == VERIFY_SAFE_BIND_PHONE || verifyType == VERIFY_LOGIN_BIND_PHONE) {
            getPresenter()?.bindPhone(phone, getCountCodeStr().substring(1), code)
        }else{
            getPresenter()?.checkCode(phone, getCountCodeStr().substring(1), code)
        }
    }

    // Called from onClick and as the fallback for result 4883; in both cases the field phone has
    // already been set by the fl_modify click.
    override fun onClickSendCode() {
        getPresenter()?.getCode(phone, getCountCodeStr().substring(1))
    }


    // Login bind always leaves, and logs the user out unless the screen was entered through OAuth.
    // In the other flows, while code entry is showing, back returns to number entry. Safe modify
    // is excluded because its number step was skipped.
    override fun onBackPressed() {
        if (verifyType == VERIFY_LOGIN_BIND_PHONE) {
            if (!intent.getBooleanExtra("isOauthEnter", false)){
                UserUtil.logoutSuccess()
            }
            super.onBackPressed()
        } else if (verificationCodeView.visibility == View.VISIBLE
            && verifyType != VERIFY_SAFE_MODIFY_PASS
        ) {
            switchUI(false)
        } else {
            super.onBackPressed()
        }
    }

    // The presenter is detached before the base teardown, and the SMS receiver is unregistered
    // afterwards.
    override fun onDestroy() {
        getPresenter()?.onDestroy(this)
        super.onDestroy()
        smsManager?.unregisterReceiver()
        verificationCodeView.destroy()
    }

    override fun getActivity(): VerifyPhoneCodeActivity {
        return this
    }

    // Switches to code entry first, then starts the resend timer on the code view.
    override fun startCountDown() {
        switchUI(true)
        verificationCodeView.startCountDown()
    }

    override fun createPresenter(): VerifyPhoneCodePresenter {
        return VerifyPhoneCodePresenter()
    }

    // Results other than RESULT_OK are ignored. For 4882, closeAty=true finishes this screen, no
    // data returns to number entry, and data without the flag changes nothing. For 4883, an empty
    // verifySign falls back to sending an SMS code; otherwise the sign goes straight to
    // ResetPasswordActivity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) return

        when (requestCode) {
            4882 -> {
                data?.apply {
                    val isClose = getBooleanExtra("closeAty", false)
                    if (isClose) {
                        finish()
                    }
                } ?: run {
                    switchUI(false)
                }
            }
            4883 -> {
                val verifySign = data?.getStringExtra("verifySign")
                if (verifySign.isNullOrEmpty()) {
                    onClickSendCode()
                } else {
                    ResetPasswordActivity.start(this, phone, verifySign, ResetPasswordActivity.Reset_FORGET_PASS_OAUTH, 4882)
                }
            }
        }
    }
}
