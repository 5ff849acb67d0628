/*
 * Answers layout-direction questions for the UI and builds drawables and formatters to match.
 * isRTL takes the context from LibraryConfig and prefers a language chosen in the app over the
 * device locale. The drawable helpers mark drawables auto-mirrored so the platform flips them in
 * right-to-left layouts. The format helpers can pin English symbols whatever the device locale is.
 */
package com.privador.library.util.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import com.privador.library.LibraryConfig
import com.privador.library.util.language.SupportLanguageUtil
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

object RTLUtils {
    /**
     * 当前是否为从右到左的布局方向
     */
    fun isRTL(): Boolean = isRTL
    @get:JvmName("isRTLValue")
    val isRTL: Boolean
        get() {
            if (LibraryConfig.getContext() == null) return false
            var isRTL = false
            if (SupportLanguageUtil.isSettingLanguage(LibraryConfig.getContext())) {
                val appLanguage =
                    SupportLanguageUtil.getAppLanguage(LibraryConfig.getContext())
                // Any app language string containing "ar" counts as right-to-left. Other
                // right-to-left languages count only when no app language is set and the device
                // locale is right-to-left.
                isRTL = appLanguage.contains("ar")
            } else if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL
            ) {
                isRTL = true
            }
            return isRTL
        }

    fun setBackground(context: Context, view: View, @DrawableRes resourceId: Int) {
        val bg = ContextCompat.getDrawable(context, resourceId)
        bg?.isAutoMirrored = true
        view.background = bg
    }

    fun setImageResource(context: Context, img: ImageView, @DrawableRes resourceId: Int) {
        val bg = ContextCompat.getDrawable(context, resourceId)
        bg?.isAutoMirrored = true
        img.setImageDrawable(bg)
    }

    /**
     * With isEnglishFormat false, the symbols come from the default locale, so the same pattern
     * can give different separators on different devices.
     */
    fun getDecimalFormat(pattern: String, isEnglishFormat: Boolean = false): DecimalFormat {
        val df: DecimalFormat?
        df = if (isEnglishFormat) {
            NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
        } else {
            DecimalFormat()
        }
        df.applyPattern(pattern)
        return df
    }

    /**
     * Unlike getDecimalFormat, this overload defaults to the English locale.
     */
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat {
        return getSimpleDateFormat(pattern, true)
    }

    fun getSimpleDateFormat(pattern: String, isEnglishFormat: Boolean): SimpleDateFormat {
        val df: SimpleDateFormat
        df = if (isEnglishFormat) {
            SimpleDateFormat(pattern, Locale.ENGLISH)
        } else {
            SimpleDateFormat(pattern)
        }
        return df
    }


    fun setViewMirror(view: View) {
        // Sets the scale rather than toggling it, so a second call does not undo the flip.
        view.scaleX = -1f
    }


    fun formatNumDay(day:Int):String{
        // Only 1 through 100 get fixed Arabic phrases, grouped as 1, 2, 3–10, 11–99 and 100. Any
        // other value, including 0 and negatives, returns the bare number.
        if (day == 1){
            return "1 يوم"
        }else if(day == 2){
            return "يومان"
        }else if (day in 3..10){
            return "$day أيام"
        }else if(day in 11..99){
            return "$day يوما"
        }else if(day == 100){
            return "100 يوم"
        }

        return "$day"
    }
}
