/*
 * A RecyclerView for the public screen that decides, on every touch event, whether its parent may
 * intercept the gesture. On ACTION_DOWN it records the start point and blocks interception, except
 * in guild rooms. On each ACTION_MOVE it blocks the parent for mostly vertical drags, and for
 * horizontal drags only while the list can still scroll that way. ACTION_UP and ACTION_CANCEL hand
 * control back to the parent.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kotlin.math.abs

class LivePublicScreenRvView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var startX = 0
    private var startY = 0
    private var isCanScroll = false
    private var isFirst:Boolean = true

    private var TAG = "LivePublicScreenRvView"
    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x.toInt()
                startY = e.y.toInt()
                isFirst = true
                isCanScroll = false
                // In guild rooms the parent keeps the right to intercept from the down event
                // onward.
                if (!LiveRoomManager.instance.isGuildRoom){
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = e.x.toInt()
                val endY = e.y.toInt()
                // Distances are measured from the down point, not the last move, so the branch
                // depends on the total drag; when disX equals disY the vertical branch applies.
                val disX = abs(endX - startX)
                val disY = abs(endY - startY)
                if (disX > disY) {
                    // Example: the finger moves from x=100 to x=60, so canScrollHorizontally(40)
                    // is asked whether the list can scroll toward its right end. The parent is
                    // blocked only if it can; otherwise the parent may take the swipe.
                    parent.requestDisallowInterceptTouchEvent(canScrollHorizontally(startX - endX))
                }else{
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_UP -> {
                // Releasing here means the next gesture starts with the parent free to intercept.
                parent.requestDisallowInterceptTouchEvent(false)
            }
            // The parent is released, and the cancel is passed on to RecyclerView's own dispatch.
            MotionEvent.ACTION_CANCEL ->{
                parent.requestDisallowInterceptTouchEvent(false)
                return super.dispatchTouchEvent(e)
            }
        }
        return super.dispatchTouchEvent(e)
    }


}
