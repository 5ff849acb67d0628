/*
 * Hosts four dress-up pages (avatar frame, car, medal, bubble) in a ViewPager2 with a
 * MagicIndicator tab strip, wired together through HTabActivity's setViewPager. Three lists share
 * one order and must stay aligned: the fragments in getFragments, the titles in initView, and the
 * one-based position constants. Each tab title switches the pager when tapped, and its color
 * follows the scroll. The title bar's right icon opens a help page for whichever page is showing.
 */
package com.live.voice_room.bussness.user.personalized.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.ui.base.HTabActivity
import com.privador.library.ui.common.H5Activity
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedAvatarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBaseFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedBubbleFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedCarFragment
import com.live.voice_room.bussness.user.personalized.fragment.PersonalizedMedalFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * @describe 个性化装扮
 */
class PersonalizedDressActivity : HTabActivity() {

    /**
     * These positions are one-based (page index + 1), the same numbering appended to the help
     * link.
     */
    companion object {
        const val positionAvatar = 1
        const val positionCar = 2
        const val positionMedal = 3
        const val positionBubble = 4

        /**
         * Launches with a plain explicit intent that carries no extras.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PersonalizedDressActivity::class.java))
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_personalized_dress
    }

    override fun isFontIconDark(): Boolean {
        return false
    }

    /**
     * Page index i shows fragment i and is labelled titles[i], so reordering here requires
     * reordering the titles too.
     */
    override fun getFragments(): List<Fragment> {
        return listOf<PersonalizedBaseFragment<*>>(
            PersonalizedAvatarFragment(),
            PersonalizedCarFragment(),
            PersonalizedMedalFragment(),
            PersonalizedBubbleFragment()
        )
    }

    override fun initView() {
        setSwipeBackEnable(false)

        titleBar.addRightSrc(R.mipmap.ic_personalized_why)
        titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener{
            override fun rightOnClick(v: View, position: Int) {
                // Appends the one-based page number to the link. On the car page, currentItem 1
                // gives suffix 2, which equals positionCar.
                H5Activity.start(this@PersonalizedDressActivity, Constant.H5LinkUrl.personalized + (findViewById<ViewPager2>(R.id.viewPager).currentItem + 1))
            }
        })

        // The titles must keep the same order as getFragments.
        val titles = listOf(getString(R.string.avatar_frame), getString(R.string.car_frame), getString(R.string.medal), getString(R.string.bubble))
        //Tab
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = titles[index]
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.color_text_white_trans_40))
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.color_text_white))
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                // Tapping a title jumps the pager straight to that index.
                colorTransitionPagerTitleView.setOnClickListener {
                    findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                }

                return colorTransitionPagerTitleView
            }

            // Returning null means no indicator is drawn, so the selected tab shows only through
            // its color.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }

        // With four pages, a limit of 4 keeps every created page alive while switching tabs.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 4
        setViewPager(findViewById<MagicIndicator>(R.id.magicIndicator), commonNavigator, findViewById<ViewPager2>(R.id.viewPager))
        // Feeds an initial scroll state for page 0 to the indicator before any real scroll event
        // arrives.
        findViewById<MagicIndicator>(R.id.magicIndicator).onPageScrolled(0, 0f, 0)
    }
}
