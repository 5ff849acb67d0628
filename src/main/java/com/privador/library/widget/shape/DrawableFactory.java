/*
 * Static entry points that turn a styled attribute array into a shape drawable, a selector
 * drawable or a text color state list. Each works by wrapping the array in a new builder and
 * returning that builder's result.
 */
package com.privador.library.widget.shape;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.privador.library.widget.shape.drawable.SelectorDrawable;
import com.privador.library.widget.shape.drawable.SelectorTextColorDrawable;
import com.privador.library.widget.shape.drawable.ShapeDrawable;

public class DrawableFactory {

    public static Drawable getShapeDrawable(TypedArray typedArray) {
        return new ShapeDrawable(typedArray).createDrawable();
    }

    public static Drawable getSelectorDrawable(TypedArray typedArray) {
        return new SelectorDrawable(typedArray).createDrawable();
    }

    public static ColorStateList getSelectorColor(TypedArray typedArray) {
        return new SelectorTextColorDrawable(typedArray).createColorDrawable();
    }
}
