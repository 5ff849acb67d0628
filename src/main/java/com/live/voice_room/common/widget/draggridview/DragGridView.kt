package com.live.voice_room.common.widget.draggridview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.GridView

/**
 * The profile photo grid: it shows all its rows (it sits in a scroll view), and a long press on
 * a photo picks it up so it can be dragged onto another photo's place (DragAdapter.move). The
 * drag follows the finger only between the bottom of the min view and the top of the max view.
 */
class DragGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.gridViewStyle
) : GridView(context, attrs, defStyleAttr) {

    private var minYView: View? = null
    private var maxYView: View? = null
    private var dragPosition = AdapterView.INVALID_POSITION

    init {
        setOnItemLongClickListener { _, _, position, _ ->
            val adapter = adapter as? DragAdapter
            if (adapter != null && adapter.isPhoto(position)) {
                startDrag(position)
                true
            } else {
                false
            }
        }
    }

    fun setMinY(view: View?) {
        minYView = view
    }

    fun setMaxY(view: View?) {
        maxYView = view
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measured as tall as all rows need, since the enclosing scroll view does the scrolling.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }

    private fun startDrag(position: Int) {
        dragPosition = position
        parent?.requestDisallowInterceptTouchEvent(true)
        markDragged(true)
    }

    private fun markDragged(dragged: Boolean) {
        val child = getChildAt(dragPosition - firstVisiblePosition) ?: return
        child.alpha = if (dragged) 0.6f else 1f
        child.scaleX = if (dragged) 1.08f else 1f
        child.scaleY = if (dragged) 1.08f else 1f
    }

    private fun isInsideDragRange(ev: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val y = location[1] + ev.y
        val minView = minYView
        if (minView != null) {
            minView.getLocationOnScreen(location)
            if (y < location[1] + minView.height) return false
        }
        val maxView = maxYView
        if (maxView != null) {
            maxView.getLocationOnScreen(location)
            if (y > location[1]) return false
        }
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dragPosition == AdapterView.INVALID_POSITION) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (isInsideDragRange(ev)) {
                    val target = pointToPosition(ev.x.toInt(), ev.y.toInt())
                    val adapter = adapter as? DragAdapter
                    if (adapter != null && target != AdapterView.INVALID_POSITION && target != dragPosition
                        && adapter.isPhoto(target)
                    ) {
                        markDragged(false)
                        adapter.move(dragPosition, target)
                        dragPosition = target
                        post { markDragged(true) }
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                markDragged(false)
                dragPosition = AdapterView.INVALID_POSITION
                parent?.requestDisallowInterceptTouchEvent(false)
                // The long press is over: the touch must not also count as a click.
                val cancel = MotionEvent.obtain(ev)
                cancel.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(cancel)
                cancel.recycle()
                return true
            }
        }
        return super.onTouchEvent(ev)
    }
}
