/*
 * Relays every touch event to an optional listener, then decides on each move whether the parent
 * may take over the gesture. A down event stores the touch point and claims the gesture. Each move
 * compares the distance from that point along both axes and blocks parent interception while the
 * horizontal distance is at least the vertical one. Up or cancel lifts the block.
 */
package com.live.voice_room.bussness.user.userInfo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class BannerProxyInterceptView : View {

    /**
     * Only ACTION_DOWN updates these, so moves are measured from where the finger first landed,
     * not from the previous move.
     */
    private var lastY = 0f
    private var lastX = 0f

    fun setListener(v: ((MotionEvent) -> Unit)?) { listener = v }
    /**
     * The JvmName on the setter keeps its JVM signature from clashing with the explicit
     * setListener method above.
     */
    @set:JvmName("listenerSetValue")
    var listener: ((MotionEvent) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        listener?.invoke(ev)
        when (ev.action) {
            //当手指按下的时候
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                lastX = ev.x
                // Returning true here, without calling super, makes this view the target for the
                // rest of the gesture.
                return true
            }
            //当手指移动的时候
            MotionEvent.ACTION_MOVE -> {
                val y = ev.y
                val x = ev.x
                val yDiff = abs(y - lastY)
                val xDiff = abs(x - lastX)
                // A tie counts as horizontal: moving from (100,100) to (130,110) gives xDiff 30
                // and yDiff 10, so the parent is told not to intercept.
                if (xDiff >= yDiff) {
                    //左右滑动
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    //上下滑动
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            //当手指松开或者取消时间的时候
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                //处理点击事件，任然传递给子view
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Move, up and cancel still reach the normal View dispatch after the parent flag is set.
        return super.dispatchTouchEvent(ev)
    }
}
