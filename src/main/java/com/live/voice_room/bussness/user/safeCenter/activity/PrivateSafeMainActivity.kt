/*
 * Shows a menu of three bar rows for the privacy and safety area and routes each tap. Two rows
 * open a web page in H5Activity, using a link taken from Constant.H5LinkUrl. The third row opens
 * the PrivateSetting screen. initView wires all three rows to the double-click-guarded listener,
 * and onClick tells them apart by comparing the tapped view with a fresh lookup of each row.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant

class PrivateSafeMainActivity: HActivity<HMvpPresenter<*>>(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PrivateSafeMainActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_privatesafe_main
    }

    override fun initView() {
        findViewById<BarView>(R.id.bv_software_protocol).setClickNotDoubleListener (this)
        findViewById<BarView>(R.id.bv_guidelines).setClickNotDoubleListener (this)
        findViewById<BarView>(R.id.bv_private_settings).setClickNotDoubleListener (this)
    }


    override fun onClick(v: View?) {
        // The comparison is by reference, so a view that is not one of the three rows falls
        // through every branch and nothing happens.
        if (v == findViewById<BarView>(R.id.bv_software_protocol)){
            H5Activity.start(this, Constant.H5LinkUrl.softwareProtocol)
        }else if (v == findViewById<BarView>(R.id.bv_guidelines)){
            H5Activity.start(this, Constant.H5LinkUrl.userProtocol)
        }else if (v == findViewById<BarView>(R.id.bv_private_settings)){
            PrivateSetting.start(this)
        }

    }
}
