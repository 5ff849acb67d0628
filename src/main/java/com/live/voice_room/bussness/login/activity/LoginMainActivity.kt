/*
 * Runs the login screen: one container shows the login-mode fragment at its root, and the
 * password, verification-code and sex-selection fragments are stacked above it. The fragments call
 * back through LoginFragmentListener, and most of those calls are passed straight to the
 * presenter. One-click carrier login goes through the ShanYan SDK, and QQ and WeChat login go
 * through UMeng; a phone-binding activity reports back under request code 104. Two flags are
 * shared across methods: isCanBack decides whether back and close can leave the screen, and
 * isLogin decides whether finish logs the user out. EventBus is registered in initView and
 * unregistered in onDestroy, so onUnBackAct only receives events between those two calls.
 */
package com.live.voice_room.bussness.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.login.fragment.LoginModeFragment
import com.live.voice_room.bussness.login.fragment.LoginPasswordFragment
import com.live.voice_room.bussness.login.fragment.SelectSexFragment
import com.live.voice_room.bussness.login.fragment.VerificationCodeFragment
import com.live.voice_room.bussness.login.mvp.LoginMainControl
import com.live.voice_room.bussness.login.mvp.LoginMainPresenter
import com.live.voice_room.util.UserUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The activity serves three roles at once: it is the presenter's view, the listener the login
 * fragments call back into, and the UMeng auth callback for third-party logins.
 */
class LoginMainActivity : HActivity<LoginMainControl.ILoginMainPresenter>(), LoginMainControl.ILoginMainView, LoginFragmentListener, UMAuthListener {

    /**
     * Set through setLoginType. If it is still false when finish runs, UserUtil.logoutSuccess is
     * called, so leaving without a completed login clears the session.
     */
    var isLogin: Boolean = false
    var loginModeFragment: LoginModeFragment? = null
    /**
     * Created lazily by initOtherLogin on the first third-party login request. Until then it is
     * null, and onActivityResult forwards nothing to UMeng.
     */
    var mShareAPI: UMShareAPI? = null

