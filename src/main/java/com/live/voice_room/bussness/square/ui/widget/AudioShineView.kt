/*
 * Animates a pulsing blurred circle at the view centre. animStart resets the radius to its minimum
 * and starts a 100 ms timer that grows the radius by 10 each tick, wraps it back to the minimum
 * once it passes the maximum, and redraws. animStop and detaching from the window dispose the
 * timer. onSizeChanged derives the radius range and the blur from the width.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.privador.library.util.rx.RxUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 声音动效
 */
class AudioShineView : View {

    /**
     * Timer subscription; animStart disposes any previous one before replacing it, so a single
     * timer drives the radius.
     */
    private var d: Disposable? = null

    /**
     * view的宽高
     */
    private var viewW: Int = 0
    private var viewH: Int = 0

    private var minRadius: Float = 0f
    private var maxRadius: Float = 0f
    private lateinit var mPaint: Paint
    private var currRadius: Float = 0f


    fun setBgColor(color:Int){
        mPaint.color = color
    }

    fun animStart() {
        currRadius = minRadius
        d?.dispose()
        d = Observable.interval(
            100,
            TimeUnit.MILLISECONDS
        ).compose(RxUtil.scheduler())
            .subscribe {
                // With width 200 the range is 75 to 100, so the radius goes 75, 85, 95, then 105
                // exceeds 100 and wraps to 75. Before the view is sized both bounds are 0 and the
                // radius stays 0.
                currRadius += 10
                if (currRadius > maxRadius) {
                    currRadius = minRadius
                }
                invalidate()
            }
    }

    fun animStop() {
        d?.dispose()
        // A zero radius draws nothing, so the circle stays hidden until animStart runs again.
        currRadius = 0f
        invalidate()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        mPaint = Paint()
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.parseColor("#CA6BFD")
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        canvas!!.drawCircle(
            (viewW / 2).toFloat(), (viewH / 2).toFloat(), currRadius, mPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewW = w
        this.viewH = h
        // minRadius is three quarters of half the width and maxRadius is half the width. The
        // height is not used, so the circle can be clipped in a view shorter than it is wide.
        minRadius = (w / 2).toFloat() / 4 * 3
        maxRadius = (w / 2).toFloat()
        mPaint.maskFilter =
            BlurMaskFilter(maxRadius, BlurMaskFilter.Blur.INNER)
    }


    override fun onDetachedFromWindow() {
        d?.dispose()
        super.onDetachedFromWindow()
    }

}
