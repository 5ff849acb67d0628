/*
 * Runs a search screen that swaps between a tag fragment and a result fragment, both found by id
 * in the layout and toggled with show and hide in one transaction. initView wires the input,
 * delete and cancel controls and starts on the tags. A search shows the results, passes the query
 * to the result fragment and records it at the head of the history list held by the tag fragment.
 * That list is then stored as JSON in shared preferences under search_key. fm and both fragment
 * fields are set in initView, so the show methods and the search methods must not run before it.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.shape.widget.HEditText
import com.live.voice_room.R
import com.live.voice_room.main.data.bean.SearchData
import com.live.voice_room.main.view.fragment.SearchResultPagerFragment
import com.live.voice_room.main.view.fragment.SearchTagFragment

class SearchActivity : HActivity<HMvpPresenter<*>>() {

    companion object {

        fun start(context: Context){
            context.startActivity(Intent( context, SearchActivity::class.java))
        }

        /**
         * This is the preferences key for the history JSON; clearData writes an empty string under
         * it.
         */
        const val search_key = "search_data"
    }

    private lateinit var fm: FragmentManager
    private lateinit var searchTagFragment: SearchTagFragment
    private lateinit var searchResultPagerFragment: SearchResultPagerFragment


    override fun setLayoutId(): Int {
        return R.layout.main_activity_search
    }

    override fun initView() {
        // Swipe-back starts only within one sixth of the screen width from the edge.
        swipeBackLayout?.setEdgeSize(ViewUtil.getScreenWidth() / 6)
        fm = supportFragmentManager
        // The as cast throws if the id finds no fragment or a fragment of another type.
        searchTagFragment =
            supportFragmentManager.findFragmentById(R.id.searchTagFragment) as SearchTagFragment
        searchResultPagerFragment =
            supportFragmentManager.findFragmentById(R.id.searchResultPagerFragment) as SearchResultPagerFragment
        findViewById<HEditText>(R.id.inputEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The delete button shows only while the input holds at least one character,
                // spaces included.
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.delBtn).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.delBtn).visibility = View.GONE
                }
            }

        })
        // The search action is always consumed. The check trims the input as search() does, so input
        // of only spaces shows the tags instead of an empty search.
        findViewById<HEditText>(R.id.inputEt).setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (view?.text.toString().trim().isNotEmpty()) {
                    search()
                } else {
                    showTagFragment()
                }
                true
            } else {
                false
            }
        }
        // Clearing the input returns to the tags only when the results are showing; otherwise the
        // tags are already visible.
        findViewById<ImageView>(R.id.delBtn).setOnClickListener {
            findViewById<HEditText>(R.id.inputEt).setText("")
            if (searchResultPagerFragment.isVisible) {
                showTagFragment()
            }
        }
        // Cancel first steps back from results to tags, and closes the screen only from the tag
        // view.
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            if (searchResultPagerFragment.isVisible) {
                showTagFragment()
            } else {
                finish()
            }
        }
        showTagFragment()
    }

    private fun showTagFragment() {
        val ft = fm.beginTransaction()
        ft.show(searchTagFragment)
        ft.hide(searchResultPagerFragment)
        // commitAllowingStateLoss does not throw after the activity state is saved, but the switch
        // can be lost if that state is restored.
        ft.commitAllowingStateLoss()
    }

    private fun showResultFragment() {
        val ft = fm.beginTransaction()
        ft.show(searchResultPagerFragment)
        ft.hide(searchTagFragment)
        ft.commitAllowingStateLoss()
    }

    /**
     * The full trimmed input goes to the result fragment and to addData, while saveData may store
     * a shortened form in the history list.
     */
    fun search(){
        showResultFragment()
        searchResultPagerFragment.search("${findViewById<HEditText>(R.id.inputEt).text?.trim()}")
        val list = searchTagFragment.list
        saveData(list,"${findViewById<HEditText>(R.id.inputEt).text?.trim()}")
        searchTagFragment.addData("${findViewById<HEditText>(R.id.inputEt).text?.trim()}")
    }

    /**
     * This overload searches the given string without reading the input field, and it does not
     * call addData on the tag fragment.
     */
    fun search(str:String){
        showResultFragment()
        searchResultPagerFragment.search(str)
        val list = searchTagFragment.list
        saveData(list,str)
    }

    fun setInputText(str:String){
        findViewById<HEditText>(R.id.inputEt).setText(str)
    }

    /**
     * Keys of 11 or more characters keep their first 10 characters plus "..."; for example,
     * "abcdefghijk" is stored as "abcdefghij...", while a 10-character key is kept whole.
     */
    private fun saveData(list: MutableList<String>,key:String) {
        var localKey = key
        if (localKey.length >= 11) localKey = localKey.substring(0, 10) + "..."
        // Removing before inserting keeps each entry once, with the newest first. This mutates the
        // caller's list, which is the tag fragment's own list.
        list.remove(localKey)
        list.add(0, localKey)
        val data = SearchData()
        data.searchs = list
        val json = JSON.toJSON(data).toString()
        SharedPreUtils.getInstance().putString(search_key, json)
    }

    /**
     * Empties the in-memory list and overwrites the stored JSON with an empty string.
     */
    fun clearData(list: MutableList<String>){
        list.clear()
        SharedPreUtils.getInstance().putString(search_key,"")
    }

}
