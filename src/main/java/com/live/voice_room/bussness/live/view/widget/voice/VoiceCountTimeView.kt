/*
 * Plays a countdown from timeTotal (3) to zero, then reports the end. startAnim shows the view,
 * plays a one-second scale pulse of the current number and asks DelayTimeUtil to run itself again
 * after 1000 ms with timeTotal one lower. At zero it calls animEnd and hides the view. timeTotal
 * is never reset, so a second startAnim after the end calls animEnd at once.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.DelayTimeUtil
import com.privador.library.widget.shape.widget.HFrameLayout
import com.live.voice_room.R

/**
 *  @desc  说明:开始倒计时
 */
class VoiceCountTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :ConstraintLayout(context, attrs, defStyleAttr){
    fun getOnActionListener(): OnActionListener = onActionListener
    fun setOnActionListener(v: OnActionListener) { onActionListener = v }
    /**
     * The JvmName renames keep the property's accessors from clashing with the explicit getter and
     * setter above.
     */
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    lateinit var onActionListener:OnActionListener
    private var mDelayTimeUtil: DelayTimeUtil? = null
    /**
     * These are the seconds remaining. Each tick decrements the value, and at zero or below the
     * countdown ends.
     */
    private var timeTotal = 3

    interface  OnActionListener{
        fun animEnd()
    }

    init {
        init()
    }

    private fun init(){
        inflate(context, R.layout.widget_live_voice_start_count_time_view,this)
        mDelayTimeUtil = DelayTimeUtil()
    }

    fun startAnim(){
        // Trace: 3 is shown, then 2 a second later, then 1, and after the third second animEnd
        // fires and the view goes GONE.
        if(timeTotal<=0){
            onActionListener.animEnd()
            visibility = GONE
            return
        }
        visibility = View.VISIBLE
        startNumAnim(timeTotal)

        mDelayTimeUtil?.delayTime(1000){
            timeTotal--
            startAnim()
        }
    }

    private fun startNumAnim(currNum:Int){
        findViewById<TextView>(R.id.countTimeTv).text = currNum.toString()
        // The number drops from 3x to normal size, pulses up to 1.5x and settles at 1x. The
        // keyframes are spread across the set's 1000 ms, matching the tick delay.
        val tvScaleX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.countTimeTv), "scaleX", 3f,2f,1.0f,1.2f,1.5f,1.2f,1f)
        val tvScaleY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.countTimeTv), "scaleY", 3f,2f,1.0f,1.2f,1.5f,1.2f,1f)
        // The background swings over a smaller range, 1.4x to 1.2x, than the digit.
        val bgScaleX = ObjectAnimator.ofFloat(findViewById<HFrameLayout>(R.id.numBgView), "scaleX", 1.4f,1.2f,1f,1.1f,1.2f,1.1f,1f)
        val bgScaleY = ObjectAnimator.ofFloat(findViewById<HFrameLayout>(R.id.numBgView), "scaleY", 1.4f,1.2f,1.0f,1.1f,1.2f,1.1f,1f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 1000
        animatorSet.playTogether(tvScaleX,tvScaleY,bgScaleX,bgScaleY)
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The DelayTimeUtil timer is disposed when the view leaves the window.
        mDelayTimeUtil?.disposedTime()
    }
}
