/*
 * Shows a bottom popup telling the user a voice or video link request is waiting, with a cancel
 * button. The companion show() sets the listener and currType before XPopup displays the popup, so
 * onCreate() can pick the wait text from currType. While shown, the popup is registered on the
 * default EventBus, and a ShowThisDialog event with isClose true closes it from elsewhere.
 * dismiss() unregisters it, whether it closes through the cancel button or an event.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.widget.TextView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveVideoLinkerWaitDialog(context: Context) : BottomPopupView(context) {

    /**
     * currType is compared with voice only; any value other than 0, such as 1 or 2, gets the video
     * wait text.
     */
    object Type {
        var voice = 0
        var video = 1
    }

    /**
     * Event posted on EventBus; only isClose == true makes dismissEvent() close this popup.
     */
    data class ShowThisDialog(var isClose: Boolean)

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_video_linker_wait
    }

    interface OnActionListener {
        fun onCancelLinker()
    }

    /**
     * Must be assigned before the cancel button is clicked, or Kotlin throws
     * UninitializedPropertyAccessException; show() assigns it.
     */
    lateinit var onActionListener: OnActionListener
    var currType = 0

    override fun onCreate() {
        super.onCreate()
        // Registration lasts until dismiss(), which is the only place that unregisters.
        EventBus.getDefault().register(this)
        if (currType == Type.voice) {
            findViewById<TextView>(R.id.waitTv).text = context.getString(R.string.wait_voice_linker)
        } else {
            findViewById<TextView>(R.id.waitTv).text = context.getString(R.string.wait_video_linker)
        }

        findViewById<HTextView>(R.id.cancelBtn).setOnClickListener {
            // The listener runs before the popup closes, so it sees the popup still showing.
            onActionListener.onCancelLinker()
            dismiss()
        }
    }

    /**
     * MAIN thread mode lets dismiss() touch views even when the event is posted from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dismissEvent(it: ShowThisDialog) {
        if (it.isClose) {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * 显示这个dialog
         */
        fun show(context: Context, type: Int, onActionListener: OnActionListener) {
            LiveVideoLinkerWaitDialog(context).apply {
                this.onActionListener = onActionListener

                currType = type

                XPopup.Builder(context)
                    .hasShadowBg(false)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
