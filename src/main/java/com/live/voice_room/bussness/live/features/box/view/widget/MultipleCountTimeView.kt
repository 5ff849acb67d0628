/*
 * Shows a multiplier label and a seconds countdown that ticks once per second until it reaches
 * zero. setData shows the view and starts the count for a positive duration, or hides it
 * otherwise. The interval subscription and the overDuration counter are shared by startAnim,
 * endTime and hideTimeView. Only a natural run-out through endTime notifies the listener;
 * hideTimeView stops the count silently.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class MultipleCountTimeView : ConstraintLayout {

    fun setListener(v: OnActionListener?) { listener = v }
    @set:JvmName("listenerSetValue")
    var listener: OnActionListener? = null
    private var disposable: Disposable? = null
    /**
     * Seconds left in the countdown; zero or less means no count is running, as isTimeEnd reports.
     */
    private var overDuration = 0

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.live_box_widget_multiple, this)
    }

    fun setData(multiplier: Int, overDuration: Int) {
        visibility = if (overDuration <= 0) View.GONE else View.VISIBLE



        // The multiplier label is the number followed by the R.string.multiple text.
        findViewById<TextView>(R.id.multipleTv).text =
            multiplier.toString() + context.getString(R.string.multiple)
        findViewById<TextView>(R.id.countTimeTv).text = "${overDuration}S"
        // A positive duration stores the value and restarts the countdown; otherwise the countdown stops.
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
        // Starts the circle view's animation for the same duration as the text countdown.
        findViewById<CountTimeCircleView>(R.id.circleView).startAnim(overDuration)
        // Disposes any running interval first, so a repeated setData restarts the count and two
        // intervals never decrement it together.
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
        // 每秒递减剩余时间并刷新显示，归零时结束
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                // With overDuration 3, the text shows 2S, then 1S, then 0S, and the third tick
                // calls endTime.
                overDuration--
                findViewById<TextView>(R.id.countTimeTv).text = "${overDuration}S"
                if (overDuration <= 0) {
                    endTime()
                }
            }
    }

    /**
     * Zeroes the count, stops the interval, notifies the listener, then hides the view.
     */
    private fun endTime() {
        overDuration = 0
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
        listener?.timeEnd()

        visibility = View.GONE

    }

    /**
     * Stops the countdown and hides the view like endTime but never calls the listener.
     */
    fun hideTimeView() {
        overDuration = 0
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
        visibility = View.GONE

    }


    interface OnActionListener {
        fun timeEnd()
    }
}
