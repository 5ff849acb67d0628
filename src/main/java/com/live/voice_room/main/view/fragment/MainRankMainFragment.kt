/*
 * Shows a ranking screen with day, week and month tabs, each backed by its own MainRankFragment
 * child, plus a filter that switches the current tab between the current and the previous period.
 * getFragments builds the three children in tab order, and the tab click handlers and the popup's
 * when-branches rely on that order through currFragment (0 day, 1 week, 2 month). The per-tab
 * period choice is kept in dayType, weekType and monthType. That state drives the filter label
 * when a tab is selected, the preselected option when the popup opens, and the value passed to the
 * child's getData when an option is picked.
 */
package com.live.voice_room.main.view.fragment

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.fragment.app.Fragment

import com.privador.library.ui.base.HTabFragment
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R

import kotlinx.android.synthetic.main.main_item_rank.*

class MainRankMainFragment : HTabFragment() {
    private var dayType = 1 //1 today 2 ysterday
    private var weekType = 1 //1 this 2 last week
    private var monthType = 1 //1 this 2 last month

    private var pageType: Int = 0

    var dayFragment: MainRankFragment? = null
    var weekFragment: MainRankFragment? = null
    var monthFragment: MainRankFragment? = null

    private var currFragment: Int = 0

    override fun getFragments(): MutableList<Fragment> {
        // Falls back to 1 only when arguments are null; a Bundle that lacks the key yields 0 from
        // getInt.
        pageType = arguments?.getInt("pageType") ?: 1

        // The second argument is 1, 2 or 3 for the day, week and month children; list position
        // must equal the tab index used in currFragment.
        dayFragment = MainRankFragment.getInstance(pageType, 1)
        weekFragment = MainRankFragment.getInstance(pageType, 2)
        monthFragment = MainRankFragment.getInstance(pageType, 3)

        val listFragment = mutableListOf<Fragment>()
        listFragment.add(dayFragment!!)
        listFragment.add(weekFragment!!)
        listFragment.add(monthFragment!!)
        return listFragment
    }

    override fun getLayoutId(): Int {
        return R.layout.main_item_rank
    }

    override fun getFragmentLayoutId(): Int {
        return com.chunfeng.live.cavs.R.id.frameLayout
    }

    private var popupWindowDateType: PopupWindow? = null

    override fun initView(views: View?) {
        // Top padding is status bar plus toolbar height minus 10dp; e.g. a 72px status bar, a
        // 168px toolbar and 10dp = 30px give 210px.
        typeLayout.setPaddingRelative(
            ViewUtil.dip2px(10f),
            ViewUtil.getStatusBarHeight() + mContext.resources.getDimension(R.dimen.baseToolbarHeight).toInt() - ViewUtil.dip2px(10f),
            0,
            0
        )

        // Each tab handler also refreshes the filter label from that tab's own stored period, so
        // switching tabs shows what that tab last chose rather than the previous tab's choice.
        dayTv.setOnClickListener {
            tabUI(0)
            setFragment(0)
            // currFragment must be updated here because the popup reads it to decide which labels
            // to show and which child to reload.
            currFragment = 0
            if (dayType == 1) {
                dateFilterTv.text = getString(R.string.this_day)
            } else {
                dateFilterTv.text = getString(R.string.yesterday)
            }
        }
        weekTv.setOnClickListener {
            tabUI(1)
            setFragment(1)
            currFragment = 1
            if (weekType == 1) {
                dateFilterTv.text = getString(R.string.this_week)
            } else {
                dateFilterTv.text = getString(R.string.last_week)
            }
        }
        monthTv.setOnClickListener {
            tabUI(2)
            setFragment(2)
            currFragment = 2
            if (monthType == 1) {
                dateFilterTv.text = getString(R.string.this_month)
            } else {
                dateFilterTv.text = getString(R.string.last_month)
            }
        }

        filterLL.setClickNotDoubleListener {
            showAsDropDown()
        }

        //初始化第一个显示的fragment
        tabUI(0)
        setFragment(0)
    }

    // Marks exactly one of the three tabs selected and bold for positions 0 to 2; any other value
    // leaves all three unselected and normal.
    private fun tabUI(checkPosition: Int) {
        dayTv.isSelected = checkPosition == 0
        dayTv.typeface = if (checkPosition == 0) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        weekTv.isSelected = checkPosition == 1
        weekTv.typeface = if (checkPosition == 1) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        monthTv.isSelected = checkPosition == 2
        monthTv.typeface = if (checkPosition == 2) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }


    override fun lazyData() {

    }

