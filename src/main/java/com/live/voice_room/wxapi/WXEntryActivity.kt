/*
 * Receives WeChat SDK responses through the Umeng callback activity and, for payment responses
 * only, turns the error code into a PayResultEvent posted on the default EventBus; codes other
 * than 0, -1 and -2 post nothing.
 */
package com.live.voice_room.wxapi

import com.live.voice_room.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.seldalia.module_common_business.pay.PayResultEvent
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp?) {
        // The superclass sees every response, payment or not, before the payment branch runs.
        super.onResp(resp)
        // 5 = payment response; event args: pay type 2 (WeChat), result 1 success / 2 failure / 3 cancel
        if(resp != null && resp.type == 5) {
            when (resp.errCode) {
                0 -> {
                    EventBus.getDefault().post(PayResultEvent(2, 1, ""))
                }
                -1 -> {
                    // A null or empty error string falls back to the localized failure text, so
                    // subscribers always get a message.
                    EventBus.getDefault().post(PayResultEvent(2, 2, if(resp.errStr.isNullOrEmpty()) getString(R.string.pay_failure) else resp.errStr))
                }
                -2 -> {
                    EventBus.getDefault().post(PayResultEvent(2, 3, if(resp.errStr.isNullOrEmpty()) getString(R.string.pay_cancel) else resp.errStr))
                }
            }
        }
    }

}
