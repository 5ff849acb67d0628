/*
 * Shows the account unsubscribe screen with two actions. One opens the feedback web page in
 * H5Activity so the user can contact support. The other, the unsubscribe button, only shows
 * UnsubscribeTipDialog, and any further step is handled inside that dialog.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.user.safeCenter.dialog.UnsubscribeTipDialog

class UnsubscribeActivity : HActivity<HMvpPresenter<*>>() {

    override fun setLayoutId(): Int = R.layout.user_activity_safe_unsubscribe

    companion object {
        fun start(context: Context) {
            val intent = Intent(context,UnsubscribeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        //contactServiceTv
        findViewById<TextView>(R.id.contactServiceTv).setOnClickListener {
            // Unlike the other H5Activity.start calls in this package, this one passes a third
            // argument, false, along with the feedback link.
            H5Activity.start(this,Constant.H5LinkUrl.feedback,false)
        }

        findViewById<HTextView>(R.id.unsubscribeTv).setOnClickListener {
            UnsubscribeTipDialog.showDialog(this)
        }
    }

}
