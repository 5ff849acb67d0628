/*
 * Screen that shows a fixed layout and does no setup in initView. Other code opens it through the
 * companion startActivity, and it returns false from isFontIconDark.
 */
package com.live.voice_room.bussness.user.nobleCenter.activity

import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R

class NobleHelpNewActivity : HActivity<HMvpPresenter<*>>() {
    companion object {
        /**
         * Starts the screen with the given context and passes no extras.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, NobleHelpNewActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.user_activity_noble_help

    override fun initView() {

    }

    override fun isFontIconDark(): Boolean=false
}
