/*
 * Shows the certified name and a masked ID number, both passed in as intent extras by start.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R

/**
 * 认证成功
 */
class CertificationSuccessActivity : HActivity<HMvpPresenter<*>>() {
    companion object {
        fun start(context: Context, name: String?, code: String?) {
            val intent = Intent(context, CertificationSuccessActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("code", code)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId() = R.layout.user_activity_certification_success

    override fun initView() {
        // Missing extras show as empty text instead of failing.
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.tv_code).text =
            idCardFormat(intent.getStringExtra("code") ?: "")
    }


    /**
     * Keeps the first and last characters and replaces each character between them with an
     * asterisk, e.g. "123456" becomes "1****6". Codes of one or two characters come back
     * unchanged, because every index is an end.
     */
    private fun idCardFormat(code: String): String {
        if (TextUtils.isEmpty(code)) return ""
        val sb: StringBuffer = StringBuffer()
        val codeLength = code.length
        for (index in 0 until codeLength) {
            if (index == 0 || index == codeLength - 1) {
                sb.append(code[index]);
            } else {
                sb.append("*");
            }
        }
        return sb.toString();
    }
}
