/*
 * Shows search results on two pages, users first and rooms second, inside a ViewPager2 with a
 * clickable title indicator. search stores the key and forwards it only to the page currently
 * shown. A page-change callback re-sends the stored key whenever another page is selected, so each
 * page gets the query when the user moves to it.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.HTabFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

import kotlinx.android.synthetic.main.main_fragment_search_result_pager.*

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class SearchResultPagerFragment : HTabFragment() {
    private var searchUserFragment: SearchResultUserFragment? = null
    private var searchRoomFragment: SearchResultRoomFragment? = null
    private var key:String? = null

    override fun getFragments(): List<Fragment> {
        searchUserFragment = SearchResultUserFragment()
        searchRoomFragment = SearchResultRoomFragment()
        // The order must stay user then room, because the title list and the currentItem == 0
        // check in search both assume it.
        return listOf<HFragment<*>>(searchUserFragment!!, searchRoomFragment!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_search_result_pager
    }

    override fun initView(views: View?) {
        val mTitles = mutableListOf(
            mContext.getString(R.string.user),
            mContext.getString(R.string.live_room_s)
        )
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = mTitles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                // An index outside the title list gets an empty title instead of throwing.
                colorTransitionPagerTitleView.text = if (index in 0..mTitles.lastIndex)  mTitles[index] else ""
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.color_main_3)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.color_main_1)
                colorTransitionPagerTitleView.textSize = 16F
                // Tapping a title moves the pager to that page, which in turn fires onPageSelected
                // and reruns the search there.
                colorTransitionPagerTitleView.setOnClickListener {
                    searchViewPager2.currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // The line is 4dp high with a corner radius of half that, giving fully rounded
                // ends; MODE_EXACTLY keeps its width at the fixed 16dp.
                val navigatorHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineHeight = navigatorHeight
                indicator.lineWidth = ViewUtil.dip2px(16f).toFloat()
                indicator.roundRadius = navigatorHeight / 2
                indicator.setColors(ContextCompat.getColor(context, R.color.color_main_1))
                return indicator
            }
        }
        // Adjust mode spreads the two titles across the indicator's full width instead of sizing
        // them to their text.
        commonNavigator.isAdjustMode = true
        searchViewPager2.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            // Reruns the last query on the newly selected page; before any search call the stored
            // key is null and is passed on as null.
            override fun onPageSelected(position: Int) {
                search(key)
            }
        })

        // With only two pages, a limit of 2 keeps both pages alive while either one is shown.
        searchViewPager2.offscreenPageLimit = 2
        setViewPager(indicator, commonNavigator, searchViewPager2)
    }

    override fun lazyData() {
    }

    /**
     * 按当前页搜索用户或房间
     */
    fun search(key:String?){
        // The key is saved first so later page switches reuse it.
        this.key = key
        // Any page other than the first is treated as the room page.
        if(searchViewPager2.currentItem == 0){
            searchUserFragment?.search(key)
        }else{
            searchRoomFragment?.search(key)
        }
    }
}
