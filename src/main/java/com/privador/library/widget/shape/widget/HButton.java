package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button that takes the HShape attributes (fill, stroke, corners, per-state colours) for its background.
 */
public class HButton extends AppCompatButton {

    public HButton(Context context) {
        this(context, null);
    }

    public HButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeAttrs.apply(this, attrs);
    }

    public HButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeAttrs.apply(this, attrs);
    }
}
