/*
 * Shows why a certification attempt failed and offers a button that returns the user to the editor
 * screen to try again.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R

/**
 * 认证失败
 */
class CertificationFailActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * A null errorInfo is stored as an empty string, and initView treats an empty value as no
         * message, so the layout's default text stays.
         */
        fun start(context: Context, errorInfo: String? = "") {
            context.startActivity(Intent(context, CertificationFailActivity::class.java)
                .putExtra("errorInfo", errorInfo ?: ""))
        }
    }

    override fun setLayoutId() = R.layout.user_activity_certification_fail

    override fun initView() {
        val errorInfo = intent.getStringExtra("errorInfo")
        if (errorInfo?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.errorInfoTv).text = errorInfo
        }
        findViewById<HTextView>(R.id.tv_re_commit).setClickNotDoubleListener {
            // Opens the editor only if ActivityManager has no live instance of it, so no second
            // editor is stacked; this screen finishes in both cases.
            if (!ActivityManager.getInstance().isExistActivity(CertificationEditorActivity::class.java)) {
                CertificationEditorActivity.start(this)
            }
            finish()
        }
    }
}
