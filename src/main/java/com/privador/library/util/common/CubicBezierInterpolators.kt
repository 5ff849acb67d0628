package com.privador.library.util.common

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Named easing curves as cubic Bézier interpolators (control points as in CSS easing).
 */
object CubicBezierInterpolators {

    enum class Type(val x1: Float, val y1: Float, val x2: Float, val y2: Float) {
        EASE_IN_SINE(0.12f, 0f, 0.39f, 0f),
        EASE_OUT_SINE(0.61f, 1f, 0.88f, 1f),
        EASE_IN_OUT_SINE(0.37f, 0f, 0.63f, 1f)
    }

    @JvmStatic
    fun createInterpolator(type: Type): Interpolator = PathInterpolatorCompat.create(type.x1, type.y1, type.x2, type.y2)
}
