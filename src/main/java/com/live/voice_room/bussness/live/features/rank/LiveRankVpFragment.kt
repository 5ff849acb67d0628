/*
 * Builds the day, week and month rank pages of one list as LiveRankFragments in a ViewPager2, with
 * a MagicIndicator title bar above them. initView reads rankTypeVp before creating the pages,
 * because each page's arguments copy it along with the page's own rankType. Titles shift colour as
 * the pager scrolls, a tap on a title selects its page, and ViewPager2Helper keeps the bar and the
 * pager in step.
 */
package com.live.voice_room.bussness.live.features.rank

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * One list of the room rank dialog (argument "rankTypeVp": 1 popularity, 0 contribution), split by
 * period: day (rankType 1), week (2) and month (3).
 */
class LiveRankVpFragment : HFragment<HMvpPresenter<*>>() {

    private var rankTypeVp = 0

    override fun getLayoutId(): Int = R.layout.fragment_live_rank_vp

    override fun initView(view: View) {
        // A missing argument falls back to 0, the contribution list.
        rankTypeVp = arguments?.getInt("rankTypeVp", 0) ?: 0
        val titles = listOf(
            mContext.getString(R.string.day_rank),
            mContext.getString(R.string.week_rank),
            mContext.getString(R.string.month_rank)
        )
        // These pages get rankType 1, 2 and 3 in title order, so index 0 is day and index 2 is
        // month.
        val fragments: List<Fragment> = listOf(createFragment(1), createFragment(2), createFragment(3))
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = FragmentViewPager2Adapter(fragments, this)
        // A limit equal to the page count keeps all three pages alive instead of recreating them
        // on swipe.
        viewPager.offscreenPageLimit = fragments.size

        val navigator = CommonNavigator(mContext)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = titles[index]
                    // Unselected titles are translucent white; the selected title is solid white.
                    normalColor = Color.parseColor("#66FFFFFF")
                    selectedColor = Color.parseColor("#FFFFFF")
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    // A tap jumps the pager to that title's page.
                    setOnClickListener { viewPager.currentItem = index }
                }
            }

            // Returning null draws no indicator line under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        val indicator = view.findViewById<MagicIndicator>(R.id.magicIndicator)
        indicator.navigator = navigator
        // This links the pager's scroll and selection callbacks to the title bar.
        ViewPager2Helper.bind(indicator, viewPager)
    }

    private fun createFragment(rankType: Int): Fragment {
        return LiveRankFragment().apply {
            arguments = Bundle().apply {
                putInt("rankType", rankType)
                putInt("rankTypeVp", rankTypeVp)
            }
        }
    }

    /**
     * This is left empty because everything is built in initView and each page loads its own data.
     */
    override fun lazyData() {
    }
}