    companion object {
        /**
         * pageType is stored in the arguments under "pageType" so getFragments can read it back
         * and pass it to every child.
         */
        fun getInstance(pageType: Int): MainRankMainFragment {
            val fragment = MainRankMainFragment()
            val bundle = Bundle()
            bundle.putInt("pageType", pageType)
            fragment.arguments = bundle
            return fragment
        }

    }

    // The popup is inflated fresh on every open, so its selected option is rebuilt from the stored
    // period for the current tab each time.
    private fun showAsDropDown() {
        val popupWindowView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_select_date, null, false)
        // Inside apply, bare text and isSelected refer to the this_date view; last_date is looked
        // up again wherever it is changed.
        popupWindowView.findViewById<HTextView>(R.id.this_date).apply {
            when (currFragment) {
                0 -> {
                    if (dayType == 1) {
                        isSelected = true
                    } else {
                        popupWindowView.findViewById<HTextView>(R.id.last_date).isSelected = true
                    }
                    text = getString(R.string.this_day)
                    popupWindowView.findViewById<HTextView>(R.id.last_date).text =
                        getString(R.string.yesterday)
                }
                1 -> {
                    if (weekType == 1) {
                        isSelected = true
                    } else {
                        popupWindowView.findViewById<HTextView>(R.id.last_date).isSelected = true
                    }
                    text = getString(R.string.this_week)
                    popupWindowView.findViewById<HTextView>(R.id.last_date).text =
                        getString(R.string.last_week)
                }
                2 -> {
                    if (monthType == 1) {
                        isSelected = true
                    } else {
                        popupWindowView.findViewById<HTextView>(R.id.last_date).isSelected = true
                    }
                    text = getString(R.string.this_month)
                    popupWindowView.findViewById<HTextView>(R.id.last_date).text =
                        getString(R.string.last_month)
                }
            }

            // Picking the current period stores 1 for the active tab and asks only that tab's
            // child to reload with it.
            setClickNotDoubleListener {
                isSelected = true
                when (currFragment) {
                    0 -> {
                        dayType = 1
                        dayFragment?.getData(dayType)
                    }
                    1 -> {
                        weekType = 1
                        weekFragment?.getData(weekType)
                    }
                    2 -> {
                        monthType = 1
                        monthFragment?.getData(monthType)
                    }
                }
                // Copies the chosen option's label, such as the this-week string, into the filter
                // text.
                dateFilterTv.text = text
                // popupWindowDateType is only assigned after these listeners are set, but clicks
                // can only arrive once the popup is shown, by which time it holds this window.
                popupWindowDateType?.dismiss()
            }
        }
        popupWindowView.findViewById<HTextView>(R.id.last_date).apply {
            // Mirrors the this_date handler but stores 2, the previous period, for the active tab.
            setClickNotDoubleListener {
                isSelected = true
                when (currFragment) {
                    0 -> {
                        dayType = 2
                        dayFragment?.getData(dayType)
                    }
                    1 -> {
                        weekType = 2
                        weekFragment?.getData(weekType)
                    }
                    2 -> {
                        monthType = 2
                        monthFragment?.getData(monthType)
                    }
                }
                dateFilterTv.text = text
                popupWindowDateType?.dismiss()
            }
        }

        // The arrow turns from 0 to 180 degrees on open and from 180 to 360 on dismiss, so it ends
        // pointing the original way.
        setImgRotate(filterDownIv, 0f, 180f)
        val popupWindow =
            PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //设置可点击
        popupWindow.isTouchable = true
        //设置可获取焦点
        popupWindow.isFocusable = true
        // Offsets the popup horizontally by +20dp anchored to the end in RTL layouts, or by -70dp
        // anchored to the start otherwise.
        popupWindow.showAsDropDown(
            filterLL,
            ViewUtil.dip2px(if (RTLUtils.isRTL()) 20f else -70f),
            0,
            if (RTLUtils.isRTL()) Gravity.END or Gravity.TOP else Gravity.START or Gravity.TOP
        )
        //窗口关闭时使图标回到原来的方向
        popupWindow.setOnDismissListener {
            setImgRotate(filterDownIv, 180f, 360f)
        }
        popupWindowDateType = popupWindow
    }

    // Animates the view's rotation property between the two angles over 200 ms; the view keeps the
    // end angle afterwards.
    private fun setImgRotate(view: View, startRotate: Float, endRotate: Float) {
        val animator = ObjectAnimator.ofFloat(view, "rotation", startRotate, endRotate)
        animator.duration = 200
        animator.start()
    }

}
