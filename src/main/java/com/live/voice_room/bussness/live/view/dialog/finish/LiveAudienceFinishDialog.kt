/*
 * Full-screen popup shown to a viewer when the stream has ended. On creation it wires the back
 * button to destroy the live engine and close LiveNewActivity, then posts a
 * LiveVideoLinkerWaitDialog.ShowThisDialog(true) event on the default EventBus.
 */
package com.live.voice_room.bussness.live.view.dialog.finish

import android.content.Context

import com.privador.library.ActivityManager
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveVideoLinkerWaitDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

import org.greenrobot.eventbus.EventBus

/**
 *    desc   :观众直播结束弹框
 */
class LiveAudienceFinishDialog(context: Context) : FullScreenPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.widget_live_video_finish
    }

    /*****************************************生命周期方法***************************************/
    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.backTv).setOnClickListener {
            LiveEngine.getInstance().onDestroy()
            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
        }
        showFinish()
    }

    /*****************************************初始化组件***************************************/
    /**显示关播界面*/
    private fun showFinish() {
        // The event is posted once per creation; subscribers to ShowThisDialog decide what the
        // true value triggers.
        EventBus.getDefault().post(LiveVideoLinkerWaitDialog.ShowThisDialog(true))
    }

    companion object {
        fun showDialog(context: Context) {
            // Calls that NotClickDoubleUtil reports as a fast double click return without creating
            // a popup, so rapid repeated triggers do not stack two finish screens.
            if (NotClickDoubleUtil.isFastDoubleClick()) {
                return
            }
            LiveAudienceFinishDialog(context).run {
                // Back press and outside taps cannot dismiss it.
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
