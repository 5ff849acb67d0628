/*
 * Runs a friend search screen that passes queries to an embedded ChatFriendPageFragment. The
 * fragment is found in the inflated layout and configured once in initView. A search starts only
 * when the keyboard's search action fires with non-blank trimmed text, which sets the fragment's
 * search key and requests its data. Emptying the input hides the delete button and clears the
 * fragment's data, and cancel closes the screen.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import kotlinx.android.synthetic.main.chat_activity_search_user.*

class SearchUserActivity : HActivity<HMvpPresenter<*>>() {
    override fun setLayoutId(): Int = R.layout.chat_activity_search_user

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchUserActivity::class.java))
        }
    }

    private lateinit var fm: FragmentManager
    private lateinit var searchUserFragment: ChatFriendPageFragment
    override fun initView() {
        inputEt.hint = getString(R.string.friend_input_hint)
        fm = supportFragmentManager
        // The cast throws if the layout has no fragment with this id or it is another type, so the
        // layout and this class must change together.
        searchUserFragment = fm.findFragmentById(R.id.searchUserFragment) as ChatFriendPageFragment
        searchUserFragment.setType(2)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing never searches on its own. When the field becomes empty, including via
                // delBtn setting "", the fragment's shown results are cleared.
                if (s.toString().isNotEmpty()) {
                    delBtn.visibility = View.VISIBLE
                } else {
                    delBtn.visibility = View.GONE
                    searchUserFragment.clearData()
                }
            }
        })
        inputEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                // Trimmed, so whitespace-only input sends nothing while the action is still
                // consumed below.
                val inputValue = inputEt.text!!.trim().toString()
                if (inputValue.isNotEmpty()){
                    searchUserFragment.setSearchKey(inputValue)
                    searchUserFragment.getFriendData(true)
                }
            }

            // True consumes only the search action, even when nothing was searched, so every other
            // IME action keeps its default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        delBtn.setOnClickListener {
            inputEt.setText("")
        }

        cancelTv.setOnClickListener {
            finish()
        }
    }
}
