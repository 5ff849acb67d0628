/*
 * Shows one user's fan rankings as four pages (day, week, month and total), each a
 * FansRankFragment built with the same userId. A MagicIndicator title strip is bound to the
 * ViewPager2, so taps and swipes stay in sync. After the first layout pass, the pager is pushed
 * down by the on-screen y position of the bg_white view. The screen opens on the total page.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.fragment.FansRankFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class FansRankListActivity:HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * initView reads userId back with 0 as the default when the extra is missing.
         */
        fun start(context: Context,userId:Long){
            val intent = Intent(context, FansRankListActivity::class.java)
            intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }


    var userId:Long = 0
    override fun setLayoutId() = R.layout.user_activity_fans_rank_list

    override fun initView() {
        setEnableBack(false)
        userId = intent.getLongExtra("userId",0)


        // The order must match labelNameList, because page index i is shown under title i.
        val mFragments = mutableListOf<Fragment>(
            FansRankFragment.getInstance(FansRankFragment.rankTypeDay,userId),
            FansRankFragment.getInstance(FansRankFragment.rankTypeWeek,userId),
            FansRankFragment.getInstance(FansRankFragment.rankTypeMonth,userId),
            FansRankFragment.getInstance(FansRankFragment.rankTypeTotal,userId)
        )


        val labelNameList = mutableListOf(
            getString(R.string.day_rank),
            getString(R.string.week_rank),
            getString(R.string.month_rank),
            getString(R.string.total_rank)
        )
        val mAdapter = FragmentViewPager2Adapter(mFragments, this)
        findViewById<ViewPager2>(R.id.fragmentPager).adapter = mAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = initCommonNavigator(labelNameList)
        // A limit equal to the page count lets ViewPager2 create and keep all four pages instead
        // of rebuilding them on swipe.
        findViewById<ViewPager2>(R.id.fragmentPager).offscreenPageLimit = labelNameList.size
        ViewPager2Helper.bind(findViewById(R.id.indicator),findViewById(R.id.fragmentPager))
        // Primes the indicator with page 0 at zero offset so it draws an initial selected state
        // before the pager reports any scrolling.
        findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(0,0f,0)

        findViewById<View>(R.id.bg_white).viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed on its first call so the margin is applied once; otherwise the
                // layoutParams change below would trigger another layout and run this again.
                findViewById<View>(R.id.bg_white).viewTreeObserver.removeGlobalOnLayoutListener(this)
                val location = intArrayOf(0, 0) //初始化一个数组，x坐标放在下标为0的位置，y坐标放在下标为1的位置
                findViewById<View>(R.id.bg_white).getLocationInWindow(location)
                // The window y of bg_white becomes the pager's top margin in pixels, e.g. 300
                // gives a 300 px margin. The cast requires the pager's parent to be a
                // ConstraintLayout.
                var windowY = location[1]
                val layoutParams = findViewById<ViewPager2>(R.id.fragmentPager).layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).setMargins(0,windowY,0,0)
                findViewById<ViewPager2>(R.id.fragmentPager).layoutParams = layoutParams
            }
        })
        // Index 3 is the total ranking page; passing false jumps there without a scroll animation.
        findViewById<ViewPager2>(R.id.fragmentPager).setCurrentItem(3,false)


    }

    private fun initCommonNavigator(titleList: List<String>): CommonNavigator {
        val mSlidingAdapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = titleList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = titleList[index]
                    normalColor = Color.parseColor("#66FFFFFF")
                    selectedColor = Color.parseColor("#FFFFFF")
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    // A tap moves the pager to that title's page, and ViewPager2Helper carries the
                    // change back to the indicator.
                    setOnClickListener {
                        this@FansRankListActivity.findViewById<ViewPager2>(R.id.fragmentPager).setCurrentItem(index)
                    }
                }
            }

            // No underline indicator is drawn, so the selected tab is shown only by the title's
            // colour transition.
            override fun getIndicator(context: Context): IPagerIndicator? {

                return null
            }
        }

        val navigator = CommonNavigator(this)
        navigator.adapter = mSlidingAdapter

        return navigator
    }

}
