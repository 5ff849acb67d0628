/*
 * Builds the home messages tab: a ViewPager2 with the conversation page and the friend page, and a
 * row of tab titles above it. initView makes the titles, the navigator adapter and the pager
 * adapter, then binds the indicator to the pager so paging and the selected title follow each
 * other. Nothing is loaded here, since lazyData is empty.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import kotlinx.android.synthetic.main.chat_fragment_tab.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Home "messages" tab: the conversation list and the friend list, one page each.
 */
class ChatTabFragment : HFragment<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.chat_fragment_tab

    /**
     * Index 0 is the conversation page and index 1 the friend page, as the titles.
     */
    private fun getFragments(): List<Fragment> {
        val conversationFragment = ChatConversationFragment()
        // Type 0 (no arguments): the friend list with its search bar.
        val friendFragment = ChatFriendPageFragment()
        return listOf(conversationFragment, friendFragment)
    }

    override fun initView(view: View) {
        // The titles must stay in the same order as getFragments, because the navigator and the
        // pager both use the index to match a title to its page.
        val titles = listOf(mContext.getString(R.string.main_message), mContext.getString(R.string.friend))
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = titles[index]
                    normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_60)
                    selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
                    textSize = 18f
                    // A click on a title moves the pager to that index, and the helper binding
                    // below moves the selected title when the page changes.
                    setOnClickListener { viewPagerChat.currentItem = index }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // No indicator is drawn under the titles, so the selected tab shows only through
                // the title color and its transition.
                return null
            }
        }
        // With adjust mode off, the titles keep their own widths instead of sharing the navigator
        // width equally.
        commonNavigator.isAdjustMode = false
        viewPagerChat.adapter = FragmentViewPager2Adapter(getFragments(), this)
        // There are two pages, so a limit of 2 keeps both created and switching tabs does not
        // rebuild the other page.
        viewPagerChat.offscreenPageLimit = 2
        indicator.navigator = commonNavigator
        ViewPager2Helper.bind(indicator, viewPagerChat)
    }

    override fun lazyData() {
    }
}
