/*
 * A bottom dialog with three tabs (audience, nobles, guard) in a ViewPager2, with a title strip
 * whose labels show a count for each tab. showDialog builds it with a starting tab, and
 * onViewCreated pins the window to the bottom and builds the tabs. Each child fragment reports its
 * count through a callback; the dialog stores it in a field and notifies the navigator adapter so
 * the titles are rebuilt with the new number. The noble and guard tabs can also close the dialog
 * after they open another screen.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

import kotlinx.android.synthetic.main.dialog_voice_viewpager.*

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class LiveVoiceViewPagerDialog : BaseDialogFragment() {
    //通过type 0:观众列表 1:贵宾列表 2:守护
    companion object {
        /**
         * A null context does nothing; showIndexTab matches the tab order, 0 to 2.
         */
        fun showDialog(
            context: Context?,
            showIndexTab: Int = 0
        ) {
            if (context == null) {
                return
            }
            val dialog = LiveVoiceViewPagerDialog()
            // Set before show so initView reads it when the view is created.
            dialog.showIndexTab = showIndexTab
            dialog.show(context, LiveVoiceViewPagerDialog::class.java.simpleName)
        }
    }

    override fun getImplLayoutId() = R.layout.dialog_voice_viewpager
    override fun isBgTransparent() = true
    override fun setDialogLayout() {
        // Full width and a fixed height of 438dp converted to pixels.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(438f)
        )
    }
    private var showIndexTab = 0

    /**
     * Counts shown in the tab titles; they read "(0)" until each tab reports.
     */
    internal var onlineNumberNum = 0
    internal var nobleNumberNum = 0
    internal var guardNumberNum = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        initView()
    }


    private fun initView() {
        val titles = listOf<String>(
            getString(R.string.audience_list),
            getString(R.string.nobles_default),
            getString(R.string.guard)
        )
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size

            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                // For example, index 1 with nobleNumberNum 12 gives the nobles title followed by
                // "(12)"; index 2 or higher uses the guard count.
                simplePagerTitleView.text = titles[index] + "(" + when (index) {
                    0 -> onlineNumberNum
                    1 -> nobleNumberNum
                    else -> guardNumberNum
                } + ")"
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_40)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)//SP
                // The pager is looked up on each click, so nothing is read while the dialog has no
                // view.
                simplePagerTitleView.setOnClickListener { view?.findViewById<ViewPager2>(R.id.viewpager2)?.currentItem = index }
                return simplePagerTitleView
            }

            // Returns null, so no indicator is drawn under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        // Adjust mode off: titles keep their own widths and can scroll, rather than sharing the
        // width evenly.
        commonNavigator.isAdjustMode = false
        val tab1Fragment = LiveVoiceTabMemberFragment().apply {
            onResult {
                onlineNumberNum = it
                commonNavigator.adapter?.notifyDataSetChanged()}
        }
        val tab2Fragment = LiveVoiceTabNoblerFragment().apply {
            onResult(object : LiveVoiceTabNoblerFragment.OnActionListener {
                override fun onDismiss() {
                    dismiss()
                }

                override fun onNobleNum(num: Int) {
                    // The label reaches the dialog's field from inside the anonymous listener.
                    this@LiveVoiceViewPagerDialog.nobleNumberNum = num
                    commonNavigator.adapter?.notifyDataSetChanged()
                }
            })
        }
        val tab3Fragment = LiveVoiceTabGuardFragment().apply {
            onResult(object : LiveVoiceTabGuardFragment.OnActionListener {
                override fun onDismiss() {
                    dismiss()
                }

                override fun onGuardNum(num: Int) {
                    this@LiveVoiceViewPagerDialog.guardNumberNum = num
                    commonNavigator.adapter?.notifyDataSetChanged()
                }
            })
        }

        val fragments = arrayListOf<Fragment>()
        fragments.add(tab1Fragment)
        fragments.add(tab2Fragment)
        fragments.add(tab3Fragment)
        // The order of this list sets each tab's index, which must match the title order above.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).adapter = FragmentViewPager2Adapter(
            fragments, this
        )
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // With 3 pages and a limit of 3, every tab is created at once, so all counts can arrive
        // before a tab is opened.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 3
        // Keeps the title strip in step with swipes between pages.
        ViewPager2Helper.bind(indicator, viewpager2)
        // Jumps to the starting tab without a scroll animation.
        requireView().findViewById<ViewPager2>(R.id.viewpager2).setCurrentItem(showIndexTab, false)

    }
}
