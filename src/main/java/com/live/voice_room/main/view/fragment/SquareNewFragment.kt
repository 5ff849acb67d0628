/*
 * Hosts three SquareChildFragment feeds (attention, hot, new) in a ViewPager2 with a scaling title
 * strip, opening on the third page. A data-type and gender filter held here is pushed to every
 * child by refresh, either after the filter dialog is confirmed or after a login or SetSquare
 * event, which resets both filters to 0 and moves to the third page. Re-tapping the top triggers
 * topRefreshData, which at most once per 3 seconds scrolls the current feed back to its start.
 * EventBus subscriptions live between initView and onDestroyView, so the events only arrive while
 * the view exists.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.privador.library.ui.base.HTabFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.magic_indicator.ScaleTransitionPagerTitleView
import com.live.voice_room.R
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.ui.dialog.SquareFilterDialog
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.event.SetSquare
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.util.UserUtil

import kotlinx.android.synthetic.main.square_fragment_new.*

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SquareNewFragment : HTabFragment(), View.OnClickListener {
    /**
     * Filter values passed to each child by refresh; 0 is the value both return to on a reset.
     */
    private var mDataType: Int = 0
    private var mSexType: Int = 0

    companion object {
        val TAG: String = SquareNewFragment::class.java.simpleName
        fun newInstance(): SquareNewFragment {
            return SquareNewFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.square_fragment_new
    }

    override fun getFragments(): List<Fragment> {
        return listOf(
            SquareChildFragment.newInstance(SquareChildFragment.TYPE_ATTENTION),
            SquareChildFragment.newInstance(SquareChildFragment.TYPE_HOT),
            SquareChildFragment.newInstance(SquareChildFragment.TYPE_NEW)
        )
    }

    override fun initView(view: View) {
        // Registered here and unregistered in onDestroyView; both subscribers run on the main
        // thread because they touch viewpager.
        EventBus.getDefault().register(this)
        // Top padding equal to the status bar height keeps the content below it.
        rootView.setPaddingRelative(
            0,
            ViewUtil.getStatusBarHeight(mContext),
            0,
            0
        )
        initClick()
        // Title order must match the fragment order from getFragments, since a title's index is
        // also the page it selects.
        val labelNameList = mutableListOf(
            mContext.getString(R.string.square_attention),
            mContext.getString(R.string.square_hot),
            mContext.getString(R.string.square_least)
        )
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return labelNameList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)

                colorTransitionPagerTitleView.run {
                    // Unselected titles shrink to 83 percent and grow to full size as their page
                    // becomes selected.
                    this.minScale = 0.83f
                    this.text = labelNameList[index]
                    this.normalColor = ContextCompat.getColor(context, R.color.color_main_3)
                    this.selectedColor = ContextCompat.getColor(context, R.color.color_main_1)
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    setOnClickListener {
                        viewpager.currentItem = index
                    }
                }

                return colorTransitionPagerTitleView
            }

            // Returning null draws no indicator under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        setViewPager(indicator, commonNavigator, viewpager)
        // A limit of 3 covers every page, so all three feeds stay created while switching tabs.
        viewpager.offscreenPageLimit = 3
        // Index 2 is the TYPE_NEW feed; false jumps there without the scroll animation.
        viewpager.setCurrentItem(2,false)
    }

    /**
     * A login change is handled exactly like a SetSquare event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun isLoginState(userLoginBus: UserLoginBus?) {
        setSquare(SetSquare())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun setSquare(square: SetSquare?) {
        // Both filters go back to 0 before every child reloads, then the pager scrolls to the
        // third page.
        mDataType = 0
        mSexType = 0
        refresh()
        viewpager.setCurrentItem(2)
    }

    /**
     * Time of the last accepted top refresh; starting at 0 lets the first call through.
     */
    private var lastRefreshTime = 0L;
    override fun topRefreshData() {
        //防止太快点击
        if (System.currentTimeMillis() - lastRefreshTime < 3000)
            return
        // Skips the work if the view is gone or the fragments are not yet built.
        if (view?.findViewById<ViewPager2>(R.id.viewpager) == null || fragmentList.isEmpty()) {
            return
        }
        // The timestamp is set only after the guards pass, so a call rejected by them does not
        // delay the next one.
        lastRefreshTime = System.currentTimeMillis()
        // Each case scrolls the feed on the current page to position 0; any other index does
        // nothing.
        when (viewpager.currentItem) {
            0 -> {
                (fragmentList[0] as SquareChildFragment).scrollPosition(0)
            }
            1 -> {
                (fragmentList[1] as SquareChildFragment).scrollPosition(0)
            }
            2 -> {
                (fragmentList[2] as SquareChildFragment).scrollPosition(0)
            }
        }
    }


    private fun refresh() {
        /**
         * 刷新广场
         */
        fragmentList.forEach {
            // Only SquareChildFragment entries receive the current filter; any other fragment is
            // skipped.
            if (it is SquareChildFragment) {
                it.onRefreshData(mDataType, mSexType)
            }
        }
    }

    override fun lazyData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.chunfeng.live.cavs.R.id.iv_post -> {
                // The publish screen opens only when isLoginToDialog returns true.
                if (UserUtil.isLoginToDialog()) {
                    SquarePublishActivity.startActivity(mContext)
                }
            }
            com.chunfeng.live.cavs.R.id.filterIv -> {
                // The dialog opens with the current filter; on confirm the new values are stored
                // and every child reloads, while the current page stays.
                SquareFilterDialog.showDialog(mContext, mDataType, mSexType,
                    object : SquareFilterDialog.SquareFilterListener {
                        override fun onFilterData(type: Int, gender: Int) {
                            mDataType = type
                            mSexType = gender
                            refresh()
                        }
                    })
            }
        }
    }

    private fun initClick() {
        // Both buttons route to onClick through the click listener that blocks double taps.
        iv_post.setClickNotDoubleListener(this)
        filterIv.setClickNotDoubleListener(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the page currently shown hears the hidden-state change, and the bounds check skips
        // it before the fragments exist.
        val curPos = viewpager.currentItem
        if (curPos < fragmentList.size) {
            fragmentList[curPos].onHiddenChanged(hidden)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

}
