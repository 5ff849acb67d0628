/*
 * Builds a tab title strip on the MagicIndicator CommonNavigator: the constructors store the
 * titles, an optional click listener and a text size, then init installs an adapter that turns
 * each title into a color-transition title view. The adapter reads these fields whenever it builds
 * a view, so both constructors set them before calling init. A tap on a title only reports its
 * index to the listener, and no indicator is drawn under the tabs.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.live.voice_room.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class CommonNavigatorView : CommonNavigator {

    private var titleList: List<String>? = null

    private var listener: OnActionListener? = null    //事件回调

    /**
     * Text size in sp; it stays 16 unless the four-argument constructor supplies another.
     */
    private var textSize = 16f

    constructor(context: Context?, titleList: List<String>, scanTextSize: Float, listener: OnActionListener?) : super(context) {
        this.titleList = titleList
        this.listener = listener
        this.textSize = scanTextSize
        init()
    }

    constructor(context: Context?, titleList: List<String>, listener: OnActionListener?) : super(context) {
        this.titleList = titleList
        this.listener = listener
        init()
    }

    private fun init() {
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // A null title list yields zero tabs rather than failing.
                return titleList?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView: ColorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                // An index outside the list gives an empty title instead of throwing.
                titleView.text = titleList?.run { if (index in 0..this.lastIndex) this[index] else "" }
                titleView.normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_60)
                titleView.selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                // The captured index is the tab position passed to onClickItem.
                titleView.setOnClickListener {
                    listener?.onClickItem(index)
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
    }

    interface OnActionListener {
        //点击指定子View
        fun onClickItem(position: Int)
    }
}
