package com.privador.library.widget.shape.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privador.library.R;
import com.privador.library.widget.shape.DrawableFactory;
import com.privador.library.widget.shape.drawable.SelectorDrawable;
import com.privador.library.widget.shape.drawable.SelectorTextColorDrawable;

/**
 * Applies the HShape attributes of a widget: a shape (or per-state shape) background when a fill,
 * gradient or stroke is given, and per-state text colours on text views.
 */
final class ShapeAttrs {

    private ShapeAttrs() {
    }

    static void apply(View view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.HShape);
        try {
            if (SelectorDrawable.hasStates(a)) {
                view.setBackground(DrawableFactory.getSelectorDrawable(a));
            } else if (a.hasValue(R.styleable.HShape_h_solidColor) || a.hasValue(R.styleable.HShape_h_strokeWidth)
                    || a.hasValue(R.styleable.HShape_h_gradientStartColor)) {
                view.setBackground(DrawableFactory.getShapeDrawable(a));
            }
            if (view instanceof TextView && SelectorTextColorDrawable.hasColors(a)) {
                ((TextView) view).setTextColor(DrawableFactory.getSelectorColor(a));
            }
        } finally {
            a.recycle();
        }
    }
}
