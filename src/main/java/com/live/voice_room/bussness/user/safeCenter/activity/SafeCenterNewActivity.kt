/*
 * Shows the account safety screen, with rows for binding a phone number, setting or changing the
 * password, and unsubscribing. updateUI runs on every resume and reads UserUtil to decide each
 * row's text and whether the phone row is clickable at all. Because of this, changes made in the
 * phone-verification or password screens show up when the user returns. onClick routes by view id
 * to VerifyPhoneCodeActivity, ResetPasswordActivity or UnsubscribeActivity.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.BarView
import com.live.voice_room.R
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.util.UserUtil

class SafeCenterNewActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SafeCenterNewActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.user_activity_safe_center

    override fun initView() {
        // The phone row is not wired here, because updateUI adds or removes its listener depending
        // on whether a number is bound.
        findViewById<BarView>(R.id.br_modify_password).setOnClickListener(this)
        findViewById<BarView>(R.id.br_unsubscribe).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.br_bind_phone -> {
                VerifyPhoneCodeActivity.start(this, null, VerifyPhoneCodeActivity.VERIFY_SAFE_BIND_PHONE)
            }
            R.id.br_modify_password -> {
                // An existPassword of 1 means a password already exists, so the modify flow opens;
                // any other value opens the set flow, matching the label chosen in updateUI.
                if (UserUtil.existPassword == 1) {
                    ResetPasswordActivity.start(this, ResetPasswordActivity.Reset_MODIFY_PASS)
                } else {
                    ResetPasswordActivity.start(this, ResetPasswordActivity.Reset_SET_PASS)
                }
            }
            R.id.br_unsubscribe -> {
                UnsubscribeActivity.start(this)
            }
        }
    }

    private fun updateUI() {
        //phone number
        val phone = UserUtil.phoneNumber
        if (!TextUtils.isEmpty(phone) && phone != "-1") {
            findViewById<BarView>(R.id.br_bind_phone).setRightText("\u200E+" + UserUtil.ISO + phone + "    ")
            findViewById<BarView>(R.id.br_bind_phone).setRightImg(false)
            // Clearing the listener makes a bound number read-only, and the else branch restores
            // it so that an unbound user can start binding.
            findViewById<BarView>(R.id.br_bind_phone).setOnClickListener(null)
            findViewById<BarView>(R.id.br_bind_phone).setRightTextPadding(10)
        } else {
            findViewById<BarView>(R.id.br_bind_phone).setRightText(getString(R.string.unbound))
            findViewById<BarView>(R.id.br_bind_phone).setRightImg(true)
            findViewById<BarView>(R.id.br_bind_phone).setOnClickListener(this)
            findViewById<BarView>(R.id.br_bind_phone).setRightTextPadding(0)
        }

        if (UserUtil.existPassword == 1) {
            findViewById<BarView>(R.id.br_modify_password).setLeftText(getString(R.string.modify_password))
        } else {
            findViewById<BarView>(R.id.br_modify_password).setLeftText(getString(R.string.set_password))
        }
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }
}
