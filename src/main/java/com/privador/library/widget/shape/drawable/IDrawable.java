/*
 * Contract for builders whose single job is to produce a drawable.
 */
package com.privador.library.widget.shape.drawable;

import android.graphics.drawable.Drawable;

public interface IDrawable {
    Drawable createDrawable();
}
