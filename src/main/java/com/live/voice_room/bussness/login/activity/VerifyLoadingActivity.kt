/*
 * Shows a looping animation while it tries to verify the given phone number silently, using the
 * one-key SDK token and the server's mobileValidate call, and then moves on to the next screen.
 * jumpAty acts only when it is called for the second time: one call comes from a one-second timer
 * and the other from the verification outcome. A verifySign is either returned to the caller for
 * the login modify-password type or used to open ResetPasswordActivity. Without one, the flow
 * falls back to VerifyPhoneCodeActivity.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Intent
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.common.widget.PagPlayView
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class VerifyLoadingActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * This is set only when the server answers verify "1"; otherwise it stays null, and jumpAty
     * treats that as a failed check.
     */
    var verifySign: String? = null
    private var verifyType: Int = VerifyPhoneCodeActivity.VERIFY_LOGIN_MODIFY_PASS
    private var phoneNumber: String? = null
    /**
     * This flag is flipped by whichever of the timer or the verification outcome arrives first.
     */
    private var isLoadingComplete = false
    private var disposable: Disposable? = null
    /**
     * Once set by the cancel button, every later timer or network callback returns from jumpAty
     * without doing anything.
     */
    private var isCloseAty = false


    companion object {
        /**
         * requestCode defaults to 0, so the caller gets a result only for
         * VERIFY_LOGIN_MODIFY_PASS, the one type that calls setResult.
         */
        fun start(context: Activity, phoneNumber: String, verifyType: Int, requestCode: Int = 0) {
            val intent = Intent(context, VerifyLoadingActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber)
            intent.putExtra("verifyType", verifyType)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.login_activity_verify_loading
    }

    override fun initView() {
        val cancelTv: HTextView = findViewById(R.id.cancelTv)
        cancelTv.setOnClickListener {
            isCloseAty = true
            finish()
        }
    }

    override fun initData() {
        verifyType = intent.getIntExtra("verifyType", VerifyPhoneCodeActivity.VERIFY_LOGIN_MODIFY_PASS)
        phoneNumber = this.intent.getStringExtra("phoneNumber")
        // For an unknown operator, no SDK authentication is tried. Calling jumpAty here counts as
        // the verification event, so the timer's call one second later finishes with no
        // verifySign.
        if (OneKeyLoginManager.getInstance().getOperatorType(this) == "Unknown_Operator") {
            jumpAty()
        } else {
            oauthVerify()
        }

        val pagPlayView: PagPlayView = findViewById(R.id.pagPlayView)
        pagPlayView.playAssets("pag/pag_safe_verify.pag", 0)

        // The timer makes the screen stay up for at least one second, even when verification ends
        // at once. It is bound to the lifecycle and also disposed in onDestroy.
        disposable =
            Flowable.timer(1, TimeUnit.SECONDS).compose(RxUtil.schedulerFlowable())
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(
                    { jumpAty() },
                    { it.printStackTrace() })

    }

    /**
     * Called by both the minimum loading timer and the verification result;
     * acts only on the second call.
     */
    fun jumpAty() {
        if (isCloseAty) return

        if (isLoadingComplete) {
            // For this type, the caller gets RESULT_OK even when verifySign is still null.
            if (verifyType == VerifyPhoneCodeActivity.VERIFY_LOGIN_MODIFY_PASS) {
                val intent = Intent()
                intent.putExtra("verifySign", verifySign)
                setResult(Activity.RESULT_OK, intent)
            } else {
                if (!verifySign.isNullOrEmpty()) {
                    // Picks the safe reset variant only for VERIFY_SAFE_MODIFY_PASS; every other
                    // type uses the forget-password variant.
                    val resetType = if (verifyType == VerifyPhoneCodeActivity.VERIFY_SAFE_MODIFY_PASS) ResetPasswordActivity.Reset_SAFE_FORGET_PASS_OAUTH else ResetPasswordActivity.Reset_FORGET_PASS_OAUTH
                    ResetPasswordActivity.start(this, phoneNumber!!, verifySign!!, resetType)
                } else {
                    // The code-based screen is opened with the same verifyType, so it can continue
                    // the same flow.
                    VerifyPhoneCodeActivity.start(this, null, verifyType)
                }
            }
            finish()
        } else {
            isLoadingComplete = true
        }
    }

    private fun oauthVerify() {
        OneKeyLoginManager.getInstance().startAuthentication { code: Int, result: String ->
            LogUtil.i("ShanYan", "AuthenticationRespond: $code")
            // Only code 2000 goes on to the server check; any other code counts as a finished
            // verification with no verifySign.
            if (code == 2000) {
                try {
                    val jsonObject = JSONObject(result)
                    val token = jsonObject.getString("token")

                    LoginApi.getInstance()
                        .mobileValidate(token, phoneNumber!!)
                        .`as`(RxUtil.bindLifecycle(this))
                        .subscribe(object : HttpObserver<Any>(HttpObserver.Builder().setShowDialog(false)) {
                            override fun onError(e: HttpErrorException) {
                                // subCode 5 closes the screen without going through jumpAty, so no
                                // result is set and no next screen is opened.
                                if (e.subCode == 5) {
                                    finish()
                                } else {
                                    jumpAty()
                                }
                            }

                            override fun onSuccess(t: Any?) {
                                if (t != null) {
                                    val json = JSONObject(t.toString())
                                    // verify must be the string "1"; any other value reaches
                                    // jumpAty with verifySign still null.
                                    if (json.getString("verify") == "1") {
                                        verifySign = json.getString("verifySign")
                                        jumpAty()
                                    } else {
                                        jumpAty()
                                    }
                                } else {
                                    jumpAty()
                                }
                            }
                        })
                } catch (e: Exception) {
                    // A missing token or bad JSON counts as a finished verification without a
                    // sign.
                    e.printStackTrace()
                    jumpAty()
                }
            } else {
                jumpAty()
            }
        }
    }

    override fun onDestroy() {
        // Disposing the timer here stops it from calling jumpAty after the activity is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

}
