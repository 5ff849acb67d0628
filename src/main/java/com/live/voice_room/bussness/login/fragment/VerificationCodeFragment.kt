/*
 * Shows a code entry screen for logging in by email or by phone. The fragment arguments pick the
 * mode and the identifier. VerificationCodeView reports each entered code and each resend tap, and
 * both are forwarded to the host activity through LoginFragmentListener. Resend results come back
 * through the shared observer, which shows a toast and restarts the countdown on success.
 * onDestroy releases the presenter, the listener, the SMS receiver and the code view.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View

import com.privador.library.ui.base.HFragment
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.login.SMSManager
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.LoginMainActivity.Companion.VerifyType
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.mvp.ILoginView
import com.live.voice_room.bussness.login.mvp.VerificationCodeControl.IVerificationCodePresenter
import com.live.voice_room.common.widget.VerificationCodeView

/**
 *验证码界面
 */
class VerificationCodeFragment : HFragment<IVerificationCodePresenter>(), ILoginView,
    View.OnClickListener, VerificationCodeView.OnVerificationCodeCallback {

    var mListener: LoginFragmentListener? = null

    var verificationCodeView: VerificationCodeView? = null

    private var smsManager: SMSManager? = null

    var phone: String? = null
    var area: String? = null
    var email: String? = null
    /**
     * Set only in initView; a callback that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var verifyType: VerifyType

    override fun getLayoutId() = R.layout.login_activity_verification_code_new

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as LoginFragmentListener?
    }

    override fun initView(views: View?) {
        val bundle = arguments
        // The template gives "null" for a missing argument, so a missing or unknown type falls
        // through to PHONE.
        val type = "${bundle?.getString("verifyType")}"
        verifyType = if (type == VerifyType.EMAIL.type) {
            VerifyType.EMAIL
        } else {
            VerifyType.PHONE
        }
        if (verifyType == VerifyType.EMAIL) {
            email = "${bundle?.getString("email")}"
        } else {
            // SMSManager exists only in phone mode, which is why onDestroy reaches it with ?.
            smsManager = SMSManager(getLoginActivity())
            phone = "${bundle?.getString("phone")}"
            area = "${bundle?.getString("area")}"
        }
        view!!.findViewById<View>(R.id.layout_verification_code)
            .setClickNotDoubleListener(this)
        view!!.findViewById<View>(R.id.verification_code_close)
            .setClickNotDoubleListener(this)
        view!!.findViewById<View>(R.id.iv_login_return).setClickNotDoubleListener(this)
        // Looked up on the views parameter, while the click targets above use the fragment's view.
        verificationCodeView = views?.findViewById(R.id.verificationCodeView)
        verificationCodeView?.setCallback(this)
        verificationCodeView?.startFlicker()
        // The countdown starts as soon as the screen opens and starts again in observer.onSuccess
        // after each successful resend.
        verificationCodeView?.startCountDown()

    }

    override fun lazyData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.verification_code_close, R.id.iv_login_return -> mListener!!.closeFragment("$tag")

        }
    }

    /**
     * Called with the entered code; in email mode it calls loginEmail, in phone mode it calls
     * loginCode. An empty email, or an empty phone or area, skips the request.
     */
    override fun getVerificationCode(code: String) {

        if (verifyType == VerifyType.EMAIL) {
            if (!TextUtils.isEmpty(email)) mListener!!.loginEmail(
                email!!,
                code
            )
        } else {

            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(area)) {
                mListener!!.loginCode(phone!!, area!!, code)
            }
        }


    }

    /**
     * 点击发送验证码
     */
    override fun onClickSendCode() {
        // Uses the same mode split and emptiness checks as getVerificationCode, but asks for a new
        // code and passes observer to receive the result.
        if (verifyType == VerifyType.EMAIL) {
            if (!TextUtils.isEmpty(email)) mListener!!.loginEmailGetCode(
                email!!,
                observer
            )
        } else {
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(area)) {
                mListener!!.loginGetCode(phone!!, area!!, observer)
            }
        }


    }


    /**
     * One observer instance serves both the email and the phone resend paths.
     */
    val observer: HttpObserver<Any> =
        object : HttpObserver<Any>(HttpObserver.Builder("")) {
            override fun onError(e: HttpErrorException) {
                // getString needs the fragment to be attached, so a result that arrives after
                // detach is dropped here.
                if (!isAdded) return
                ToastUtil.showMsg(getString(R.string.send_code_failure) + e.message)
            }


            override fun onSuccess(t: Any?) {
                if (!isAdded) return
                ToastUtil.showMsg(getString(R.string.send_code_success))
                verificationCodeView?.startCountDown()
            }
        }

    override fun getLoginActivity(): LoginMainActivity {
        // A detached fragment has no context, so this throws NullPointerException; a host that is
        // not a LoginMainActivity fails the cast.
        return (context ?: throw  NullPointerException(
            "null cannot be cast to non-null type " +
                    "com.live.voice_room.bussness.login.activity.LoginMainActivity"
        )) as LoginMainActivity
    }

    override fun onDestroy() {
        // The presenter and the listener are released before super; the SMS receiver and the code
        // view are torn down after it.
        presenter?.onDestroy(this)
        mListener = null
        super.onDestroy()
        smsManager?.unregisterReceiver()
        verificationCodeView?.destroy()
    }
}
