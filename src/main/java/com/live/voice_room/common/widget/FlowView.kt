/*
 * Sizes and places children in rows using the same wrapping walk twice: onMeasure measures each
 * visible child and sums the rows into the view's size, then onLayout repeats that walk on the
 * measured sizes to set each child's position. GONE children take no space in either pass. Both
 * passes cast child layout params to MarginLayoutParams, which the layout-params overrides at the
 * end guarantee.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * A flow layout: children are laid out from the start edge in rows and wrap to a new row when the
 * next one would not fit. Child margins are honoured; in right-to-left layouts rows run from the
 * right.
 */
class FlowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // An UNSPECIFIED width has no limit, so every child stays on one row.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The lineWidth > 0 check keeps a child wider than the row from leaving an empty row
            // before it; it gets a row of its own. With maxLineWidth 100 and children 60 and 50
            // wide, the second starts a new row.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = max(usedWidth, lineWidth)
                usedHeight += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = max(lineHeight, childHeight)
        }
        // The last row is never closed inside the loop, so it is added here.
        usedWidth = max(usedWidth, lineWidth)
        usedHeight += lineHeight

        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The wrap rule here must match onMeasure's, or children would land outside the rows that
        // were measured.
        val maxLineWidth = width - paddingLeft - paddingRight
        var lineWidth = 0
        var lineTop = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                lineTop += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            // In RTL the row grows leftwards from the right padding: with width 200, paddingRight
            // 10, an empty row and a child 40 wide with margins 5 and 5, left is 145 and the right
            // margin ends at 190.
            val left = if (isRtl) width - paddingRight - lineWidth - childWidth + lp.leftMargin
            else paddingLeft + lineWidth + lp.leftMargin
            val top = lineTop + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            lineWidth += childWidth
            lineHeight = max(lineHeight, childHeight)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Returning false makes ViewGroup convert foreign params through generateLayoutParams(p), so
     * the casts above never fail.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