    /**
     * Starts from the "key_data" extra and is only ever switched off, by onUnBackAct. While it is
     * false, back on an empty stack and closing the mode fragment both do nothing, so the user
     * cannot leave this screen.
     */
    private var isCanBack: Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.login_activity_main
    }

    override fun initView() {
        setSwipeBackEnable(false)
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        // A missing intent and a missing extra both fall back to true, which matches the default
        // of start().
        isCanBack = intent?.getBooleanExtra("key_data", true) ?: true
        loginModeFragment = LoginModeFragment.newInstance(isCanBack)
        // Replace puts the mode fragment at the root, beneath every back-stack entry;
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        supportFragmentManager.beginTransaction().replace(R.id.fm_login_main, loginModeFragment as Fragment, "LoginModeFragment").commitAllowingStateLoss()
    }

    override fun oneClickLogin() {
        // The theme has to be set before openLoginAuth so that the auth page uses the presenter's
        // UI config.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(presenter?.getOauthLoginUIConfig(this), null)
        // The first lambda reports whether the auth page opened, and the second reports the user's
        // action on it. A token reaches the presenter only when the second lambda receives code
        // 1000.
        OneKeyLoginManager.getInstance().openLoginAuth(true, { code, result ->
            LogUtil.i("ShanYan", "OpenLoginAuthStatus: $code  $result")
            if (code != 1000) {
                try {
                    val jsonObject = JSONObject(result)
                    val innerDesc: String = jsonObject.getString("innerDesc")
                    // For example, a 6-character innerDesc without the marker text is shown as it
                    // is, while a 25-character one is replaced by the generic failure message.
                    if (innerDesc.contains("预取号失败") || innerDesc.length > 10) {
                        ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                    } else {
                        ToastUtil.showMsg(innerDesc)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                }
            }
        }) { code, result ->
            LogUtil.i("ShanYan", "OneKeyLoginStatus: $code  $result")
            if (code == 1000) {
                try {
                    val jsonObject = JSONObject(result)
                    val token: String = jsonObject.getString("token")
                    presenter?.oneClickLogin(token)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showMsg(getString(R.string.str_oauth_fail))
                }
            } else if (code != 1011) {
                ToastUtil.showMsg(getString(R.string.str_oauth_fail))
            }
        }
    }

    private fun initOtherLogin() {
        mShareAPI = UMShareAPI.get(this)
        val config = UMShareConfig()
        // Requires authorization when user info is fetched, so getPlatformInfo goes through
        // authorization before onComplete reads the unionid.
        config.isNeedAuthOnGetUserInfo(true)
        mShareAPI?.setShareConfig(config)
    }

    override fun switchFragment(tag: String, hash: HashMap<String, String>?) {
        // Each branch adds its fragment on top and pushes a back-stack entry named after its tag,
        // so onBackPressed removes them one at a time. An unknown tag does nothing.
        when (tag) {
            "SelectSexFragment" -> {
                CommonUtil.hiddenSoftInput(this)
                val ft = supportFragmentManager.beginTransaction()
                ft.add(R.id.fm_login_main, SelectSexFragment(), "SelectSexFragment")
                ft.addToBackStack("SelectSexFragment")
                ft.commitAllowingStateLoss()
            }

            "LoginPasswordFragment" -> {
                val ft = supportFragmentManager.beginTransaction()
                val loginPasswordFm = LoginPasswordFragment()
                // With a map, only the "isPassword" value is passed on, and it is null if that key
                // is missing.
                if (hash != null) {
                    val args = Bundle()
                    args.putString("isPassword", hash["isPassword"])
                    loginPasswordFm.arguments = args
                } else {
                    loginPasswordFm.arguments = null
                }
                ft.add(R.id.fm_login_main, loginPasswordFm, "LoginPasswordFragment")
                ft.addToBackStack("LoginPasswordFragment")
                ft.commitAllowingStateLoss()
            }

            "VerificationCodeFragment" -> {
                // Without the map there is no email or phone to verify, so nothing is shown.
                if (hash == null) {
                    return
                }
                val ft = supportFragmentManager.beginTransaction()
                val verificationCodeFm = VerificationCodeFragment()
                val args = Bundle()
                args.putString("verifyType", hash["verifyType"])
                // For example, verifyType "email" passes only the email. Any other value,
                // including "phone" or null, passes the phone and area instead.
                if (hash["verifyType"] == VerifyType.EMAIL.type) {
                    args.putString("email", hash["email"])
                } else {
                    args.putString("phone", hash["phone"])
                    args.putString("area", hash["area"])
                }

                verificationCodeFm.arguments = args
                ft.add(R.id.fm_login_main, verificationCodeFm, "VerificationCodeFragment")
                ft.addToBackStack("VerificationCodeFragment")
                ft.commitAllowingStateLoss()
            }
        }
    }

    override fun closeFragment(tag: String) {
        when (tag) {
            "SpainSetUserInfoFragment", "SelectSexFragment",
            "LoginPasswordFragment", "VerificationCodeFragment",
            -> {
                onBackPressed()
            }

            "LoginModeFragment" -> {
                // Closing the root fragment finishes the activity only while leaving is allowed.
                if (isCanBack) {
                    finish()
                }
            }
        }
    }

    override fun bindPhone() {
        // An operator type of "Unknown_Operator" opens the code-verification screen. Any other
        // operator opens OauthBindPhoneActivity, whose result comes back to onActivityResult under
        // request code 104.
        if (OneKeyLoginManager.getInstance().getOperatorType(this) == "Unknown_Operator") {
            VerifyPhoneCodeActivity.startActivityForResult(this, VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE)
        } else {
            OauthBindPhoneActivity.start(this, 104)
        }
    }

    override fun setLoginType(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    override fun onBackPressed() {
        // An empty stack means the mode fragment is showing.
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (isCanBack) {
                super.onBackPressed()
            }
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun updateUserInfoSex(sex: String) {
        presenter?.updateUserInfoSex(sex)
    }

    override fun loginPassword(phoneNumber: String, areaCode: String, password: String) {
        presenter?.loginPassword(phoneNumber, areaCode, password)
    }

    override fun loginOtherThird(loginType: Int) {
        if (mShareAPI == null) {
            // Set up on first use so that UMeng is only initialized when a third-party login is
            // actually requested.
            initOtherLogin()
        }
        when (loginType) {
            // Types 5 and 6 are the same codes that onComplete passes back to loginOther, for QQ
            // and WeChat respectively.
            5 -> {
                // The comparison with false means a null mShareAPI skips the toast, and the safe
                // call that follows is skipped as well.
                if (mShareAPI?.isInstall(this, SHARE_MEDIA.QQ) == false) {
                    ToastUtil.showMsg(getString(R.string.share_not_install_app))
                    return
                }
                mShareAPI?.getPlatformInfo(this, SHARE_MEDIA.QQ, this)
            }

            6 -> {
                if (mShareAPI?.isInstall(this, SHARE_MEDIA.WEIXIN) == false) {
                    ToastUtil.showMsg(getString(R.string.share_not_install_app))
                    return
                }
                mShareAPI?.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this)
            }
        }
    }

    override fun loginEmailGetCode(email: String, observer: Observer<Any>?) {
        presenter?.loginEmailGetCode(email, observer)
    }

    override fun loginGetCode(phoneNumber: String, areaCode: String, observer: Observer<Any>?) {
        presenter?.loginGetCode(phoneNumber, areaCode, observer)
    }

    override fun loginCode(phone: String, area: String, code: String) {
        presenter?.loginCode(phone, area, code)
    }

    override fun loginEmail(email: String, code: String) {
        presenter?.loginEmail(email, code)
    }

    override fun onStart(platform: SHARE_MEDIA?) {
    }

    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
        // Every UMeng callback except onStart hides the loading dialog before reporting its
        // outcome.
        LoadingDialogManager.getInstance().hideLoadingDialog()
        // The unionid is the only field passed on to the presenter; a missing or empty value stops
        // the login with a toast.
        val otherId = data?.get("unionid")
        if (otherId.isNullOrEmpty()) {
            ToastUtil.showMsg(getString(R.string.login_failure))
            return
        }
        when (platform) {
            SHARE_MEDIA.QQ -> {
                presenter?.loginOther(otherId, 5, null)
            }

            SHARE_MEDIA.WEIXIN -> {
                presenter?.loginOther(otherId, 6, null)
            }
            else -> {}
        }
    }

    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
        LoadingDialogManager.getInstance().hideLoadingDialog()
        ToastUtil.showMsg(getString(R.string.login_failure_2))
    }

    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
        LoadingDialogManager.getInstance().hideLoadingDialog()
        ToastUtil.showMsg(getString(R.string.login_error))
    }

    override fun finish() {
        // Runs on every exit path that goes through finish, including the close of the root
        // fragment.
        if (!isLogin) {
            UserUtil.logoutSuccess()
        }
        super.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnBackAct(eventBusVo: EventBusVo?) {
        // After this event arrives, back navigation stays disabled for the rest of this activity's
        // life, and the mode fragment hides its back view.
        if (eventBusVo?.type == EventBusVo.SHOW_UN_BACK_LOGIN_DIALOG) {
            isCanBack = false
            loginModeFragment?.setBackView(false)
        }
    }

    override fun onDestroy() {
        loginModeFragment = null
        super.onDestroy()
        // The presenter is released after super.onDestroy, and EventBus unregistration comes last.
        presenter?.onDestroy(this)
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): LoginMainPresenter = LoginMainPresenter()

    override fun getLoginActivity(): LoginMainActivity {
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 104 matches the request code that bindPhone passes to OauthBindPhoneActivity.start.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return
                }
                val oauth = data.getBooleanExtra("isOauth", false)
                // When isOauth is true, binding uses the one-click token; token!! throws if the
                // "token" extra is absent.
                if (oauth) {
                    val token = data.getStringExtra("token")
                    presenter?.otherBindPhone(token!!)
                } else {
                    val bindType = data.getIntExtra("bindType", 0)
                    val otherId = data.getStringExtra("otherId")
                    val otherType = data.getIntExtra("otherType", 0)

                    // For bindType 1, a user whose sex is 0 is sent to sex selection first;
                    // otherwise IM login runs, and userInfo!! throws if no user is stored. For
                    // bindType 2, the third-party login is retried with the returned id and type.
                    // Any other bindType is ignored.
                    when (bindType) {
                        1 -> {
                            if (UserUtil.userInfo?.sex == 0) {
                                // 首次登陆需要选择性别
                                switchFragment("SelectSexFragment", null)
                            } else {
                                presenter?.loginIM(UserUtil.userInfo!!, otherType)
                            }
                        }

                        2 -> {
                            if (otherId.isNullOrEmpty()) {
                                ToastUtil.showMsg(getString(R.string.login_failure))
                                return
                            }
                            presenter?.loginOther(otherId, otherType, null)
                        }
                    }
                }
            }
        } else if (resultCode != 1004) {
            mShareAPI?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        fun start(context: Context, isNewTask: Boolean = false, isCanBack: Boolean = true) {
            val intent = Intent(context, LoginMainActivity::class.java)
            intent.putExtra("key_data", isCanBack)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * switchFragment compares the "verifyType" value against EMAIL.type to choose between the
         * email argument and the phone and area arguments.
         */
        enum class VerifyType(val type: String) {
            PHONE("phone"),
            EMAIL("email")
        }
    }
}
