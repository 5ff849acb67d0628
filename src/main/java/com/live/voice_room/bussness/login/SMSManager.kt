/*
 * Asks the hosting activity for SMS read and receive permissions on construction, and only if they
 * are granted registers an SMSReceiver on that activity for incoming-SMS broadcasts. Callers
 * should call unregisterReceiver when finished.
 */
package com.live.voice_room.bussness.login

import android.Manifest
import android.content.IntentFilter

import com.privador.library.ui.base.HActivity

/**
 * 短信验证码广播
 */
class SMSManager(val context: HActivity<*>) {
    /**
     * Stays null unless permission succeeds, which makes unregisterReceiver do nothing in that
     * case.
     */
    private var receiver: SMSReceiver? = null

    init {
        context.requestPermission(
            1111,
            arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS),
            object : HActivity.OnRequestPermissionListener {
                override fun onPermissionFailure(
                    requestId: Int,
                    isProhibitPermission: Boolean
                ) {
                    // Request code 1111 ties these callbacks to this request; on denial no
                    // receiver is registered.
                    when (requestId) {
                        1111 -> {
                        }
                    }
                }

                override fun onPermissionSuccess(requestId: Int) {
                    when (requestId) {
                        1111 -> registerReceiver()
                    }
                }
            })

    }

    private fun registerReceiver() {
        receiver = SMSReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED")
        context.registerReceiver(receiver, intentFilter)
    }

    fun unregisterReceiver() {
        receiver?.let { context.unregisterReceiver(it) }
    }
}
