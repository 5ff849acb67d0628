/*
 * Shows a multiplier label and a seconds countdown, ticking the remaining time down once per
 * second through an Rx interval alongside a CountTimeCircleView animation. setData either restarts
 * the countdown or hides the view. When the count reaches zero the view hides itself and calls
 * listener.timeEnd(), while hideTimeView stops without notifying. The overDuration field and the
 * single disposable are shared by these paths, and each of them disposes any running subscription
 * before it changes state.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.view.widget.CountTimeCircleView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MultipleCountTimeView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context!!, attrs, defStyleAttr) {

    /**
     * Holds the current interval subscription; it is null whenever no countdown is running.
     */
    private var disposable: Disposable? = null
    fun setListener(v: OnActionListener?) { listener = v }
    /**
     * The setter gets a different JVM name so it does not clash with the explicit setListener
     * method above.
     */
    @set:JvmName("listenerSetValue")
    var listener: OnActionListener? = null
    /**
     * Remaining seconds; zero or less means the countdown has ended, which isTimeEnd reports.
     */
    private var overDuration = 0

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.live_koi_widget_multiple, this)
    }

    fun setData(multiplier: Int, overDuration: Int) {
        // The view is hidden when overDuration is zero or negative, but both labels are still
        // refreshed; in that case the countdown stops.
        visibility = if (overDuration > 0) VISIBLE else GONE
        findViewById<TextView>(R.id.multipleTv).text = multiplier.toString() + context.getString(R.string.multiple)
        findViewById<TextView>(R.id.countTimeTv).text = overDuration.toString() + "S"
        if (overDuration > 0) {
            this.overDuration = overDuration
            startAnim()
        } else {
            hideTimeView()
        }
    }

    fun isTimeEnd(): Boolean {
        return overDuration <= 0
    }

    private fun startAnim() {
        if (overDuration <= 0) return
        findViewById<CountTimeCircleView>(R.id.circleView).startAnim(overDuration)
        // Disposing the previous subscription first stops a repeated setData from running two
        // intervals that would each decrement overDuration.
        disposable?.apply {
            dispose()
            disposable = null
        }
        // Count down one second per tick and finish once the remaining time reaches zero
        disposable = Observable.interval(1, TimeUnit.SECONDS).compose(RxUtil.scheduler<Long>()).subscribe {
            // With overDuration 3, the ticks show 2S, 1S and 0S, and the third tick calls endTime.
            overDuration--
            findViewById<TextView>(R.id.countTimeTv).text = overDuration.toString() + "S"
            if (overDuration <= 0) {
                endTime()
            }
        }
    }

    private fun endTime() {
        overDuration = 0
        disposable?.apply {
            dispose()
            disposable = null
        }
        // This natural end is the only place the listener is notified; hideTimeView stops
        // silently.
        listener?.timeEnd()
        visibility = GONE
    }

    fun hideTimeView() {
        overDuration = 0
        disposable?.apply {
            dispose()
            disposable = null
        }
        visibility = GONE
    }

    interface OnActionListener {
        fun timeEnd()
    }
}
