package com.live.voice_room.util

import android.os.Handler
import android.os.Looper

/**
 * The resend countdown of verification codes: startTimer counts COUNT_DOWN_SECONDS seconds down
 * on the main thread, calling onTickCallBack with the seconds left (at once with the full count,
 * then every second, last with 0). Starting again restarts the count; recycle stops it.
 */
class TimerHelper(private val callback: TimerCallback) {

    interface TimerCallback {
        /** millisUntilFinished is the number of whole seconds left. */
        fun onTickCallBack(millisUntilFinished: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = 0L

    private val tick = object : Runnable {
        override fun run() {
            callback.onTickCallBack(secondsLeft)
            if (secondsLeft > 0) {
                secondsLeft--
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun startTimer() {
        handler.removeCallbacks(tick)
        secondsLeft = COUNT_DOWN_SECONDS
        tick.run()
    }

    fun recycle() {
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val COUNT_DOWN_SECONDS = 60L
    }
}
