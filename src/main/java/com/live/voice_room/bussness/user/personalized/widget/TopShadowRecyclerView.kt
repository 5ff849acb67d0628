/*
 * A vertical list that fades only its top edge. Each constructor turns on the vertical fading edge
 * with a 120-pixel length, and the bottom strength is forced to zero.
 */
package com.live.voice_room.bussness.user.personalized.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class TopShadowRecyclerView: RecyclerView {
    constructor(context: Context): super(context){
        this.isVerticalFadingEdgeEnabled=true
        this.setFadingEdgeLength(120)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        this.isVerticalFadingEdgeEnabled=true
        this.setFadingEdgeLength(120)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        this.isVerticalFadingEdgeEnabled=true
        this.setFadingEdgeLength(120)
    }

    override fun getTopFadingEdgeStrength(): Float {
        return super.getTopFadingEdgeStrength()
    }
    /**
     * Returning 0 hides the bottom fade no matter how far the list can still scroll.
     */
    override fun getBottomFadingEdgeStrength(): Float {
        return 0f
    }

}
