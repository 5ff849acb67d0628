/*
 * Edits a single-line signature of at most 40 characters and sends the trimmed text back through
 * EventBus when the screen closes. initView caps the length, keeps a counter label in "n/40" form,
 * strips newlines as they arrive, consumes Enter editor actions and preloads the "value" extra. It
 * then moves focus and the cursor to the end. finish posts a UserEditBus with code 4 and the
 * trimmed text.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.live.voice_room.R
import com.live.voice_room.event.UserEditBus
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

class UserEditSignActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        @JvmStatic
        fun start(context: Context, value: String) {
            context.startActivity(Intent(context, UserEditSignActivity::class.java)
                    .putExtra("value", value))
        }
    }

    private lateinit var oldValue: String

    override fun setLayoutId(): Int {
        return R.layout.user_activity_edit_sign
    }

    override fun initView() {
        findViewById<EditText>(R.id.inputEt).filters = arrayOf(InputFilter.LengthFilter(40))

        findViewById<TextView>(R.id.numberTv).text = "0/40"
        findViewById<EditText>(R.id.inputEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A typed or pasted newline rebuilds the text without it. That setText fires this
                // callback again with no newline, and the second pass updates the counter.
                if (s != null && s.contains("\n")) {
                    // The cursor lands just after the edited span once newlines are removed:
                    // typing "\n" after "ab" gives start 2 and count 1, so "ab\n" becomes "ab" and
                    // the cursor is 2.
                    val cursor = s.subSequence(0, start + count).toString().replace("\n", "").length
                    findViewById<EditText>(R.id.inputEt).setText(s.toString().replace("\n", ""))
                    // coerceAtMost keeps the selection within the new, shorter text.
                    findViewById<EditText>(R.id.inputEt).setSelection(cursor.coerceAtMost(findViewById<EditText>(R.id.inputEt).length()))
                } else {
                    findViewById<TextView>(R.id.numberTv).text = "${s?.length}/40"
                }
            }
        })

        findViewById<ConstraintLayout>(R.id.rootView).setOnClickListener { CommonUtil.hiddenSoftInput(this) }

        // Editor actions that come with an Enter key event are consumed here; all others get
        // default handling.
        findViewById<EditText>(R.id.inputEt).setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                true
            } else false
        }

        oldValue = intent.getStringExtra("value") ?: ""
        if (oldValue.isNotEmpty()) {
            findViewById<EditText>(R.id.inputEt).setText(oldValue)
        }
        // Deferred with post until the view is ready, so focus and the cursor apply after the
        // preloaded text is in place.
        findViewById<EditText>(R.id.inputEt).post {
            findViewById<EditText>(R.id.inputEt).requestFocus()
            findViewById<EditText>(R.id.inputEt).setSelection(findViewById<EditText>(R.id.inputEt).length())
        }
    }

    override fun finish() {
        // Leading and trailing whitespace is trimmed before posting.
        EventBus.getDefault().post(UserEditBus(4, findViewById<EditText>(R.id.inputEt).text!!.trim().toString()))
        super.finish()
    }
}
