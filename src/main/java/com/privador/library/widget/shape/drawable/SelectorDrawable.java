package com.privador.library.widget.shape.drawable;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.privador.library.R;

/**
 * The HShape shape per state: pressed, selected and disabled use their own fill and stroke colours
 * (h_pressedSolidColor, h_selectedSolidColor, h_disabledSolidColor, and the stroke twins) and fall
 * back to the normal ones.
 */
public class SelectorDrawable extends ShapeDrawable {

    public SelectorDrawable(TypedArray typedArray) {
        super(typedArray);
    }

    @Override
    public Drawable createDrawable() {
        int solid = typedArray.getColor(R.styleable.HShape_h_solidColor, Color.TRANSPARENT);
        int stroke = typedArray.getColor(R.styleable.HShape_h_strokeColor, Color.TRANSPARENT);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled},
                build(typedArray.getColor(R.styleable.HShape_h_disabledSolidColor, solid),
                        typedArray.getColor(R.styleable.HShape_h_disabledStrokeColor, stroke)));
        states.addState(new int[]{android.R.attr.state_pressed},
                build(typedArray.getColor(R.styleable.HShape_h_pressedSolidColor, solid),
                        typedArray.getColor(R.styleable.HShape_h_pressedStrokeColor, stroke)));
        states.addState(new int[]{android.R.attr.state_selected},
                build(typedArray.getColor(R.styleable.HShape_h_selectedSolidColor, solid),
                        typedArray.getColor(R.styleable.HShape_h_selectedStrokeColor, stroke)));
        states.addState(new int[]{}, build(solid, stroke));
        return states;
    }

    /** True when the attributes name a colour for some state, so a selector is needed. */
    public static boolean hasStates(TypedArray a) {
        return a.hasValue(R.styleable.HShape_h_pressedSolidColor) || a.hasValue(R.styleable.HShape_h_selectedSolidColor)
                || a.hasValue(R.styleable.HShape_h_disabledSolidColor) || a.hasValue(R.styleable.HShape_h_pressedStrokeColor)
                || a.hasValue(R.styleable.HShape_h_selectedStrokeColor) || a.hasValue(R.styleable.HShape_h_disabledStrokeColor);
    }
}
