/*
 * Contract for builders that produce a color state list for text.
 */
package com.privador.library.widget.shape.drawable;

import android.content.res.ColorStateList;

public interface IColorDrawable {
    ColorStateList createColorDrawable();
}
