/*
 * Shows a full-width bottom panel with two swipeable pages, the shut-up list first and the black
 * list second, under a tab bar whose titles carry each list's count. initView builds the tab
 * navigator and both list fragments; each fragment reports its count through onResult, which
 * stores it in shutUpNum or blackNum and asks the navigator to rebuild its titles. Tapping a title
 * or swiping the pager changes the page, and ViewPager2Helper keeps the two in step.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.view.fragment.LiveBlackListFragment
import com.live.voice_room.bussness.live.view.fragment.LiveShutUpListFragment

import androidx.core.content.ContextCompat

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class BlackShutupDialog : BaseDialogFragment() {
    companion object {
        /**
         * Returns without showing anything when no context is given; otherwise each call shows a
         * new instance tagged with the class's simple name.
         */
        fun showDialog(mContext: Context?) {
            if (mContext == null) {
                return
            }

            val fragment =
                BlackShutupDialog()

            fragment.show(mContext, BlackShutupDialog::class.java.simpleName)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_black_shutup_list

    override fun isBgTransparent(): Boolean {
        return true
    }

    /**
     * Full width with a fixed height of 414dp, converted to pixels by ViewUtil.
     */
    override fun setDialogLayout() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(414f)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        initView()
    }

    private fun initView() {
        // Title order must match the fragments list built below: index 0 is the shut-up page and
        // index 1 the black list page.
        val titles = listOf(getString(R.string.str_shut_up), getString(R.string.black_list))
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                // Index 1 takes blackNum and any other index takes shutUpNum, so with shutUpNum at
                // 3 the first tab reads the shut-up title followed by (3).
                return ColorTransitionPagerTitleView(context).apply {
                    // Tab title with its list count, e.g. "Title(3)"
                    text = "${titles[index]}(${if (index == 1) blackNum else shutUpNum})"
                    normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
                    selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
                    textSize = 18f
                    setOnClickListener {
                        requireView().findViewById<ViewPager2>(R.id.viewpager2)
                            .setCurrentItem(index)
                    }
                }
            }

            // No indicator is drawn; the selected tab shows only through its change from
            // normalColor to selectedColor.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        commonNavigator.isAdjustMode = false
        val shutUpFragment = LiveShutUpListFragment().apply {
            // notifyDataSetChanged makes the navigator call getTitleView again, so a result of 5
            // from the black list fragment turns its tab into the black list title with (5).
            onResult { result ->
                shutUpNum = result
                commonNavigator.adapter?.notifyDataSetChanged()
            }
        }
        val blackFragment = LiveBlackListFragment().apply {
            onResult { result ->
                blackNum = result
                commonNavigator.adapter?.notifyDataSetChanged()
            }
        }
        val fragments = arrayListOf<Fragment>(
            shutUpFragment,
            blackFragment
        )
        requireView().findViewById<ViewPager2>(R.id.viewpager2).adapter =
            FragmentViewPager2Adapter(fragments, this)
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        ViewPager2Helper.bind(
            requireView().findViewById<MagicIndicator>(R.id.indicator),
            requireView().findViewById<ViewPager2>(R.id.viewpager2)
        )
        // With two pages, a limit of 2 keeps both fragments created, so the black list can report
        // its count before the user swipes to it.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 2
    }

    /**
     * Shown on tab 1; stays 0 until LiveBlackListFragment reports a result.
     */
    private var blackNum = 0

    /**
     * Shown on tab 0; stays 0 until LiveShutUpListFragment reports a result.
     */
    private var shutUpNum = 0
}
