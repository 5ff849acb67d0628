package com.live.voice_room.bussness.live.features.packet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView inside a pager that reports when a touch starts and ends, so a press-and-hold on
 * an item can stop when the finger leaves.
 */
class MyRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnViewPagerTouchEvent {
        fun onTouchDown()

        fun onTouchUp()
    }

    private var onViewPagerTouchEvent: OnViewPagerTouchEvent? = null

    fun setOnViewPagerTouchEventListener(listener: OnViewPagerTouchEvent?) {
        onViewPagerTouchEvent = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> onViewPagerTouchEvent?.onTouchDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onViewPagerTouchEvent?.onTouchUp()
        }
        return super.dispatchTouchEvent(ev)
    }
}
