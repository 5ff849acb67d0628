package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HImageView extends AppCompatImageView {

    public HImageView(Context context) {
        this(context, null);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
