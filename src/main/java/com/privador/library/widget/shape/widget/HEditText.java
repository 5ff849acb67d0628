package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HEditText extends AppCompatEditText {

    public HEditText(Context context) {
        this(context, null);
    }

    public HEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
