/*
 * Shows a voice-room linking tip that cannot be closed by touching outside, dragging or pressing
 * back, so its single button is the only way out. That button dismisses the popup and enters the
 * live activity for the room stored in LiveRoomManager.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context

import com.privador.library.widget.shape.widget.HButton
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * 语音房连麦提示
 */
class VoiceLianmaiTipDialog(context: Context) : CenterPopupView(context) {

    companion object {
        fun show(context: Context) {
            val dialog = VoiceLianmaiTipDialog(context)
            XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .enableDrag(false)
                .dismissOnBackPressed(false)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lianmai_to_live
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<HButton>(R.id.backBtn).setOnClickListener {
            dismiss()

            // The room id and room info are read when the button is tapped, so they reflect the
            // room manager's state at that moment.
            LiveStartHelperNew.enterLiveActivity(
                context, LiveStartConfigBuilder().apply {
                    roomId = LiveRoomManager.getInstance().roomId
                    roomInfo = LiveRoomManager.getInstance().roomInfo
                }
            )
        }
    }
}
