/*
 * Turns the HShape attributes of a typed array into a GradientDrawable. createDrawable reads the
 * normal fill and stroke colours and hands them to build, which reads all the geometry.
 * SelectorDrawable calls build once per state with other colours, so everything build sets applies
 * to every state. The typed array is read again on each call.
 */
package com.privador.library.widget.shape.drawable;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.privador.library.R;

/**
 * A rectangle (or oval with h_shapeOval) from the HShape attributes: solid colour or a two-colour
 * gradient, stroke, and one radius or four corner radii.
 */
public class ShapeDrawable implements IDrawable {

    protected final TypedArray typedArray;

    public ShapeDrawable(TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    @Override
    public Drawable createDrawable() {
        return build(typedArray.getColor(R.styleable.HShape_h_solidColor, Color.TRANSPARENT),
                typedArray.getColor(R.styleable.HShape_h_strokeColor, Color.TRANSPARENT));
    }

    /** The shape with the given fill and stroke colours and the typed array's geometry. */
    protected GradientDrawable build(int solidColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(typedArray.getBoolean(R.styleable.HShape_h_shapeOval, false) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        // A gradient needs both end colours; when one is set, the solid colour passed in is not
        // used, so per-state fill colours do not change a gradient shape.
        if (typedArray.hasValue(R.styleable.HShape_h_gradientStartColor) && typedArray.hasValue(R.styleable.HShape_h_gradientEndColor)) {
            drawable.setColors(new int[]{typedArray.getColor(R.styleable.HShape_h_gradientStartColor, 0),
                    typedArray.getColor(R.styleable.HShape_h_gradientEndColor, 0)});
            int angle = typedArray.getInt(R.styleable.HShape_h_gradientAngle, 0);
            drawable.setOrientation(orientation(angle));
        } else {
            drawable.setColor(solidColor);
        }
        int strokeWidth = typedArray.getDimensionPixelSize(R.styleable.HShape_h_strokeWidth, 0);
        // A width of 0 or less draws no stroke, whatever strokeColor is.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        float radius = typedArray.getDimension(R.styleable.HShape_h_radius, 0f);
        // Each corner uses its own attribute or falls back to h_radius; with h_radius 8 px and
        // h_topLeftRadius 0, only the top-left corner is square.
        float tl = typedArray.getDimension(R.styleable.HShape_h_topLeftRadius, radius);
        float tr = typedArray.getDimension(R.styleable.HShape_h_topRightRadius, radius);
        float br = typedArray.getDimension(R.styleable.HShape_h_bottomRightRadius, radius);
        float bl = typedArray.getDimension(R.styleable.HShape_h_bottomLeftRadius, radius);
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each value appears twice.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    private static GradientDrawable.Orientation orientation(int angle) {
        // Brings the angle into 0..359, so -90 becomes 270; only exact multiples of 90 map to
        // their own direction, and any other angle gives left to right.
        switch (((angle % 360) + 360) % 360) {
            case 90:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 180:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 270:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
