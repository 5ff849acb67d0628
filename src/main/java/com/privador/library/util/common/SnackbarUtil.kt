/*
 * Shows a Material snackbar on the given view with a tinted background; the second overload can
 * also add an action button. Both build, style and show the snackbar in one call and keep no
 * reference to it afterward.
 */
package com.privador.library.util.common

import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.privador.library.R

class SnackbarUtil private constructor() {

    companion object {

        fun showSnackbar(
            view: View, showText: String?,
            bgColor: Int = R.color.color_main_1, duration: Int = Snackbar.LENGTH_SHORT,
        ) {

            // Null or empty text shows nothing at all.
            if (showText.isNullOrEmpty()) return

            val mSnackbar = Snackbar.make(
                view,
                showText,
                duration
            )

            // bgColor is a color resource id resolved through the view's context, not a color
            // value.
            mSnackbar.setBackgroundTint(ContextCompat.getColor(view.context,bgColor))

            mSnackbar.show()
        }


        fun showSnackbar(
            view: View, showText: String?,
            actionColor: Int = R.color.white,
            actionText: String?,
            bgColor: Int = R.color.color_main_1, duration: Int = Snackbar.LENGTH_SHORT,
            onActionClick: () -> Unit
        ) {

            if (showText.isNullOrEmpty()) return

            val mSnackbar = Snackbar.make(
                view,
                showText,
                duration
            )

            mSnackbar.setBackgroundTint(ContextCompat.getColor(view.context,bgColor))

            // With no action text, no button is added, so onActionClick is never called.
            if (!TextUtils.isEmpty(actionText)) {
                mSnackbar.setAction(actionText) {
                    onActionClick.invoke()
                }.setActionTextColor(ContextCompat.getColor(view.context, actionColor))
            }

            mSnackbar.show()
        }


    }

}
