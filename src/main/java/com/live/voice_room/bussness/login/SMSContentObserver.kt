/*
 * Watches the SMS content provider and, on each change not reported for the raw-message URI, reads
 * the newest inbox row. Only an unread message mentioning one of the listed brand strings is used,
 * and its first four-digit run becomes the code only when its row id exceeds any seen before. One
 * delayed post then sends message 1313 with the current code to the handler's target, so several
 * changes within two seconds produce a single message.
 */
package com.live.voice_room.bussness.login

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import java.util.regex.Pattern

class SMSContentObserver(
    val mContext: Context,
    val handler: Handler
) :
    ContentObserver(handler) {
    private var code: String? = null
    private var isSend = false


    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        if (uri.toString() == "content://sms/raw") {
            return
        }
        getSMS()
    }

    /**
     * Highest inbox row id already scanned; starting at 0 lets the first matching message qualify.
     */
    private var _id = 0
    private fun getSMS() {
        val inboxUri = Uri.parse("content://sms/inbox")
        //List required columns
        val projection = arrayOf(
            "_id",
            "address",
            "person",
            "body",
            "date",
            "type",
            "read"
        )
        //Get Sms Inbox
        val cur = mContext.contentResolver.query(inboxUri, projection, null, null, "date desc")
        if (cur != null) cur.use {
            if (cur.moveToFirst()) {
                val id = cur.getString(cur.getColumnIndex("_id"))
                val address = cur.getString(cur.getColumnIndex("address"))
                val name = cur.getString(cur.getColumnIndex("person"))
                val body = cur.getString(cur.getColumnIndex("body"))
                val date = cur.getString(cur.getColumnIndex("date"))
                val type = cur.getString(cur.getColumnIndex("type"))
                val isRead = cur.getString(cur.getColumnIndex("read"))
                if (Integer.parseInt(isRead) == 1) {
                    return
                }
                if (!body.contains("V SHOW") && !body.contains("VIVA") && !body.contains("Vshow") && !body.contains(
                        "vshow"
                    )
                ) return

                // Example: with _id at 40 and a newest id of 42, _id becomes 42 and the code is
                // re-read; a later change still showing row 42 keeps the old code.
                if (_id < Integer.parseInt(id)) {
                    _id = Integer.parseInt(id)
                    val pattern = Pattern.compile("(\\d{4})")
                    val matcher = pattern.matcher(body)
                    if (matcher.find()) {
                        code = matcher.group(0)
                    }
                }
                // isSend clears only inside the delayed task, so changes in that window post
                // nothing more; the task reads code when it runs, not when posted.
                if (!isSend) {
                    isSend = true
                    handler.postDelayed(
                        {
                            handler.obtainMessage(1313, code).sendToTarget()
                            isSend = false
                        },
                        2000
                    )
                }
            }
        }
    }
}
