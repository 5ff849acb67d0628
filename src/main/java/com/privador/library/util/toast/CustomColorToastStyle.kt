/*
 * Toast style that keeps BlackToastStyle's other behaviour but replaces the text colour and builds
 * a solid rounded background from the given colour and radius.
 */
package com.privador.library.util.toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

import com.hjq.toast.style.BlackToastStyle

/**
 * 作用：自定义颜色的toastStyle
 */
class CustomColorToastStyle(val bgColor: Int, val textColor: Int, val radius: Float = 45.0f) :
    BlackToastStyle() {
    override fun getTextColor(context: Context?): Int {
        return textColor
    }

    /**
     * Builds a new GradientDrawable on every call and treats radius as dp, converted with the
     * display density; for example, the default 45 at density 3 gives 135px corners.
     */
    override fun getBackgroundDrawable(context: Context): Drawable {

        val drawable = GradientDrawable()
        drawable.setColor(bgColor)

        // 圆角半径，由dp值转换为px
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radius,
            context.resources.displayMetrics
        )
        drawable.cornerRadius = cornerRadius
        return drawable
    }
}
