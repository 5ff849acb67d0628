/*
 * Acts as a global EventBus subscriber that turns a LivePremissionReqBus request into a runtime
 * permission request on the top activity. It replies with a LivePremissionResBus that carries the
 * result and the caller's reqCode. registerEventBus must run before requests are posted and skips
 * a second registration. When the top activity is not an HActivity, no reply is posted at all.
 */
package com.live.voice_room.main

import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.live.voice_room.R
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object MainDestroyEventBus {
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread because it calls into the activity and may show a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reqPermission(livePermissionReqBus: LivePremissionReqBus) {
        val topActivity = ActivityManager.getInstance().topActivity

        val topHActivity = topActivity as? HActivity<*>
        if (topHActivity != null) {
            // The request id is always 999, so callers are told apart only by the reqCode echoed
            // in the reply.
            topHActivity.requestPermission(999, livePermissionReqBus.permission,
                object : HActivity.OnRequestPermissionListener {
                    override fun onPermissionSuccess(requestId: Int) {
                        EventBus.getDefault().post(LivePremissionResBus(true, livePermissionReqBus.reqCode))
                    }

                    override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {

                        // A failure result is posted in both cases. When isProhibitPermission is
                        // false the dialog is also shown.
                        if (isProhibitPermission) {
                            EventBus.getDefault().post(LivePremissionResBus(false, livePermissionReqBus.reqCode))
                        } else {
                            EventBus.getDefault().post(LivePremissionResBus(false, livePermissionReqBus.reqCode))
                            // Button index 0 is cancel; any other index opens the app's details
                            // settings page.
                            TipsDialog.Builder()
                                .setTips(topHActivity.getString(R.string.request_permission_fail))
                                .addBtn(topHActivity.getString(R.string.cancel))
                                .addBtn(topHActivity.getString(R.string.to_setting))
                                .create(topHActivity)
                                .setOnBtnClickListener { i -> if (i != 0) AppUtil.launchAppDetailsSettings(topHActivity) }
                        }
                    }
                })
        }
    }

    /**
     * Pairs with registerEventBus; after this call, permission request events are no longer
     * handled here.
     */
    fun unRegisterEventBus() {
        EventBus.getDefault().unregister(this)
    }
}
