/*
 * Shows a bottom sheet that previews one kind of noble perk as a swipeable image pager, with a tab
 * strip of level titles above it. A caller opens it through showDialog in the companion, which
 * stores the feature kind and the viewer's current level in the arguments. onViewCreated reads
 * these back, builds the titles, ties the MagicIndicator strip to the ViewPager2, fills the pager
 * from getFeatureImaData and jumps to the page for the current level. The card feature has four
 * pages that start at level 2, and every other feature has five that start at level 1.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class NobleFeaturePreviewDialog : BaseDialogFragment() {
    /**
     * The viewer's noble level, used only to choose the starting page. It is 0 when showDialog
     * gets no level.
     */
    private var currNobleType = 0
    /**
     * One of the four companion constants. Any other value gives an empty pager, and the title
     * text is not changed.
     */
    private var featureType = 0

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_noble_preview
    }

    override fun setDialogLayout() {
        // MATCH_PARENT: the sheet spans the full width at a fixed 346dp height.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(346f))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read from the arguments, so a dialog recreated by the system keeps its feature and level.
        currNobleType = arguments?.getInt("currNobleType") ?: 0
        featureType = arguments?.getInt("featureType") ?: 0
        // Pins the sheet to the bottom edge and sets the window's animation style on its existing
        // attributes object.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val params = dialog?.window?.attributes
        params?.windowAnimations = R.style.Animation_Bottom_Rising

        // isCard sets both the title list and the tab layout mode. Card titles begin at noble_2 to
        // match the card images 2 to 5, so page i shows level i + 2.
        val isCard = featureType == FeatureCard
        val listTitle = if (isCard) {
            arrayListOf(
                getString(R.string.noble_2),
                getString(R.string.noble_3),
                getString(R.string.noble_4),
                getString(R.string.noble_5)
            )
        } else {
            arrayListOf(
                getString(R.string.noble_1),
                getString(R.string.noble_2),
                getString(R.string.noble_3),
                getString(R.string.noble_4),
                getString(R.string.noble_5)
            )
        }

        val commonNavigator = CommonNavigator(context)
        // Makes one title view per entry in listTitle, so the tab count always equals the title
        // count.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return listTitle.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#F7D4BB")
                // The normal and selected colours are the same, so only the indicator line marks
                // the current tab.
                simplePagerTitleView.selectedColor = Color.parseColor("#F7D4BB")
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.text = listTitle[index]
                // A tap only moves the pager. The bind call below then moves the indicator to
                // follow it.
                simplePagerTitleView.setOnClickListener {
                    requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#F7D4BB"))
                indicator.setLineHeight(ViewUtil.dip2px(2f).toFloat())
                indicator.setLineWidth(ViewUtil.dip2px(56f).toFloat())
                // MODE_EXACTLY draws the fixed 56dp line width instead of matching each title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = ViewUtil.dip2px(8f).toFloat()
                return indicator
            }
        }
        // Adjust mode shares the width equally among the four card tabs. With five titles, each
        // tab keeps its own width.
        commonNavigator.isAdjustMode = isCard
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator

        // Each item is a drawable resource id, which is shown in the image view of the item
        // layout.
        val mAdapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.user_item_noble_feature_preview_img) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.img).setImageResource(item)
            }
        }
        // getFeatureImaData needs the view to exist because it also writes titleTv, so it can only
        // run after onViewCreated starts.
        mAdapter.setList(getFeatureImaData())
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = mAdapter
        // A limit equal to the page count keeps all pages built, so swiping does not rebind their
        // images.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = listTitle.size
        ViewPager2Helper.bind(requireView().findViewById<MagicIndicator>(R.id.indicator), requireView().findViewById<ViewPager2>(R.id.viewPager))
        // Card previews start at noble level 2, the others at level 1
        if (isCard) {
            // Example: level 4 on the card preview gives index 2, the noble_4 tab. Level 6 gives
            // 4, which is not below 4, so the pager stays on its first page.
            if (currNobleType - 2 < listTitle.size) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(currNobleType - 2, false)
            }
        } else {
            // Example: level 5 gives index 4, the last of the five pages. Level 6 gives 5, which
            // is not below 5, so no jump is made.
            if (currNobleType - 1 < listTitle.size) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(currNobleType - 1, false)
            }
        }
    }

    /**
     * Picks the image set from featureType and sets the dialog heading as a side effect. The list
     * order must match the order of listTitle, because page index and tab index are the same.
     */
    private fun getFeatureImaData(): List<Int> {
        val imgList: MutableList<Int>
        when (featureType) {
            FeatureAvatar -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.noble_t_6)
                imgList = mutableListOf(
                    R.mipmap.ic_noble_avatar_1,
                    R.mipmap.ic_noble_avatar_2,
                    R.mipmap.ic_noble_avatar_3,
                    R.mipmap.ic_noble_avatar_4,
                    R.mipmap.ic_noble_avatar_5
                )
            }

            FeatureCard -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.noble_card)
                imgList = mutableListOf(
                    R.mipmap.ic_noble_card_2,
                    R.mipmap.ic_noble_card_3,
                    R.mipmap.ic_noble_card_4,
                    R.mipmap.ic_noble_card_5
                )
            }

            FeatureBubble -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.noble_bubble)
                imgList = mutableListOf(
                    R.mipmap.ic_noble_bubble_1,
                    R.mipmap.ic_noble_bubble_2,
                    R.mipmap.ic_noble_bubble_3,
                    R.mipmap.ic_noble_bubble_4,
                    R.mipmap.ic_noble_bubble_5
                )
            }

            FeaturePromotion -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = getString(R.string.noble_upgrade)
                imgList = mutableListOf(
                    R.mipmap.ic_noble_notify_1,
                    R.mipmap.ic_noble_notify_2,
                    R.mipmap.ic_noble_notify_3,
                    R.mipmap.ic_noble_notify_4,
                    R.mipmap.ic_noble_notify_5
                )
            }

            else -> {
                // For an unknown feature type the list is empty, so the pager has no pages and the
                // heading keeps its text from the layout.
                imgList = ArrayList()
            }
        }
        return imgList
    }

    companion object {
        /**
         * These values are compared with featureType in onViewCreated and in getFeatureImaData.
         */
        const val FeatureAvatar = 0
        const val FeatureCard = 1
        const val FeatureBubble = 2
        const val FeaturePromotion = 3
        /**
         * Both values go into the arguments rather than into fields, so onViewCreated can read
         * them after the system recreates the fragment.
         */
        fun showDialog(fm: FragmentManager, featureType: Int, currNobleType: Int = 0) {
            val dialog = NobleFeaturePreviewDialog()
            val bundle = Bundle()
            bundle.putInt("currNobleType", currNobleType)
            bundle.putInt("featureType", featureType)
            dialog.arguments = bundle
            dialog.show(fm, "NobleFeaturePreviewDialog")
        }
    }
}
