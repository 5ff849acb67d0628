package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HConstraintLayout extends ConstraintLayout {

    public HConstraintLayout(Context context) {
        this(context, null);
    }

    public HConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
