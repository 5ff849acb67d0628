/*
 * Counts taps on a view inside a fixed 300 ms window that opens on the first tap, then reports a
 * single or double tap through the callback. All tap handling and the delayed task run on the main
 * looper.
 */
package com.live.voice_room.bussness.live.util.listener

import android.os.Handler
import android.os.Looper
import android.view.View
import com.live.voice_room.bussness.live.manager.LiveSwitchManager

/**
 * 300 毫秒内的双击才有效
 */
class DoubleClickListener(clickCallBack: DoubleClickCallBack?) : View.OnClickListener {
    private var clickCount = 0
    private val timeout = 300L
    private var isFirst = true
    private var clickCallBack: DoubleClickCallBack? = null
    private var handler: Handler? = null

    init {
        this.clickCallBack = clickCallBack
        handler = Handler(Looper.getMainLooper())
    }

    override fun onClick(v: View?) {
        clickCount++
        if (!isFirst) return
        isFirst = false
        // Three or more taps in the window fire neither callback, and nothing fires while
        // LiveSwitchManager reports scrolling. In every case the count and flag reset so the next
        // tap opens a new window.
        handler?.postDelayed({
            if (!LiveSwitchManager.instance.isScrolling) {
                if (clickCount == 1) {
                    clickCallBack?.oneClick()
                } else if (clickCount == 2) {
                    clickCallBack?.doubleClick()
                }
            }
            clickCount = 0
            isFirst = true
            handler?.removeCallbacksAndMessages(null)
        }, timeout)
    }

    interface DoubleClickCallBack {
        // 单击事件回调
        fun oneClick()

        // 双击事件回调
        fun doubleClick()
    }
}
