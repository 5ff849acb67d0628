/*
 * Shows the room announcement as a popup the full width of the screen, placed below a given anchor
 * view. onCreate() reads the announcement from LiveRoomManager's roomInfo when the popup is
 * created. If the text is null or empty, it shows the empty-state text instead of the scroll view.
 * The text is read once, so later changes to roomInfo do not reach a popup that is already open.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.PositionPopupView
import com.lxj.xpopup.enums.PopupAnimation

/**
 * 语聊房公告类
 */
class LiveVoiceAnnouncementDialog(context: Context) : PositionPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_announcement
    }

    override fun getPopupWidth(): Int {
        return ViewUtil.getScreenWidth()
    }

    override fun onCreate() {
        super.onCreate()

        val title = LiveRoomManager.instance.roomInfo?.announcement

        // A null roomInfo also gives a null title here, so the empty state covers both a missing
        // room and a blank announcement.
        if (title.isNullOrEmpty()) {
            findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            findViewById<TextView>(R.id.emptyTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.valueTv).text = LiveRoomManager.instance.roomInfo?.announcement
            findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
        }
    }

    companion object {
        /**
         * 展示这个dialog
         */
        fun showDialog(context: Context, view: View) {
            LiveVoiceAnnouncementDialog(context).apply {
                XPopup.Builder(context)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .isCenterHorizontal(true)
                    .offsetY(view.bottom + view.height)
                    .asCustom(this)
                    .show()
            }
        }
    }
}
