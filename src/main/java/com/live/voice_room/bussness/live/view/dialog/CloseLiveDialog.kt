/*
 * Popup offering two ways to leave the live screen: shrink to a mini window, or exit the room,
 * which the anchor sees as finishing the live. Each option calls the matching OnCloseListener
 * method and then dismisses the popup.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class CloseLiveDialog(
    context: Context?,
    private val onCloseListener: OnCloseListener
) : PopupWindow(context) {
    init {
        init(context)
    }

    private fun init(context: Context?) {
        // Outside-touchable and focusable, so a touch outside the popup closes it.
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(null)
        val view = View.inflate(context, R.layout.dialog_live_close, null)
        //小窗模式
        view.findViewById<View>(R.id.minSizeTv).setClickNotDoubleListener() {
            onCloseListener.onMiniSize()
            dismiss()
        }
        val exitTv: TextView = view.findViewById(R.id.exitTv)
        // The label is chosen from the role at creation time; either way the tap fires the same
        // onCloseLive callback.
        exitTv.text = if (LiveRoomManager.getInstance().isAnchor) context?.getString(R.string.finish_live) else context?.getString(R.string.exit_room2)
        exitTv.setClickNotDoubleListener {
            onCloseListener.onCloseLive()
            dismiss()
        }
        contentView = view
    }

    interface OnCloseListener {
        fun onMiniSize()

        fun onCloseLive()
    }
}
