package com.privador.library.ui.common.web

import android.view.View

/**
 * Drives a WebIndicator from WebChromeClient.onProgressChanged: shown while loading, hidden at 100.
 */
class IndicatorController(private val indicator: WebIndicator) {

    fun progress(newProgress: Int) {
        indicator.setProgress(newProgress)
        indicator.visibility = if (newProgress in 0..99) View.VISIBLE else View.GONE
    }
}
