/*
 * Displays the user_activity_certification_audit layout and closes itself when the tv_determine
 * view is tapped; it has no presenter logic and receives no data from the caller.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R

class CertificationAuditingActivity : HActivity<HMvpPresenter<*>>(){
    companion object {
        /**
         * Starts the screen with an empty intent, so nothing is passed in.
         */
        fun start(context: Context) {
            val intent = Intent(context, CertificationAuditingActivity::class.java)
            context.startActivity(intent)
        }
    }
    override fun setLayoutId(): Int {
        return R.layout.user_activity_certification_audit
    }

    override fun initView() {
        val tv_determine = findViewById<HTextView>(R.id.tv_determine)
        // Tapping only calls finish, which returns to the screen that started this one.
        tv_determine.setClickNotDoubleListener {
            finish()
        }
    }
}
