/*
 * Lets the user pick a login method. Every login action is gated on an agreement toggle that is
 * stored in tv_agreement's selected state. When the ShanYan OneKeyLoginManager pre-fetch reports
 * success, the two main buttons switch to one-tap login and to other-phone login. Navigation is
 * not done here but forwarded to the host activity through LoginFragmentListener. A five-second Rx
 * timer hides the "accept the agreement" hint after it is shown.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.hbzhou.open.flowcamera.util.ScreenUtils
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.login_activity_mode.*
import java.util.concurrent.TimeUnit

class LoginModeFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    /**
     * This is set only when the attached context implements the listener, and it is cleared in
     * onDestroy. Every call uses ?., so clicks quietly do nothing without a host listener.
     */
    var mListener: LoginFragmentListener? = null

    var loginType = 0

    /**
     * This becomes true only when the phone pre-fetch returns 1022. It changes the routing of
     * modeLoginTv and modeOtherLoginTv.
     */
    private var isOpenOauth = false

    /**
     * Holds the pending timer that hides agreementTipsTv, so a newer hint or onDestroy can cancel
     * it.
     */
    private var mCountdownDisposable: Disposable? = null

    /**
     * newInstance stores this before any view exists, and initView applies it through setBackView.
     */
    private var isCanBack = true


    companion object {
        fun newInstance(isCanBack: Boolean = true): LoginModeFragment {
            val fragment = LoginModeFragment()
            fragment.isCanBack = isCanBack
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.login_activity_mode

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement LoginFragmentListener, mListener stays null.
        if (context is LoginFragmentListener) mListener = context
    }

    override fun initView(views: View?) {
        layout_login_mode.setClickNotDoubleListener(this)
        modeLoginTv.setClickNotDoubleListener(this)
        modeOtherLoginTv.setOnClickListener(this)
        iv_login_close.setOnClickListener(this)
        iv_login_mode_weixin.setClickNotDoubleListener(this)
        iv_login_mode_qq.setClickNotDoubleListener(this)
        tv_agreement.setClickNotDoubleListener(this)
        tv_device_id.setClickNotDoubleListener(this)
        setBackView(isCanBack)
        // The first span covers characters 7 to 11 and opens the software protocol. The second
        // covers the last four characters and opens the user protocol; for a 20-character string
        // that is indices 16 to 19. Both offsets depend on the text of the string resource.
        var spanStr = SpannableString(getString(R.string.v_show_login_agreement))
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                H5Activity.start(mContext, Constant.H5LinkUrl.softwareProtocol)
            }

            // super is not called, so only the underline is applied and the default link color is
            // not.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                H5Activity.start(mContext, Constant.H5LinkUrl.userProtocol)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }, spanStr.length - 4, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is needed for taps on the spans to reach ClickableSpan.onClick.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = spanStr
        // The selected state doubles as "agreement accepted". It starts true and is toggled by
        // tapping tv_agreement.
        tv_agreement.isSelected = true
        tv_device_id.text = getString(
            R.string.login_device_id,
            UserUtil.getDeviceId()
        )
        // Widths are only known after layout, so the hint is positioned in the first global layout
        // pass and the listener then removes itself.
        agreementTipsTv.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Guards against the synthetic view lookup returning null once the fragment's view
                // is gone.
                if (agreementTipsTv == null) {
                    return
                }
                val params = agreementTipsTv.layoutParams as ConstraintLayout.LayoutParams
                val screenWidth = ScreenUtils.getScreenWidth(mContext)

                // This is the agreement's left gap, assuming it is centered horizontally. For
                // example, with a screen of 1080, an agreement width of 600 and a hint width of
                // 200, the gap is 240 and the margin is 240 - 100 + 11dp, which centers the hint
                // 11dp to the right of the agreement's left edge.
                val marginSpace = (screenWidth - tv_agreement.width) / 2
                val selfSpace =
                    marginSpace - agreementTipsTv.width / 2 + ViewUtil.dip2px(11f)
                params.setMargins(selfSpace, 0, 0, 0)
                agreementTipsTv.layoutParams = params
                agreementTipsTv.viewTreeObserver.removeOnGlobalLayoutListener(this)

            }

        })
            //获取当前运营商, 运营商已知时预取号
        if (!OneKeyLoginManager.getInstance().getOperatorType(getContext()).equals("Unknown_Operator")) {
            // The pre-fetch runs only when the carrier type is known. Only result code 1022 turns
            // on one-tap mode and relabels both buttons; any other code keeps the password-login
            // defaults.
            OneKeyLoginManager.getInstance().getPhoneInfo {
                    code, result ->
                LogUtil.i("ShanYan", "预取号: $code  $result");
                if(code == 1022){
                  isOpenOauth = true
                  modeLoginTv.text = getString(R.string.str_login_oauth_login)
                  modeOtherLoginTv.text = getString(R.string.str_login_other_phone_login_1)
                }

            }
        }
    }


    /**
     * This touches iv_login_close, so it can only be called once the view exists.
     */
    fun setBackView(isCanBack: Boolean) {
        this.isCanBack = isCanBack
        iv_login_close.visibility = if (isCanBack) View.VISIBLE else View.GONE
    }

    override fun lazyData() {
    }

    /**
     * Every login action checks the agreement first; if it is not accepted, the hint is shown and
     * nothing else happens. The close and device-id actions are not gated.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.modeLoginTv -> {
                if (!tv_agreement.isSelected) {
                    showAgreementView(true)
                    return
                }

                loginType = 0
                // In one-tap mode, this button uses oneClickLogin and the other button opens
                // LoginPasswordFragment with no extras. Otherwise, this button opens it with no
                // extras and the other button passes isPassword=true.
                if (isOpenOauth) {
                    mListener?.oneClickLogin()
                } else {
                    mListener?.switchFragment("LoginPasswordFragment", null)
                }
            }
            R.id.layout_login_mode -> {

            }
            R.id.iv_login_close -> {
                loginType = 0
                // A string template turns a null tag into the text "null".
                mListener?.closeFragment("$tag")
            }
            R.id.iv_login_mode_qq -> {
                if (!tv_agreement.isSelected) {
                    showAgreementView(true)
                    return
                }
                mListener?.loginOtherThird(5)
            }
            R.id.iv_login_mode_weixin -> {
                if (!tv_agreement.isSelected) {
                    showAgreementView(true)
                    return
                }
                mListener?.loginOtherThird(6)
            }

            R.id.tv_agreement -> {
                // Accepting hides the hint at once and cancels its timer.
                tv_agreement.isSelected = !tv_agreement.isSelected
                if (tv_agreement.isSelected) showAgreementView(false)
            }

            R.id.tv_device_id -> {
                Utils.setStringToClipboard(mContext, UserUtil.getDeviceId())
                ToastUtil.showMsg(getString(R.string.copied_device_id))
            }
            R.id.modeOtherLoginTv -> {
                if (!tv_agreement.isSelected) {
                    showAgreementView(true)
                    return
                }
                loginType = 0
                if (isOpenOauth) {
                    mListener?.switchFragment("LoginPasswordFragment", null)
                } else {
                    mListener?.switchFragment("LoginPasswordFragment",
                        hashMapOf("isPassword" to "true")
                    );
                }
            }
        }
    }

    /**
     * Showing the hint cancels any running timer and starts a fresh five-second one, so repeated
     * taps restart the countdown. Hiding uses INVISIBLE, which keeps the hint's layout space.
     */
    private fun showAgreementView(isShow: Boolean) {
        agreementTipsTv.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        if (isShow) {
            disposeCountdown()
            mCountdownDisposable =
                Flowable.timer(5, TimeUnit.SECONDS)
                    .compose(RxUtil.schedulerFlowable())
                    .subscribe({
                        showAgreementView(false)
                    }, {
                        it.printStackTrace()
                    })
        } else {
            disposeCountdown()
        }
    }

    private fun disposeCountdown() {
        // Null and already-disposed timers are skipped, so this can be called repeatedly.
        if (mCountdownDisposable != null && !mCountdownDisposable!!.isDisposed) mCountdownDisposable!!.dispose()
    }

    override fun onDestroy() {
        mListener = null
        super.onDestroy()
        // Disposing here stops a pending timer from touching agreementTipsTv after the fragment is
        // destroyed.
        disposeCountdown()
    }
}
