/*
 * Handles a tap on a push notification. It finds the notification JSON in the intent's data URI or
 * its JMessageExtra extra, logs its fields and passes the n_extras string to
 * JPushMsgManager.onClickNotifyMsg, which restarts the app at SplashActivity. The activity
 * finishes itself once the click has been handled.
 */
package com.live.voice_room.bussness.jpush

import android.text.TextUtils
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import org.json.JSONException
import org.json.JSONObject

class JPushOpenClickActivity : HActivity<HMvpPresenter<*>>() {
    companion object{
        private const val KEY_MSGID = "msg_id"
        private const val KEY_WHICH_PUSH_SDK = "rom_type"
        private const val KEY_TITLE = "n_title"
        private const val KEY_CONTENT = "n_content"
        private const val KEY_EXTRAS ="n_extras"
        private const val KEY_MSG_EXTRA = "JMessageExtra"


    }
    override fun setLayoutId() = 0

    override fun initView() {
        handleOpenClick()
    }
    private fun handleOpenClick() {
        LogUtil.jpush("用户点击打开了通知")

        //通知内容可能在data中，也可能在extras中
        var content: String? = null
        // The data URI takes priority; extras are read only when it is absent or empty.
        if (intent.data != null) {
            content = intent.data.toString()
        }
        val extras = intent.extras
        if (TextUtils.isEmpty(content) && extras != null) {
            content = extras.getString(KEY_MSG_EXTRA)
        }
        // With nothing to parse, the activity closes without calling JPushMsgManager.
        if (TextUtils.isEmpty(content)) {
            finish()
            return
        }
        var jsonObject: JSONObject
        var msgId: String
        var title: String
        var msgContent: String
        var msgExtras: String
        var platform: Byte
        try {
            jsonObject = JSONObject(content)
            msgId =
                jsonObject.optString(KEY_MSGID)
            // The platform value is read only for the log line and is narrowed to a Byte.
            platform =
                jsonObject.optInt(KEY_WHICH_PUSH_SDK)
                    .toByte()
            title =
                jsonObject.optString(KEY_TITLE)
            msgContent =
                jsonObject.optString(KEY_CONTENT)
            // optString returns an empty string for a missing key, so onClickNotifyMsg then finds
            // no linkUrl and only starts SplashActivity.
            msgExtras =
                jsonObject.optString(KEY_EXTRAS)
            LogUtil.jpush("jPushMsgInfo-----msgId：" + msgId + " ,title：" + title + " ,content：" + msgContent + " ,extras：" + msgExtras + " ,platform：" + platform.toInt())
            JPushMsgManager.onClickNotifyMsg(this, msgExtras)
        } catch (e: JSONException) {
            LogUtil.jpush("parse notification error")
        }
        // Reached both after a successful hand-off and after a JSONException.
        finish()
    }
}
