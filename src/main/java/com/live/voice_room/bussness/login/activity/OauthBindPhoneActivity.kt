/*
 * Lets the user bind a phone number either through the one-key login authorization page or through
 * the code-based screen in VerifyPhoneCodeActivity, and hands the outcome back to the caller.
 * Tapping the authorization button sets the page theme and then opens the page with two callbacks:
 * one for opening the page and one for the login itself. Any failure in either callback shows a
 * toast and opens the code-based screen instead. A token from the page is returned with isOauth
 * true, and a result from the code-based screen is passed back with isOauth false, so the caller
 * reads that extra to tell the two paths apart.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import kotlinx.android.synthetic.main.login_activity_oauth_phone.*
import org.json.JSONObject

/**
 * The activity is its own click listener, so the three views registered in initView all go through
 * the single when in onClick.
 */
class OauthBindPhoneActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    companion object {
        /**
         * Started for a result because it only ever finishes with RESULT_OK after a token or a
         * forwarded verification Intent is ready; the close button finishes it without setting a
         * result.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, OauthBindPhoneActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private var verifyType = 101
    private var phoneStr = ""

    override fun setLayoutId(): Int {
        return R.layout.login_activity_oauth_phone
    }

    override fun initView() {
        closeIv.setClickNotDoubleListener(this)
        oauthBindTv.setClickNotDoubleListener(this)
        otherPhoneBindTv.setClickNotDoubleListener(this)
        oauthBindTv.setTypeFaceDINExpBold(assets)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.closeIv -> finish()
            R.id.oauthBindTv -> oauthVerify()
            // onActivityResult forwards results only when the request code equals
            // VERIFY_LOGIN_BIND_PHONE, the same constant passed here.
            R.id.otherPhoneBindTv -> VerifyPhoneCodeActivity.startActivityForResult(
                this,
                VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE,
                true
            )
        }
    }

    private fun oauthVerify() {
        // The theme has to be set before openLoginAuth so that the page it opens uses this layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(getOauthVerifyUIConfig(), null);
        OneKeyLoginManager.getInstance()
            .openLoginAuth(true, OpenLoginAuthListener { code: Int, result: String ->
                LogUtil.i("ShanYan", "OpenLoginAuthStatus: $code  $result")
                // Any code other than 1000 from opening the page counts as a failure, and the user
                // is sent to the code-based screen.
                if (code != 1000) {
                    ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                    VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE, true)
                }
            }, OneKeyLoginListener { code: Int, result: String ->
                LogUtil.i("ShanYan", "OneKeyLoginStatus: $code")
                // Reports what the user did on the opened page; only 1000 with a non-empty token
                // ends this activity with a result.
                when (code) {
                    1000 -> {
                        try {
                            val jsonObject = JSONObject(result)
                            // If "token" is missing, getString throws and the catch below takes
                            // the same fallback; an empty string value is handled by the
                            // isNullOrEmpty check instead.
                            val token = jsonObject.getString("token")
                            if (token.isNullOrEmpty()) {
                                ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                                VerifyPhoneCodeActivity.startActivityForResult(
                                    this,
                                    VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE,
                                    true
                                )
                            } else {
                                // A fresh result Intent holding only isOauth true and the token;
                                // the caller checks isOauth to know which extras to expect.
                                val intent = Intent()
                                intent.putExtra("isOauth", true)
                                intent.putExtra("token", token)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                            VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE, true)
                        }

                    }
                    // Code 1011 gets neither a toast nor a fallback, so this activity simply stays
                    // open.
                    1011 -> {
                    }
                    else -> {
                        ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                        VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE, true)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK that arrives without an Intent is ignored, and this activity stays open.
            data ?: return
            // The verification screen's own Intent is reused, so its extras reach the caller
            // unchanged with isOauth false added.
            data.putExtra("isOauth", false)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun getOauthVerifyUIConfig(): ShanYanUIConfig {
        val mAuthBackgroundImg = ContextCompat.getDrawable(this, R.drawable.login_main_bg)
        val mLoginBt = ContextCompat.getDrawable(this, R.drawable.shape_btn_bg)
        val mCloseImg = ContextCompat.getDrawable(this, R.mipmap.ic_back_black)
        val mCodeLoginView = TextView(this)
        mCodeLoginView.text = getString(R.string.str_login_other_phone_bind)
        mCodeLoginView.setTextColor(ContextCompat.getColor(this, R.color.color_text_black_trans_80))
        mCodeLoginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mCodeLoginView.gravity = Gravity.CENTER

        // The custom "other phone" view is 160 by 46 dp, sits 390 dp below the top of its parent,
        // and is centred horizontally.
        val mCodeLoginViewParams =
            RelativeLayout.LayoutParams(ViewUtil.dip2px(160f), ViewUtil.dip2px(46f))
        mCodeLoginViewParams.setMargins(0, ViewUtil.dip2px(390f), 0, 0)
        mCodeLoginViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mCodeLoginView.layoutParams = mCodeLoginViewParams

        // The navigation text is empty and the logo and checkbox are hidden, so the page shows
        // only the back icon, the number, the slogan, the login button, the privacy line and the
        // custom view.
        return ShanYanUIConfig.Builder()
            .setAuthBGImgPath(mAuthBackgroundImg)
            .setNavText("")
            .setNavReturnImgPath(mCloseImg)
            .setNavReturnBtnWidth(24)
            .setNavReturnBtnHeight(24)
            .setNavReturnBtnOffsetX(16)
            .setNumberColor(Color.parseColor("#212121"))
            .setNumberSize(26)
            .setNumberBold(true)
            .setNumFieldOffsetY(240)
            .setSloganTextColor(Color.parseColor("#CC212122"))
            .setSloganTextSize(12)
            .setSloganOffsetY(280)
            .setLogoHidden(true)
            .setLogBtnOffsetY(320)
            .setLogBtnWidth(327)
            .setLogBtnHeight(56)
            .setLogBtnText(getString(R.string.str_login_oauth))
            .setLogBtnTextSize(16)
            .setLogBtnImgPath(mLoginBt)
            .setLogBtnTextBold(true)
            .setPrivacyText("", "与", "", "", "")
            .setAppPrivacyColor(Color.parseColor("#99212122"), Color.parseColor("#99212122"))
            .setPrivacySmhHidden(true)
            .setCheckBoxHidden(true)
            .setPrivacyNameUnderline(true)
            .addCustomView(mCodeLoginView, true, false) { _, _ ->
                VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE, true)
            }
            .build()
    }
}
