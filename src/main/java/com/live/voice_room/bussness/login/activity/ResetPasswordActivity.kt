/*
 * Shows a form for choosing a new password and sends it to the server in one of six modes, picked
 * by the "resetType" extra that a companion start() call puts on the intent. initView reads the
 * extras, adjusts the title and which fields show for the mode, and wires the watchers and click
 * listeners. The confirm button stays disabled until updateConfirmBtnEnabled passes. Tapping it
 * checks that the two new entries match, then routes to one of three request methods. On success a
 * tips dialog decides whether to finish with a result, open the safety center, or just close.
 */
package com.live.voice_room.bussness.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.dialog.ResetPasswordTipsDialog
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity
import com.live.voice_room.bussness.user.safeCenter.data.SafeCenterApi
import com.live.voice_room.common.listener.OnClickConfirmListener
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.login_activity_reset_password.*

class ResetPasswordActivity : HActivity<HMvpPresenter<*>>() {
	override fun setLayoutId(): Int {
		return R.layout.login_activity_reset_password
	}


	// Mode of the screen, one of the six companion constants. It defaults to the plain
	// forgot-password flow (110) when the extra is missing, and drives layout, request routing,
	// success handling and back behaviour.
	var resetType: Int = Reset_FORGET_PASS
	override fun initView() {
		// Each extra that a start() overload did not set stays null; the OAUTH modes later rely on
		// phone and verifySign being present.
		val intent: Intent? = intent
		if (intent != null) {
			phone = intent.getStringExtra("phone")
			code = intent.getStringExtra("code")
			isoNum = intent.getStringExtra("isoNum")
			verifySign = intent.getStringExtra("verifySign")
			resetType = intent.getIntExtra("resetType", Reset_FORGET_PASS)
		}
		when (resetType) {
			Reset_FORGET_PASS, Reset_FORGET_PASS_OAUTH -> {
				// Waits for the first layout pass before changing the title's top margin to 33dp,
				// then unregisters itself so the margin is applied only once.
				resetTitleTv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
					override fun onGlobalLayout() {
						val params = resetTitleTv.layoutParams as ConstraintLayout.LayoutParams
						params.setMargins(0, ViewUtil.dip2px(33F), 0, 0)
						resetTitleTv.layoutParams = params
						resetTitleTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
					}
				})
			}
			Reset_SET_PASS -> {
				resetTitleTv.text = getString(R.string.set_password)
			}
			// Only this mode reveals the old-password row, which also makes
			// updateConfirmBtnEnabled start checking the old field.
			Reset_MODIFY_PASS -> {
				pwdOldLL.visibility = View.VISIBLE
				forgetPwdTv.visibility = View.VISIBLE
				resetTitleTv.text = getString(R.string.modify_password)
			}
		}

		et_input_pwd_old.addTextChangedListener(passwordOldWatcher)
		et_input_pwd.addTextChangedListener(passwordWatcher)
		et_input_pwd_confirm.addTextChangedListener(passwordConfirmWatcher)
		et_input_pwd_old.setTypeFaceDINExpBold(assets)
		et_input_pwd.setTypeFaceDINExpBold(assets)
		et_input_pwd_confirm.setTypeFaceDINExpBold(assets)

		//忘记密码
		forgetPwdTv.setOnClickListener {
			// Restarts verification with the logged-in user's own number rather than the phone
			// extra.
			VerifyLoadingActivity.start(this@ResetPasswordActivity, UserUtil.phoneNumber, VerifyPhoneCodeActivity.VERIFY_SAFE_MODIFY_PASS)
		}

		//显示密码
		iv_pwd_old_eye.setOnClickListener {
			iv_pwd_old_eye.isSelected = !iv_pwd_old_eye.isSelected

			if (iv_pwd_old_eye.isSelected) {
				// Switching inputType resets the caret and the typeface, so the caret is moved
				// back to the end and the bold font is applied again below.
				et_input_pwd_old.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd_old.text!!.isNotEmpty()) {
					et_input_pwd_old.setSelection(et_input_pwd_old.text!!.length)
				}
			} else {
				et_input_pwd_old.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd_old.text!!.isNotEmpty()) {
					et_input_pwd_old.setSelection(et_input_pwd_old.text!!.length)
				}
			}
			et_input_pwd_old.setTypeFaceDINExpBold(assets)
		}

		iv_pwd_eye.setOnClickListener {
			iv_pwd_eye.isSelected = !iv_pwd_eye.isSelected

			if (iv_pwd_eye.isSelected) {
				et_input_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd.text!!.isNotEmpty()) {
					et_input_pwd.setSelection(et_input_pwd.text!!.length)
				}
			} else {
				et_input_pwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd.text!!.isNotEmpty()) {
					et_input_pwd.setSelection(et_input_pwd.text!!.length)
				}
			}
			et_input_pwd.setTypeFaceDINExpBold(assets)
		}

		iv_pwd_confirm_eye.setOnClickListener {
			iv_pwd_confirm_eye.isSelected = !iv_pwd_confirm_eye.isSelected

			if (iv_pwd_confirm_eye.isSelected) {
				et_input_pwd_confirm.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd_confirm.text!!.isNotEmpty()) {
					et_input_pwd_confirm.setSelection(et_input_pwd_confirm.text!!.length)
				}
			} else {
				et_input_pwd_confirm.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
				if (et_input_pwd_confirm.text!!.isNotEmpty()) {
					et_input_pwd_confirm.setSelection(et_input_pwd_confirm.text!!.length)
				}
			}
			et_input_pwd_confirm.setTypeFaceDINExpBold(assets)
		}

		// A double-tap guard wraps this handler, so a quick second tap does not send a second
		// request.
		confirmTv.setClickNotDoubleListener {
			if (et_input_pwd.text.toString() != et_input_pwd_confirm.text.toString()) {
				ToastUtil.showMsg(getString(R.string.two_password_error))
				return@setClickNotDoubleListener
			}
			// The two SAFE_FORGET and FORGET modes that carry a verification code go through the
			// phone/isoNum/code request. MODIFY sends flag 2 and SET sends flag 1 with the old and
			// new passwords. Both OAUTH modes use the signed forgetPassword call.
			when (resetType) {
				Reset_FORGET_PASS, Reset_SAFE_FORGET_PASS -> {
					updatePassword(et_input_pwd.text.toString())
				}
				Reset_MODIFY_PASS -> {
					updatePassword(et_input_pwd_old.text.toString(), et_input_pwd.text.toString(), 2)
				}
				Reset_SET_PASS -> {
					updatePassword(et_input_pwd_old.text.toString(), et_input_pwd.text.toString(), 1)
				}
				Reset_SAFE_FORGET_PASS_OAUTH, Reset_FORGET_PASS_OAUTH -> {
					// The !! assertions need the overload that puts "phone" and "verifySign" on
					// the intent. Launching an OAUTH mode any other way throws here.
					forgetPassword(phone!!, et_input_pwd.text.toString(), verifySign!!)
				}
			}
		}

		titleBar.setOnClickLeftListener { _, isBack ->
			//点击返回的操作,
			onBackPressed()
		}
	}

	// Filled only from intent extras in initView; null when the caller's start() overload did not
	// pass them.
	private var phone: String? = null
	private var isoNum: String? = null
	private var verifySign: String? = null
	private var code: String? = null

	/**
	 * 修改密码
	 *
	 */
	private fun updatePassword(password: String) {
		// Resets by the verified phone number and SMS code instead of the old password.
		SafeCenterApi.getInstance().updatePwd(phone, isoNum, code, password)
				.`as`(RxUtil.bindLifecycle(this))
				.subscribe(object : HttpObserver<Any>() {
					override fun onError(e: HttpErrorException) {
						// Errors with code 1 are shown to the user by nothing here; every other
						// failure toasts its message.
						if (e.code != 1) {
							ToastUtil.showMsg(e.message)
						}
					}

					override fun onSuccess(t: Any?) {
						ResetPasswordTipsDialog.showDialog(this@ResetPasswordActivity, object : OnClickConfirmListener {
							override fun onConfirm(obj: Array<Any?>) {
								// In the safety-center flow the safety screen is opened and this
								// activity stays open. Otherwise the caller receives RESULT_OK
								// with "closeAty" = true and this screen finishes.
								if (resetType == Reset_SAFE_FORGET_PASS) {
									SafeCenterNewActivity.start(this@ResetPasswordActivity)
									return
								}
								val intent = Intent()
								intent.putExtra("closeAty", true)
								setResult(RESULT_OK, intent)
								finish()
							}
						})
					}
				})
	}

	// Password reset for the OAUTH modes, authorised by the verification signature rather than a
	// code.
	private fun forgetPassword(phone: String, password: String, sign: String) {
		LoginApi.getInstance().forgetPassword(phone, password, sign)
				.`as`(RxUtil.bindLifecycle(this))
				.subscribe(object : HttpObserver<Any>(HttpObserver.Builder("")) {
					override fun onError(e: HttpErrorException) {
						if (e.code != 1) {
							ToastUtil.showMsg(e.message)
						}
					}

					override fun onSuccess(t: Any?) {
						ResetPasswordTipsDialog.showDialog(this@ResetPasswordActivity, object : OnClickConfirmListener {
							override fun onConfirm(obj: Array<Any?>) {
								// Mirrors updatePassword's success path, with the SAFE OAUTH mode
								// opening the safety center instead of returning a result.
								if (resetType == Reset_SAFE_FORGET_PASS_OAUTH) {
									SafeCenterNewActivity.start(this@ResetPasswordActivity)
									return
								}
								val intent = Intent()
								intent.putExtra("closeAty", true)
								setResult(RESULT_OK, intent)
								finish()
							}
						})
					}
				})
	}

	/**
	 * 修改密码
	 *
	 */
	private fun updatePassword(oldPwd: String, newPwd: String, resetType: Int) {
		// The parameter named resetType shadows the field and carries only the 1 or 2 flag, sent
		// as a string.
		SafeCenterApi.getInstance().updatePwd(oldPwd, newPwd, resetType.toString())
				.`as`(RxUtil.bindLifecycle(this))
				.subscribe(object : HttpObserver<Any>() {
					override fun onError(e: HttpErrorException) {
						if (e.code != 1) {
							ToastUtil.showMsg(e.message)
						}
					}

					override fun onSuccess(t: Any?) {
						// Marks locally that the account now has a password, before the dialog is
						// shown.
						UserUtil.existPassword = 1
						ResetPasswordTipsDialog.showDialog(this@ResetPasswordActivity, object : OnClickConfirmListener {
							override fun onConfirm(obj: Array<Any?>) {
								finish()
							}
						})
					}
				})
	}

	private val passwordOldWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
		}

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		}

		override fun afterTextChanged(s: Editable?) {
			// An empty field always disables confirm at once. A non-empty one defers to the length
			// check across all the fields.
			if (s == null || s.isEmpty()) {
				iv_pwd_old_eye.visibility = View.GONE
				pwdOldEditHintTv.visibility = View.VISIBLE
				confirmTv.isEnabled = false
			} else {
				iv_pwd_old_eye.visibility = View.VISIBLE
				pwdOldEditHintTv.visibility = View.GONE
				confirmTv.isEnabled = updateConfirmBtnEnabled()
			}
		}

	}
	private val passwordWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
		}

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		}

		override fun afterTextChanged(s: Editable?) {
			if (s == null || s.isEmpty()) {
				iv_pwd_eye.visibility = View.GONE
				pwdEditHintTv.visibility = View.VISIBLE
				confirmTv.isEnabled = false
			} else {
				iv_pwd_eye.visibility = View.VISIBLE
				pwdEditHintTv.visibility = View.GONE
				confirmTv.isEnabled = updateConfirmBtnEnabled()
			}
		}

	}
	private val passwordConfirmWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
		}

		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
		}

		override fun afterTextChanged(s: Editable?) {
			if (s == null || s.isEmpty()) {
				iv_pwd_confirm_eye.visibility = View.GONE
				pwdConfirmEditHintTv.visibility = View.VISIBLE
				confirmTv.isEnabled = false
			} else {
				iv_pwd_confirm_eye.visibility = View.VISIBLE
				pwdConfirmEditHintTv.visibility = View.GONE
				confirmTv.isEnabled = updateConfirmBtnEnabled()
			}
		}

	}

	// Returns true only when every required field holds at least 6 characters. For example, new
	// "abc123" (6) with confirm "abc12" (5) gives false. The old field counts only while its row
	// is visible.
	private fun updateConfirmBtnEnabled(): Boolean {
		if (pwdOldLL.visibility == View.VISIBLE) {
			if (et_input_pwd_old.text.toString().length < 6) {
				return false
			}
		}
		if (et_input_pwd.text.toString().length < 6) {
			return false
		}
		if (et_input_pwd_confirm.text.toString().length < 6) {
			return false
		}
		return true
	}

	// Every mode except FORGET_PASS_OAUTH reports RESULT_OK on back, without the "closeAty" extra.
	override fun onBackPressed() {
		if (resetType != Reset_FORGET_PASS_OAUTH) {
			setResult(RESULT_OK)
		}
		super.onBackPressed()
	}

	// Mode values passed through the "resetType" extra and compared in initView, the success
	// handlers and onBackPressed.
	companion object {
		//ResetPasswordActivity
		const val Reset_FORGET_PASS_OAUTH = 150
		const val Reset_SAFE_FORGET_PASS_OAUTH = 160
		const val Reset_FORGET_PASS = 110
		const val Reset_SAFE_FORGET_PASS = 140
		const val Reset_SET_PASS = 120
		const val Reset_MODIFY_PASS = 130


		/**
		 * Launch for code-verified modes. It passes phone, SMS code and country code and expects a
		 * result.
		 */
		fun start(context: Activity, phone: String, code: String, isoNum: String, resetType: Int, requestCode: Int) {
			val intent = Intent(context, ResetPasswordActivity::class.java).apply {
				putExtra("phone", phone)
				putExtra("code", code)
				putExtra("isoNum", isoNum)
				putExtra("resetType", resetType)
			}
			context.startActivityForResult(intent, requestCode)
		}

		/**
		 * Launch without phone or code extras and without a result, suited to the SET and MODIFY
		 * modes that rely on the logged-in session.
		 */
		fun start(context: Context, resetType: Int) {
			val intent = Intent(context, ResetPasswordActivity::class.java).apply {
				putExtra("resetType", resetType)
			}
			context.startActivity(intent)
		}

		/**
		 * Launch for the OAUTH modes. It supplies the phone and signature that forgetPassword
		 * asserts non-null, with request code 0 by default.
		 */
		fun start(context: Activity, phone: String, verifySign: String, resetType: Int, requestCode: Int = 0) {
			val intent = Intent(context, ResetPasswordActivity::class.java).apply {
				putExtra("phone", phone)
				putExtra("verifySign", verifySign)
				putExtra("resetType", resetType)
			}
			context.startActivityForResult(intent, requestCode)
		}
	}

}
