/*
 * Builds the tab strip for the gift dialog's pager with MagicIndicator, with one title per entry
 * in titleList and a single line indicator under the selected title. Each title shifts between
 * color_white_tra40 and color_main_1 as the pager moves. Tapping a title moves the dialog's
 * viewpager2Gift to that title's index.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setTypeFaceBlackBold
import com.live.voice_room.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class GiftNewDialogCommonNavigatorAdapter(
    private val titleList: List<String>,
    private val giftDialog: GiftNewDialog
) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titleList.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            setPadding(ViewUtil.dip2px(20f), 0, ViewUtil.dip2px(20f), 0)
            text = titleList[index]
            setTypeFaceBlackBold()
            normalColor = ContextCompat.getColor(context, R.color.color_white_tra40)
            selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setOnClickListener {
                // The ViewPager2 is looked up through giftDialog on each tap, so the dialog's
                // layout must contain viewpager2Gift by the time a title is clicked.
                giftDialog.findViewById<ViewPager2>(R.id.viewpager2Gift).setCurrentItem(index)
            }
        }//导航标题代码结束

    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            setColors(ContextCompat.getColor(context, R.color.color_main_1))
            roundRadius = ViewUtil.dp2px(2).toFloat()
            lineHeight = ViewUtil.dp2px(3).toFloat()
            lineWidth = ViewUtil.dp2px(28).toFloat()
            // MODE_EXACTLY makes the line use the fixed 28dp lineWidth instead of following each
            // title's width.
            mode = LinePagerIndicator.MODE_EXACTLY
        }
    }


}
