package com.live.voice_room.bussness.login.widget

import android.content.Context
import android.util.AttributeSet
import com.privador.library.widget.shape.widget.CustomEditText

/**
 * The phone number field of the login screens. A number is shown in groups of 3, 4 and 4 digits
 * separated by spaces ("138 0000 0000"); nonSeparatorText gives it back without the spaces.
 */
class SeparatorPhoneEditText : CustomEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val nonSeparatorText: String
        get() = text.toString().replace(SEPARATOR, "")

    fun setTextToSeparate(phone: String) {
        val digits = phone.replace(SEPARATOR, "")
        val sb = StringBuilder()
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) sb.append(SEPARATOR)
            sb.append(c)
        }
        setText(sb.toString())
    }

    companion object {
        private const val SEPARATOR = " "
    }
}
