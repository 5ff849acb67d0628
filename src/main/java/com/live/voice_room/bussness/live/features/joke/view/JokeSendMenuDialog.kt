/*
 * Popup, 150dp by 72dp, holding a single send button. showDialog places it above the tap point,
 * centered on the tap but kept within the anchor's left and right edges. Tapping send dismisses
 * the popup and then calls the listener.
 */
package com.live.voice_room.bussness.live.features.joke.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class JokeSendMenuDialog(context: Context?, private var listener: (() -> Unit)?): PopupWindow(context) {

    companion object{
        /**
         * clickX and clickY are compared with getLocationOnScreen, so they must be screen
         * coordinates. In every branch y = clickY − 30dp − 72dp, which puts the popup's bottom
         * 30dp above the tap.
         */
        fun showDialog(clickX: Float, clickY: Float, anchorView: View, context: Context?, listener: (() -> Unit) ?){
            val location = intArrayOf(0, 0)
            anchorView.getLocationOnScreen(location)
            val dialog = JokeSendMenuDialog(context, listener)
            //判断第几段
            val itemClickX = (clickX - location[0])
            // Tap within 75dp of the left edge: the popup aligns with the anchor's left edge.
            if (itemClickX < (ViewUtil.dip2px(150f))/2) {
                dialog.showAtLocation(
                    anchorView,
                    Gravity.NO_GRAVITY,
                    location[0],
                    clickY.toInt() - ViewUtil.dip2px(30f) - ViewUtil.dip2px(72f)
                )
                return
            }
            // Near the right edge, the popup's right side lines up with the anchor's. For example,
            // with the anchor at x = 0, width 1080 and 3x density, a tap at 1000 is beyond 1080 −
            // 225 = 855, so x = 1080 − 450 = 630.
            if (itemClickX > anchorView.width - ViewUtil.dip2px(150f)/2) {
                dialog.showAtLocation(
                    anchorView,
                    Gravity.NO_GRAVITY,
                    location[0] + anchorView.width - ViewUtil.dip2px(150f),
                    clickY.toInt() - ViewUtil.dip2px(30f) - ViewUtil.dip2px(72f)
                )
                return
            }
            // Otherwise the popup is centered on the tap: a tap at 500 gives x = 500 − 225 = 275.
            dialog.showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY,
                (location[0] + itemClickX - ViewUtil.dip2px(150f)/2).toInt(),
                clickY.toInt() - ViewUtil.dip2px(30f) - ViewUtil.dip2px(72f)
            )
        }
    }

    init {
        // Setup is delegated to a helper that receives the constructor's context.
        init(context)
    }

    private fun init(context: Context?){
        isOutsideTouchable = true
        width = ViewUtil.dip2px(150f)
        height = ViewUtil.dip2px(72f)
        setBackgroundDrawable(null)
        val rootView = View.inflate(context, R.layout.live_joke_send_menu_dialog, null)
        rootView.findViewById<View>(com.chunfeng.live.cavs.R.id.sendTv).setOnClickListener {
            // The popup is dismissed before the listener runs, so the listener never sees it still
            // showing.
            dismiss()
            listener?.invoke()
        }
        contentView = rootView
    }

}
