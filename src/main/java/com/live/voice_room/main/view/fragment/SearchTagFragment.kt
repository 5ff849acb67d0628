/*
 * Shows the search history as tappable tags on a SearchActivity host, read from the "search_data"
 * preference as a JSON SearchData object. initView builds the display list once, with long entries
 * shortened, and hands it to the historyTag view. Tapping a tag runs the search on the host and
 * fills its input with that text. The delete button hands the list to the host for clearing, then
 * re-renders it and hides the history section.
 */
package com.live.voice_room.main.view.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.widget.TextTagView
import com.live.voice_room.R
import com.live.voice_room.main.data.bean.SearchData
import com.live.voice_room.main.view.activity.SearchActivity

import kotlinx.android.synthetic.main.main_fragment_search_tag.*

class SearchTagFragment : HFragment<HMvpPresenter<*>>() {
    var list: MutableList<String> = ArrayList()
    lateinit var myActivity: SearchActivity

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_tag
    }

    override fun lazyData() {
    }

    override fun initView(view: View) {
        // The host must be a SearchActivity; any other context makes this cast throw.
        myActivity = context as SearchActivity
        val textPreference = SharedPreUtils.getInstance().getString("search_data")

        if (!TextUtils.isEmpty(textPreference)) {
            val searchList = JSON.parseObject(textPreference, SearchData::class.java)

            if (searchList?.searchs != null && searchList.searchs.isNotEmpty()) {
                for (ss in searchList.searchs) {
                    // Entries of 11 or more characters keep their first 10 plus "...", so a
                    // 12-character entry shows as 10 characters and a dot suffix, while a
                    // 10-character entry is shown whole.
                    if (ss.length >= 11) {
                        val s = ss.substring(0, 10)
                        list.add("$s...")
                    } else {
                        list.add(ss)
                    }
                }
            }
        } else {
            // With no saved preference the list is emptied, so the section below is hidden.
            list.clear()
        }

        historyTag.setOnViewObservers(object : TextTagView.OnViewObservers<String> {
            override fun setTagView(tv: TextView?, str: String?, position: Int) {
                tv?.text = str
                // Each tag gets the same white 12sp text and background; the click hands the shown
                // text to the host.
                tv?.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_white))
                tv?.textSize = 12f
                tv?.setBackgroundResource(R.drawable.search_text_bg)
                tv?.setOnClickListener {
                    str?.let {
                        myActivity.search(it)
                        myActivity.setInputText(it)
                    }
                }
            }
        })
        historyTag.setData(list)
        showEmpty(list.isEmpty())

        deleteHistoryBtn.setOnClickListener {
            // The list is re-rendered and the section hidden whatever clearData leaves in it.
            myActivity.clearData(list)
            historyTag.setData(list)
            showEmpty(true)
        }
    }


    fun addData(str: String) {
        // Re-renders from list as it stands; the argument is not read here.
        showEmpty(list.isEmpty())
        historyTag.setData(list)
    }

    // The title, delete button and tag view are always shown or hidden together.
    private fun showEmpty(isShowEmpty: Boolean) {
        if (isShowEmpty) {
            historyTv.visibility = View.GONE
            deleteHistoryBtn.visibility = View.GONE
            historyTag.visibility = View.GONE
        } else {
            historyTv.visibility = View.VISIBLE
            deleteHistoryBtn.visibility = View.VISIBLE
            historyTag.visibility = View.VISIBLE
        }
    }
}
