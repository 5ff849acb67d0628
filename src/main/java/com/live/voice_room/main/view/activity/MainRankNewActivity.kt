/*
 * Hosts a two-tab ranking screen whose tab pair and starting tab both come from the pageType
 * extra. startActivity puts the type in the intent, and onCreate reads it before super.onCreate.
 * getFragments and initView then branch on it to pick the fragment pair, the tab labels and the
 * first page. Tapping a label and swiping the pager both end in selectHot or selectRich, which
 * restyle the two labels and keep the pager on the matching index. The right title button opens a
 * web page whose address depends on the same pair.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.ui.base.HTabActivity
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.main.view.fragment.MainRankMainFragment

class MainRankNewActivity : HTabActivity() {

    companion object {

        fun startActivity(context: Context, pageType: Int) {
            context.startActivity(Intent(context, MainRankNewActivity::class.java).putExtra("pageType", pageType))
        }

        /**
         * Types 1 and 2 form one group and 3 and 4 the other. The page opened first is the
         * fragment created with the type's own number; for example, pageShenhao (4) opens on index
         * 1, MainRankMainFragment.getInstance(4).
         */
        const val pagePopul = 3
        const val pageCharm = 1
        const val pageShenhao = 4
        const val pageHoaqi = 2
    }

    /**
     * pagePopul is used when the intent carries no pageType extra.
     */
    private var pageType = pagePopul

    override fun setLayoutId(): Int {
        return R.layout.main_activity_rank_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.setEnableBack(false)
        // This is read before super.onCreate because getFragments and initView branch on pageType
        // and must see the requested value, not the default.
        pageType = intent?.getIntExtra("pageType", pagePopul) ?: pagePopul
        super.onCreate(savedInstanceState)
        // Adds 10dp of right padding to the title bar's right area, converted to pixels.
        titleBar.findViewById<View>(R.id.rightLinearLayout)?.setPadding(
            0,
            0,
            ViewUtil.dip2px(10f),
            0
        )
    }

    /**
     * Any type outside 1 to 4 matches no branch, so this returns an empty list and the pager has
     * no pages.
     */
    override fun getFragments(): MutableList<Fragment> {
        val listFragment = ArrayList<Fragment>()
        when (pageType) {
            pageCharm,pageHoaqi -> {
                listFragment.add(MainRankMainFragment.getInstance(1))
                listFragment.add(MainRankMainFragment.getInstance(2))
            }
            pagePopul,pageShenhao -> {
                listFragment.add(MainRankMainFragment.getInstance(3))
                listFragment.add(MainRankMainFragment.getInstance(4))
            }
        }
        return listFragment
    }

    override fun onSpainViewInit() {
        super.onSpainViewInit()
        // Tints the title bar's back arrow white.
        titleBar.findViewById<ImageView>(R.id.leftImg)?.imageTintList = ColorStateList.valueOf(Color.parseColor("#ffffff"))
    }

    override fun initView() {
        // The label text follows the same grouping as getFragments, so each label names the
        // fragment at its index.
        when (pageType) {
            pageCharm,pageHoaqi -> {
                findViewById<TextView>(R.id.tv_hot_rank).text = getString(R.string.popularity_rank)
                findViewById<TextView>(R.id.tv_rich_rank).text = getString(R.string.roller_rank)
            }
            pagePopul,pageShenhao -> {
                findViewById<TextView>(R.id.tv_hot_rank).text = getString(R.string.hot_rank)
                findViewById<TextView>(R.id.tv_rich_rank).text = getString(R.string.rich_rank)
            }

        }
        titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener{
            override fun rightOnClick(v: View, position: Int) {
                // Appends 1 to the rank link for the pageCharm/pageHoaqi group and 2 otherwise;
                // for example, pageShenhao opens the rank link followed by 2.
                var h5 = Constant.H5LinkUrl.rank
                h5 += if( pageType == pageHoaqi || pageType == pageCharm){
                    1
                }else{
                    2
                }
                H5Activity.start(this@MainRankNewActivity,h5)
            }

        })
        findViewById<TextView>(R.id.tv_hot_rank).setOnClickListener { selectHot() }
        findViewById<TextView>(R.id.tv_rich_rank).setOnClickListener {selectRich() }
        setViewPager(findViewById(R.id.viewpager))
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Swipes land here, and each one restyles the labels through selectHot or selectRich.
            // With two fragments, only positions 0 and 1 occur.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        selectHot()
                    }
                    1 -> {
                        selectRich()
                    }
                }
            }
        })
        // A type outside 1 to 4 also falls into the first branch and selects index 0.
        // setCurrentItem(1, false) jumps to the second page without a scroll animation.
        if (pageType != pageShenhao && pageType != pageHoaqi){
            findViewById<ViewPager2>(R.id.viewpager).currentItem = 0
        }else{
            findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1,false)
        }
    }

    /**
     * Enlarges the hot label to 18sp in color_main_1 and shrinks the other to 16sp in
     * color_main_3, then moves the pager to index 0. The label click and the page callback both
     * call it.
     */
    fun selectHot() {
        findViewById<TextView>(R.id.tv_hot_rank).apply {
            textSize = 18f
            setTextColor(ContextCompat.getColor(this@MainRankNewActivity, R.color.color_main_1))
        }
        findViewById<TextView>(R.id.tv_rich_rank).apply {
            textSize = 16F
            setTextColor(ContextCompat.getColor(this@MainRankNewActivity, R.color.color_main_3))
        }
        findViewById<ViewPager2>(R.id.viewpager).currentItem = 0
    }

    fun selectRich() {
        findViewById<TextView>(R.id.tv_rich_rank).apply {
            textSize = 18F
            setTextColor(ContextCompat.getColor(this@MainRankNewActivity, R.color.color_main_1))
        }
        findViewById<TextView>(R.id.tv_hot_rank).apply {
            textSize = 16F
            setTextColor(ContextCompat.getColor(this@MainRankNewActivity, R.color.color_main_3))
        }
        findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
    }
}
