package com.privador.library.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose three calls do nothing, so a listener overrides only the ones it needs.
 */
abstract class TextWatcherNew : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
