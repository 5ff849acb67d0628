/*
 * Handles incoming-SMS broadcasts by rebuilding each message from its PDUs, taking the first
 * four-digit run from the body and posting it as an SMSEvent on the default EventBus. A message
 * without such a run, or without one of the listed brand strings, ends handling of the broadcast.
 */
package com.live.voice_room.bussness.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.text.TextUtils

import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

/**
 * 接收短信验证码
 */
class SMSReceiver : BroadcastReceiver() {

    /**
     * Event payload carrying the extracted code to EventBus subscribers.
     */
    class SMSEvent(var sms: String)


    override fun onReceive(context: Context?, intent: Intent?) {
        val bundle = intent?.extras ?: return
        val pdus = bundle.get("pdus") as Array<*>? ?: return
        if (pdus.isEmpty()) return
        val format = intent.getStringExtra("format")
        val smsMessages = arrayOfNulls<SmsMessage>(pdus.size)
        for (index in pdus.indices) {
            smsMessages[index] = SmsMessage.createFromPdu(pdus[index] as ByteArray?, format)
        }
        for (index in pdus.indices) {
            val address = smsMessages[index]!!.displayOriginatingAddress
            val body = smsMessages[index]!!.displayMessageBody
            val verificationCode = getVerificationCode(body)
            // This returns rather than skipping ahead, so one non-matching part stops all later
            // parts in the same broadcast.
            if (TextUtils.isEmpty(verificationCode)) return
            if (!body.contains("V SHOW") && !body.contains("VIVA") && !body.contains("Vshow")) return
            val bus = EventBus.getDefault()
            bus.post(verificationCode?.let { SMSEvent(it) })
        }

    }

    /**
     * 截取短信中的验证码
     * @param content
     * @return 验证码
     */
    private fun getVerificationCode(content: String): String? {
        var vertificationCode: String? = null
        // Matches four consecutive digits anywhere; for "code 123456" find() yields "1234".
        val pattern = Pattern.compile("(\\d{4})")
        val matcher = pattern.matcher(content)
        if (matcher.find()) vertificationCode = matcher.group(0)
        return vertificationCode
    }
}
