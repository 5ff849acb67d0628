/*
 * Shows a ranking dialog anchored to the bottom of the window, with a row of tab titles above a
 * ViewPager2 of LiveRankVpFragment pages. The tabs and the pages are built separately, and both
 * depend on LiveRoomManager's isVideoLive() check: video live gets one tab and one page, and other
 * rooms get two of each. Tab index i must therefore match page index i. Tapping a title moves the
 * pager to that index, and ViewPager2Helper keeps the indicator in step with the pager while the
 * page callback bolds the selected title.
 */
package com.live.voice_room.bussness.live.features.rank

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**排行榜*/
class LiveRankDialog : BaseDialogFragment() {
    companion object {
        val TAG: String = LiveRankDialog::class.java.simpleName

        /**
         * For a FragmentActivity the dialog is shown through its supportFragmentManager under TAG.
         * A context that matches neither branch shows no dialog.
         */
        fun showDialog(context: Context) {
            val mDialogFragment = LiveRankDialog()
            if (context is FragmentActivity) {
                mDialogFragment.show(context.supportFragmentManager, TAG)
            } else if (context is Fragment) {
                mDialogFragment.show(context.childFragmentManager, TAG)
            }
        }
    }

    override fun isBgTransparent(): Boolean = true

    override fun getImplLayoutId() = R.layout.dialog_live_rank_list

    override fun setDialogLayout() {
        // The width fills the window and the height is fixed at 521dp.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(521F))
    }

    /**
     * Filled in onViewCreated before the pager adapter is created. Its order must match the titles
     * list.
     */
    private lateinit var fragments: List<Fragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the dialog has no context, none of the tabs, pages or bindings below are set up.
        val mContext = context ?: return
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        //标题
        val titles = ArrayList<String>()
        // In a video live room only the roller rank tab exists. Other rooms have popularity first
        // and roller second, matching the page order from getFragments.
        if (LiveRoomManager.getInstance().isVideoLive()) {
            titles.addAll(listOf(mContext.getString(R.string.roller_rank)))//榜单
        } else {
            titles.addAll(listOf(mContext.getString(R.string.popularity_rank), mContext.getString(R.string.roller_rank)))//榜单
        }

        val commonNavigator = CommonNavigator(context)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                // Titles use 14sp in right-to-left layouts and 16sp otherwise.
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (RTLUtils.isRTL())
                    14f
                else
                    16f
                )
                colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
                // Tab 0 gets color_main_1 when selected. So the roller rank title uses
                // color_main_1 in video rooms, where it is tab 0, but common_splendor_rank_color
                // in two-tab rooms, where it is tab 1.
                if (index == 0) {
                    colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
                } else {
                    colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.common_splendor_rank_color)
                }
                colorTransitionPagerTitleView.text = titles[index]
                // The index is shared between titles and pages, so tapping title 1 shows the
                // second fragment.
                colorTransitionPagerTitleView.setOnClickListener {
                    requireView().findViewById<ViewPager2>(R.id.viewPagerRank).currentItem = index
                }
                return colorTransitionPagerTitleView
            }

            // Returning null means no indicator shape is drawn under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }

        })
        commonNavigator.setAdjustMode(false)
        fragments = getFragments()
        //设置ViewPager
        val pager = requireView().findViewById<ViewPager2>(R.id.viewPagerRank)
        // The adapter is given this dialog as owner of the page fragments.
        pager.adapter = FragmentViewPager2Adapter(fragments, this)

        //设置指示器
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).setNavigator(commonNavigator)

        val indicator = requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPagerRank)
        // The callback keeps the selected title bold. Colour changes come from the bound
        // ColorTransitionPagerTitleView.
        ViewPager2Helper.bind(indicator, viewPager, object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // With a single tab, only title 0 exists, so it is bolded whatever the position.
                if (LiveRoomManager.getInstance().isVideoLive()) {
                    (commonNavigator.getPagerTitleView(0) as ColorTransitionPagerTitleView).setTypeface(
                        Typeface.defaultFromStyle(
                            Typeface.BOLD
                        )
                    )
                } else {
                    // Two tabs: position 0 bolds title 0 and un-bolds title 1, and any other
                    // position does the reverse.
                    if (position == 0) {
                        (commonNavigator.getPagerTitleView(0) as ColorTransitionPagerTitleView).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.BOLD
                            )
                        )
                        (commonNavigator.getPagerTitleView(1) as ColorTransitionPagerTitleView).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.NORMAL
                            )
                        )
                    } else {
                        (commonNavigator.getPagerTitleView(0) as ColorTransitionPagerTitleView).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.NORMAL
                            )
                        )
                        (commonNavigator.getPagerTitleView(1) as ColorTransitionPagerTitleView).setTypeface(
                            Typeface.defaultFromStyle(
                                Typeface.BOLD
                            )
                        )
                    }
                }

            }
        })
    }

    private fun getFragments(): List<Fragment> {
        // In a video room there is one page with rankTypeVp 0. Otherwise there are two pages:
        // index 0 has rankTypeVp 1 under the popularity title, and index 1 has rankTypeVp 0 under
        // the roller title. In both cases roller rank pairs with 0.
        return if (LiveRoomManager.getInstance().isVideoLive()) listOf(createFragment())//直播间排行榜
        else listOf(createFragment(1), createFragment())//直播间人气榜
    }

    /**
     * Each page receives its rank type in the "rankTypeVp" argument, and a call with no argument
     * passes 0.
     */
    private fun createFragment(rankTypeVp: Int = 0): Fragment {
        val fragment = LiveRankVpFragment()
        Bundle().apply {
            this.putInt("rankTypeVp", rankTypeVp)
            fragment.arguments = this
        }
        return fragment
    }
}
