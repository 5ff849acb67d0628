package com.privador.library.ui.common.web

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A page-load progress view placed at the top of a WebView; subclasses draw the progress.
 */
abstract class WebIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Progress from 0 to 100. */
    abstract fun setProgress(progress: Int)

    /** The layout parameters to add the indicator to a WebView with. */
    abstract fun layoutParams(): FrameLayout.LayoutParams
}
