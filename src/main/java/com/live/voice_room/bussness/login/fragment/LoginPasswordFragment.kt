/*
 * Drives a login screen that switches between asking for a phone verification code and signing in
 * with phone number plus password. initView wires the click handlers and two text watchers,
 * applies password mode when the fragment arguments ask for it, and pre-fills the stored phone
 * number. Both watchers and updateLoginType recompute whether fl_login is enabled from the shared
 * loginType flag, the phone text and the password length. A tap on fl_login validates the input
 * and hands the number, the area code and either the password or null to the host through
 * mListener, which onAttach sets and onDestroy clears.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.privador.library.BuildConfig
import com.privador.library.ui.base.HFragment
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.TextWatcherNew
import com.live.voice_room.R
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.mvp.LoginPasswordControl
import com.live.voice_room.bussness.login.mvp.LoginPasswordPresenter
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.login_activity_new.*

class LoginPasswordFragment : HFragment<LoginPasswordControl.ILoginPasswordPresenter>(), LoginPasswordControl.ILoginPasswordView, View.OnClickListener {

    // True selects password login and false selects code login. The watchers and the login click
    // read it, and only the two switch buttons and passwordJump change it.
    var loginType: Boolean = false

    var mListener: LoginFragmentListener? = null

    override fun getLayoutId(): Int {
        return R.layout.login_activity_new
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement LoginFragmentListener, or this cast throws at attach
        // time.
        mListener = context as LoginFragmentListener
    }

    override fun initView(view: View) {
        // Starts the area code display at +86, and getCountCode can overwrite it later.
        getCountCode("86")
        layout_login_password.setClickNotDoubleListener(this)
        tv_area_code.setClickNotDoubleListener(this)
        tv_forget.setClickNotDoubleListener(this)
        iv_clear.setClickNotDoubleListener(this)
        fl_login.setOnClickListener(this)
        iv_eye.setOnClickListener(this)
        tv_password_login.setOnClickListener(this)
        tv_verification_code_login.setOnClickListener(this)
        iv_login_close.setOnClickListener(this)
        et_password.addTextChangedListener(passwordWatcher)
        et_phone_number.addTextChangedListener(phoneNumberWatcher)
        val isPassword: String? = arguments?.getString("isPassword")
        // Runs before the phone pre-fill, so any enable check made for that number already sees
        // the chosen login mode.
        passwordJump(isPassword)
        val phoneNumber: String = UserUtil.getPhoneNumber()
        // A stored value of "-1" is treated the same as no stored number.
        if (phoneNumber.isNotEmpty() && phoneNumber != "-1") {
            et_phone_number.setTextToSeparate(phoneNumber)
            // Moves the cursor to the end of the pre-filled text, and falls back to 0 when the
            // text is null.
            et_phone_number.setSelection(et_phone_number.text?.length
                ?: 0)
            et_phone_number.requestFocus()
        }
        tv_area_code.setTypeFaceDINExpBold(mContext.assets)
        et_phone_number.setTypeFaceDINExpBold(mContext.assets)
        et_password.setTypeFaceDINExpBold(mContext.assets)
    }

    override fun lazyData() {
    }

    private val phoneNumberWatcher: TextWatcherNew = object : TextWatcherNew() {
        override fun afterTextChanged(s: Editable?) {
            if (s == null) {
                return
            }
            // An empty phone number shows the hint, hides the clear icon and disables login in
            // either mode.
            if (TextUtils.isEmpty(s.toString())) {
                phoneEditHintTv.visibility = View.VISIBLE
                iv_clear.visibility = View.GONE
                fl_login.isEnabled = false
            } else {
                phoneEditHintTv.visibility = View.GONE
                iv_clear.visibility = View.VISIBLE
                // Enables login only when the number passes checkMobile, or in debug builds when
                // it is non-empty. In password mode the password must also have at least six
                // characters, so a valid number with password "abc" leaves the button disabled. A
                // non-empty number that fails the check leaves the enabled state as it was.
                if (CommonUtil.checkMobile(et_phone_number.nonSeparatorText) || (BuildConfig.DEBUG && !et_phone_number?.nonSeparatorText.isNullOrEmpty())) {
                    fl_login?.let {
                        it.isEnabled = if (loginType) (et_password?.text?.length ?: 0) >= 6 else true
                    }
                }
            }
        }
    }

    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Checks from the password side. A password of six or more characters enables login only
        // when the phone number also passes the same check, and an empty password always disables
        // it. loginType is not consulted here.
        override fun afterTextChanged(s: Editable) {
            if (s.toString().isNotEmpty()) {
                fl_login.isEnabled = s.toString().length >= 6 && (CommonUtil.checkMobile(et_phone_number.nonSeparatorText) || (BuildConfig.DEBUG && !et_phone_number?.nonSeparatorText.isNullOrEmpty()))
                passwordEditHintTv.visibility = View.GONE
                iv_eye.visibility = View.VISIBLE
            } else {
                fl_login.isEnabled = false
                passwordEditHintTv.visibility = View.VISIBLE
                iv_eye.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        // v is asserted non-null, and clicks on views not listed below are ignored.
        when (v!!.id) {
            R.id.iv_clear -> {
                et_phone_number.setText("")
            }
            R.id.iv_login_close -> {
                // Passes this fragment's tag to the host; a null tag becomes the string "null".
                mListener!!.closeFragment(getTag().toString())
            }
            R.id.iv_eye -> {
                // Toggles between visible and masked password input, and iv_eye's selected state
                // records which one is active.
                val selected: Boolean = iv_eye.isSelected
                iv_eye.isSelected = !selected
                if (iv_eye.isSelected) {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    // Keeps the cursor at the end of the text after the input type changes.
                    if (et_password.text!!.isNotEmpty()) et_password.setSelection(et_password.text!!.length)
                } else {
                    et_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    if (et_password.text!!.isNotEmpty()) et_password.setSelection(et_password.text!!.length)
                }
                // Reapplies the custom typeface, because setting a password inputType can replace
                // the field's typeface.
                et_password.setTypeFaceDINExpBold(mContext.assets)
            }
            R.id.tv_password_login -> {
                loginType = true
                updateLoginType()
            }
            R.id.tv_verification_code_login -> {
                loginType = false
                updateLoginType()
            }
            R.id.fl_login -> {
                // Ignores a second tap within 1000 ms, so the request is not sent twice.
                if (NotClickDoubleUtil.isFastDoubleClick(1000)) return
                val editStr: String = et_phone_number.nonSeparatorText
                if (TextUtils.isEmpty(editStr)) {
                    return
                }
                // Release builds reject numbers that fail checkMobile and show a toast. Debug
                // builds let any non-empty number through.
                if (!CommonUtil.checkMobile(editStr) && !BuildConfig.DEBUG) {
                    ToastUtil.showMsg(R.string.str_please_sure_phone)
                    return
                }
                if (!loginType) {
                    // In code mode the host requests a verification code, with null in place of a
                    // password.
                    mListener!!.loginGetCode(editStr, getCountCodeStr(), null)
                } else {
                    val psw: String = et_password.text.toString()
                    if (TextUtils.isEmpty(psw)) {
                        return
                    }
                    // Accepts 6 to 16 characters. A 5- or 17-character password shows the
                    // tips_password toast and sends nothing.
                    if (psw.length < 6 || psw.length > 16) {
                        ToastUtil.showMsg(getString(R.string.tips_password))
                        return
                    }
                    mListener!!.loginPassword(editStr, getCountCodeStr(), psw)
                }
            }
            R.id.tv_forget -> {
                val phoneNumber: String = et_phone_number.nonSeparatorText
                // Opens VerifyPhoneCodeActivity with the typed number, even when that number is
                // empty.
                VerifyPhoneCodeActivity.start(mContext, phoneNumber, 101)
            }
            else -> {
            }
        }
    }

    private fun passwordJump(isPassword: String?) {
        // Only the exact string "true" switches to password mode. A missing argument keeps code
        // mode.
        if (isPassword == "true") {
            if (tv_password_login != null) {
                loginType = true
                updateLoginType()
            }
        }
    }

    private fun updateLoginType() {
        // Code mode enables login as soon as any phone text exists, without checkMobile, and the
        // click handler validates later. Password mode clears the password field; that fires
        // passwordWatcher, and the button stays disabled until a new password is typed.
        if (!loginType) {
            tv_title.text = getString(R.string.phone)
            tv_password_login.visibility = View.VISIBLE
            tv_forget.visibility = View.GONE
            tv_verification_code_login.visibility = View.GONE
            passwordRl.visibility = View.GONE
            fl_login.isEnabled = !TextUtils.isEmpty(et_phone_number.nonSeparatorText)
        } else {
            tv_title.text = getString(R.string.password_login)
            tv_password_login.visibility = View.GONE
            tv_forget.visibility = View.VISIBLE
            tv_verification_code_login.visibility = View.VISIBLE
            passwordRl.visibility = View.VISIBLE
            fl_login.isEnabled = false
            et_password.setText("")
        }
    }

    override fun getCountCode(countCode: String) {
        tv_area_code.text = "+$countCode"
    }

    // Area code text without the left-to-right mark
    private fun getCountCodeStr() : String {
        return tv_area_code.text.toString().replace("\u200E", "")
    }

    override fun getLoginActivity(): LoginMainActivity {
        // Casts the current context, so this throws if the host is another activity type or the
        // fragment is detached.
        return context as LoginMainActivity
    }

    override fun createPresenter(): LoginPasswordControl.ILoginPasswordPresenter {
        return LoginPasswordPresenter()
    }

    override fun onDestroy() {
        // Lets the presenter release this view before the listener reference is dropped.
        presenter?.onDestroy(this)
        mListener = null
        super.onDestroy()
    }
}
