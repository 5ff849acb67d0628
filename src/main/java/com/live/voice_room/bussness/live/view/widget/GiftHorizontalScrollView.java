/*
 * A HorizontalScrollView that forwards every touch event to an optional second view before
 * handling the event itself. Its own onTouchEvent refuses touches, so a drag does not scroll it.
 * It also reports full top fading-edge strength, while the other three edges keep the default
 * behaviour.
 */
package com.live.voice_room.bussness.live.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class GiftHorizontalScrollView extends HorizontalScrollView {


    public GiftHorizontalScrollView(Context context) {
        super(context);
    }

    public GiftHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    View dispatchToView;



    /**
     * Pass null to stop forwarding touches.
     */
    public void setDispatchToView(View view){
        this.dispatchToView = view;
    }


    /**
     * Returning false means this view never consumes a touch, so drags do not scroll it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The other view gets the same MotionEvent first, and its result is ignored; only super
        // decides the return value.
        if(dispatchToView!=null){
            dispatchToView.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fixed at 1 regardless of scroll position, so an enabled top fading edge always draws at full
     * strength.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 1;
    }
    @Override
    protected float getBottomFadingEdgeStrength() {
        return super.getBottomFadingEdgeStrength();
    }
    @Override
    protected float getLeftFadingEdgeStrength() {
        return super.getLeftFadingEdgeStrength();
    }
    @Override
    protected float getRightFadingEdgeStrength() {
        return super.getRightFadingEdgeStrength();
    }

}
