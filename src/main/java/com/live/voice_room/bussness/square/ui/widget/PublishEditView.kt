/*
 * Wraps a PublishEditText inflated from a layout, together with a counter that shows the entered
 * length against the field's maxLength. Each edit updates the counter and is passed on to the
 * outer listener as textChange. The field's topic-deletion event is passed on as keyDelTopic.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.live.voice_room.R

import kotlinx.android.synthetic.main.square_widget_publish_edit_view.view.*

class PublishEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.square_widget_publish_edit_view, this)
        initView()
    }

    // Kotlin runs this null initializer after the init block above, so a value assigned to
    // listener inside init would be lost.
    var listener: PublishEditText.OnInputListener? = null

    private fun initView() {
        contentEt.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The count uses the length of getInputValue(false), not of the raw editable s.
                val content = contentEt.getInputValue(false)
                numTv.text = "${content.length}/${contentEt.maxLength}"
                listener?.textChange()
            }

        })
        contentEt.listener = object : PublishEditText.OnInputListener {
            // Text changes reach the outer listener through the TextWatcher above, not through
            // this callback.
            override fun textChange() {
            }


            override fun keyDelTopic() {
                listener?.keyDelTopic()
            }

        }
        numTv.text = "0/${contentEt.maxLength}"
    }


    fun replaceOrAddTopic(topic: String?) {
        // A null or empty topic removes the current topic instead of inserting an empty one.
        if (topic.isNullOrEmpty()) {
            contentEt.removeTopic()
            return
        }
        contentEt.replaceOrAddTopic(topic)
    }

    fun getInputValue(): String? {
        return contentEt.getInputValue()
    }

}
