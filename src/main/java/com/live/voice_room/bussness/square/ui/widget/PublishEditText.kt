package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field of the publish screen. A chosen topic stands at the start of the text as
 * "#topic " in the topic colour; it is added, replaced and removed as a whole, and the delete key
 * at its end removes it whole and reports keyDelTopic. maxLength (android:maxLength, 300 when not
 * set) limits the text without the topic.
 */
class PublishEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnInputListener {
        fun textChange()
        fun keyDelTopic()
    }

    var listener: OnInputListener? = null

    val maxLength: Int =
        attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEFAULT_MAX_LENGTH)
            ?: DEFAULT_MAX_LENGTH

    /**
     * The topic text as it stands in the field ("#topic "), or null when there is none. Nullable
     * because the superclass constructor already calls onSelectionChanged.
     */
    private var topicText: String? = null

    init {
        // The length limit counts only the user's text, so it is applied here instead of by the
        // platform's maxLength filter.
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val keep = maxLength - (dest.length - topicLength(dest) - (dend - dstart))
            when {
                keep <= 0 -> ""
                keep >= end - start -> null
                else -> source.subSequence(start, start + keep)
            }
        })
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.textChange()
            }
        })
    }

    private fun topicLength(text: CharSequence): Int {
        val topic = topicText
        return if (!topic.isNullOrEmpty() && text.startsWith(topic)) topic.length else 0
    }

    /**
     * Puts "#topic " at the start of the text, in place of the current topic if there is one.
     * A null or empty topic only removes the current one.
     */
    fun replaceOrAddTopic(topic: String?) {
        removeTopic()
        if (topic.isNullOrEmpty()) return
        val newTopic = "#$topic "
        val editable = text ?: return
        // The filter counts the topic as user text until topicText is set, so the filters are
        // lifted for the insert.
        val oldFilters = filters
        filters = arrayOf()
        editable.insert(0, newTopic)
        filters = oldFilters
        topicText = newTopic
        editable.setSpan(
            ForegroundColorSpan(TOPIC_COLOR), 0, newTopic.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSelection(editable.length)
    }

    /**
     * Removes the topic from the start of the text; nothing happens when there is none.
     */
    fun removeTopic() {
        val editable = text
        if (editable != null) {
            val length = topicLength(editable)
            if (length > 0) {
                editable.getSpans(0, length, ForegroundColorSpan::class.java).forEach { editable.removeSpan(it) }
                editable.delete(0, length)
            }
        }
        topicText = null
    }

    /**
     * The text of the field; with containTopic false (the default) without the leading topic.
     */
    fun getInputValue(containTopic: Boolean = false): String {
        val value = text?.toString() ?: ""
        return if (containTopic) value else value.substring(topicLength(value))
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // The cursor may not stand inside the topic.
        val length = text?.let { topicLength(it) } ?: 0
        if (length > 0 && (selStart < length || selEnd < length)) {
            setSelection(maxOf(selStart, length), maxOf(selEnd, length))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            val length = text?.let { topicLength(it) } ?: 0
            if (length > 0 && selectionStart == length && selectionEnd == length) {
                removeTopic()
                listener?.keyDelTopic()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val DEFAULT_MAX_LENGTH = 300
        private val TOPIC_COLOR = Color.parseColor("#30D5AF")
    }
}
