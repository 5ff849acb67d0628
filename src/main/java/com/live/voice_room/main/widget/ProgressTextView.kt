/*
 * Shows a percentage label that slides along the view's width as progress changes. The first
 * layout pass creates one TextView child, two measured heights wide, and pins it near the
 * top-left. setProgress stores the value and its fraction of maxProgress and asks for a redraw,
 * and onDraw then moves child 0 horizontally and refreshes its text. The label only appears after
 * a layout pass has added it.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.live.voice_room.R

class ProgressTextView : ViewGroup {

    private var maxProgress = 100

    /**
     * Set true once the label has been added; while it is false, each layout pass builds and adds
     * another TextView.
     */
    var once = false

    private var progress = 0
    private var progressFraction = 0f

    private var percentView: TextView? = null

    constructor(context: Context) : super(context) {
        setWillNotDraw(false)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
        getParameter(context, attrs)
    }

    private fun getParameter(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView)
            // Styleable entries are read by index, 1 for progress and 0 for the maximum; missing
            // attributes keep the defaults 0 and 100.
            progress = ta.getInteger(1, progress)
            maxProgress = ta.getInteger(0, maxProgress)
            ta.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes whatever their mode, so wrap_content fills the space the parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!once) {
            percentView = TextView(context)
            percentView?.text = "$progress%"
            percentView?.textSize = 10f
            percentView?.gravity = Gravity.CENTER
            percentView?.setShadowLayer(2f, 1f, 2f, Color.DKGRAY)
            percentView?.setTextColor(Color.WHITE)
            // Both specs are 0 (UNSPECIFIED), so measuredHeight is the label's natural text
            // height.
            percentView?.measure(0, 0)

            val left = 0
            val topView = 3
            percentView?.let {
                // Width is twice the height: a 30 px tall label spans 0..60 horizontally and 3..30
                // vertically.
                val right = left + it.measuredHeight * 2
                val bottom = it.measuredHeight

                addView(percentView)
                getChildAt(0).layout(left, topView, right, bottom)
            }

            once = true
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // Float division, e.g. 30/100 gives 0.3. A maxProgress of 0 yields Infinity or NaN rather
        // than throwing. Until this is called, progressFraction stays 0 even if XML set a progress.
        progressFraction = progress.toFloat() / maxProgress
        postInvalidate()
    }

    /**
     * The value is held as an Int and widened on return.
     */
    fun getProgress(): Long {
        return progress.toLong()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (getChildAt(0) != null) {
            // The label follows the progress edge only once the filled width exceeds the label
            // width. For example, width 300 and fraction 0.5 give 150 > 60, so x = 90 in LTR and x
            // = 150 in RTL.
            if (measuredWidth * progressFraction > getChildAt(0).measuredHeight * 2) {
                getChildAt(0).x = if (RTLUtils.isRTL()) {
                    measuredWidth * (1 - progressFraction)
                } else {
                    measuredWidth * progressFraction - getChildAt(0).measuredHeight * 2
                }
            } else {
                // Short progress keeps the label at the start edge: x = 0 in LTR, or width minus
                // label width in RTL.
                getChildAt(0).x = if (RTLUtils.isRTL()) {
                    measuredWidth.toFloat() - getChildAt(0).measuredHeight * 2
                } else {
                    0f
                }
            }
            percentView?.text = "$progress%"
        }
    }
}
