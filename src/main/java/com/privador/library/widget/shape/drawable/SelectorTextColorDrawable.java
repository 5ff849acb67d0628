/*
 * Builds a ColorStateList for text from the HShape colour attributes; hasColors tells a caller
 * whether any of them is set.
 */
package com.privador.library.widget.shape.drawable;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.privador.library.R;

/**
 * Text colours per state from h_textColor, h_pressedTextColor, h_selectedTextColor and
 * h_disabledTextColor; a state without its own colour uses h_textColor.
 */
public class SelectorTextColorDrawable implements IColorDrawable {

    private final TypedArray typedArray;

    public SelectorTextColorDrawable(TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    @Override
    public ColorStateList createColorDrawable() {
        // Opaque black when h_textColor is missing; every state that has no colour of its own
        // falls back to this value.
        int normal = typedArray.getColor(R.styleable.HShape_h_textColor, 0xFF000000);
        // The list takes the first state set that matches, so a disabled view shows the disabled
        // colour even while pressed or selected, and the empty set at the end catches every other
        // state.
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}
        }, new int[]{
                typedArray.getColor(R.styleable.HShape_h_disabledTextColor, normal),
                typedArray.getColor(R.styleable.HShape_h_pressedTextColor, normal),
                typedArray.getColor(R.styleable.HShape_h_selectedTextColor, normal),
                normal
        });
    }

    /** True when the attributes set any text colour. */
    public static boolean hasColors(TypedArray a) {
        return a.hasValue(R.styleable.HShape_h_textColor) || a.hasValue(R.styleable.HShape_h_pressedTextColor)
                || a.hasValue(R.styleable.HShape_h_selectedTextColor) || a.hasValue(R.styleable.HShape_h_disabledTextColor);
    }
}
