package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

/**
 * A LinearLayout that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HLinearLayout extends LinearLayout {

    public HLinearLayout(Context context) {
        this(context, null);
    }

    public HLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
