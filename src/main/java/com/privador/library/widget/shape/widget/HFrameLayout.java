package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HFrameLayout extends FrameLayout {

    public HFrameLayout(Context context) {
        this(context, null);
    }

    public HFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
