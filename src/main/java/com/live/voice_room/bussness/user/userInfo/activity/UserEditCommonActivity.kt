/*
 * Single-line editor shared by nickname (pageType 1) and job (pageType 2). The page type sets the
 * title, hint text and input filters, and the passed value pre-fills the field. A clear button
 * follows whether the field has text, and tapping the background hides the keyboard. The result is
 * reported only when the screen closes, as a UserEditBus carrying the page type.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.shape.widget.CustomEditText
import com.live.voice_room.R
import com.live.voice_room.event.UserEditBus
import com.live.voice_room.util.Utils
import org.greenrobot.eventbus.EventBus

/**
 * 昵称(nickname)、工作(job)编辑
 */
class UserEditCommonActivity : HActivity<HMvpPresenter<*>>() {


    companion object {
        @JvmStatic
        fun start(context: Context, pageType: Int, value: String) {
            context.startActivity(
                Intent(context, UserEditCommonActivity::class.java)
                    .putExtra("pageType", pageType)
                    .putExtra("value", value)
            )
        }
    }

    private var currPageType = 0
    private lateinit var currValue: String

    override fun setLayoutId(): Int = R.layout.user_activity_edit_common

    override fun initView() {
        currPageType = intent.getIntExtra("pageType", 0)
        currValue = intent.getStringExtra("value") ?: ""

        // Any page type other than 1 or 2 keeps the layout's title, hint and filters.
        when (currPageType) {
            1 -> {
                titleBar.setTitle(getString(R.string.nickname))
                findViewById<TextView>(R.id.inputInfoTv).text = getString(R.string.nickname_info)
                // Nicknames are capped at 12 characters.
                findViewById<CustomEditText>(R.id.inputEt).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(12))
            }
            2 -> {
                titleBar.setTitle(getString(R.string.job))
                findViewById<TextView>(R.id.inputInfoTv).text = getString(R.string.job_info)
                // Jobs are capped at 8 characters and also pass through Utils.inputFilters.
                findViewById<CustomEditText>(R.id.inputEt).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(8), *Utils.inputFilters)
            }
        }
        findViewById<ConstraintLayout>(R.id.rootView).setOnClickListener {
            CommonUtil.hiddenSoftInput(this)
        }

        findViewById<ImageView>(R.id.delBtn).setOnClickListener {
            findViewById<CustomEditText>(R.id.inputEt).setText("")
        }

        findViewById<CustomEditText>(R.id.inputEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) findViewById<ImageView>(R.id.delBtn).visibility = View.VISIBLE
                else findViewById<ImageView>(R.id.delBtn).visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Sets the clear button's starting state, since the watcher only reacts to later edits;
        // the setText below then fires the watcher and shows the button for a pre-filled value.
        findViewById<ImageView>(R.id.delBtn).visibility = if (findViewById<CustomEditText>(R.id.inputEt).text?.isNotEmpty() == true) View.VISIBLE else View.GONE

        if (currValue.isNotEmpty()){
            findViewById<CustomEditText>(R.id.inputEt).setText(currValue)
        }

        // Posted so it runs after initView returns and the field already holds its text, giving it
        // focus with the cursor after the last character.
        findViewById<CustomEditText>(R.id.inputEt).post {
            findViewById<CustomEditText>(R.id.inputEt).apply {
                requestFocus()
                setSelection(length())
            }
        }
    }


    /**
     * Posts on every close, trimmed, so "  Bob " is sent as "Bob". A blank nickname gets a toast
     * and the original value is sent back, while a blank job is sent as an empty string.
     */
    override fun finish() {
        val text = findViewById<CustomEditText>(R.id.inputEt).text!!
        if (text.trim().isNotEmpty()) {
            EventBus.getDefault().post(UserEditBus(currPageType, text.trim().toString()))
        } else {
            if (currPageType == 1) {
                ToastUtil.showMsgCenter(R.string.nickname_not_null)
                EventBus.getDefault().post(UserEditBus(currPageType, currValue))
            } else {
                EventBus.getDefault().post(UserEditBus(currPageType, ""))
            }
        }
        super.finish()
    }




}
