/*
 * Base fragment that shows one of a subclass's child fragments at a time, either switched in a
 * container with show/hide transactions or laid out as pager pages, all through
 * childFragmentManager. The list and manager are captured before the view is built and again once
 * it exists. setFragment does the switching, called directly or through setRadioGroup. The
 * setViewPager overloads bind an old ViewPager to a TabLayout or a hand-built MagicIndicator, or
 * bind a ViewPager2 to a MagicIndicator.
 */
package com.privador.library.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.adapter.FragmentViewPagerAdapter
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 *
 * Describe :    框架化加载fragment和使用tablayout RadioGroup和ViewPager2
 *
 *
 */
abstract class HTabFragment : HFragment<HMvpPresenter<HMvpView>>() {

    //frament数组
    abstract fun getFragments(): List<Fragment>


    private lateinit var fm: FragmentManager

    protected lateinit var fragmentList: List<Fragment>




    /**
     * Container view id for setFragment; subclasses that switch fragments override the default 0.
     */
    open fun getFragmentLayoutId(): Int {
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //在super前初始化
        fm = childFragmentManager
        fragmentList = getFragments()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getFragments runs a second time here, so the list kept is this second result. If it
        // builds new instances on each call, the ones from onCreateView are dropped.
        fragmentList = getFragments()
        fm = childFragmentManager
        super.onViewCreated(view, savedInstanceState)
    }

    //设置加载的fragmnt
    /**
     * 设置加载的fragment
     * @param position
     */
    open fun setFragment(position: Int) {
        // The switching works like the activity version, without show flags or a listener: one
        // committed transaction per index. When the target is not yet added, hideAll runs, the
        // target is added and the loop stops. A position of -1 or past the end matches nothing, so
        // every added fragment is simply hidden.
        for (index in 0 until fragmentList.size) {
            val fragment = fragmentList[index]
            val ft = fm.beginTransaction()
            if (position == index) {
                if (!fragment.isAdded) {
                    //hide页面
                    hideAll()
                    //添加新页面
                    ft.add(getFragmentLayoutId(), fragment)
                    ft.commitAllowingStateLoss()
                    break
                } else {
                    ft.show(fragment)
                }
            } else {
                if (fragment.isAdded) ft.hide(fragment)
            }
            ft.commitAllowingStateLoss()
        }
    }

    private fun hideAll() {
        fragmentList.indices.forEach { i ->
            val fragment = fragmentList[i]
            val ft = fm.beginTransaction()
            if (fragment.isAdded) {
                ft.hide(fragment)
                ft.commitAllowingStateLoss()
            }
        }
    }

    /**
     * 设置radioGroup和加载的fragment联动
     * @param radioGroup
     */
    protected fun setRadioGroup(radioGroup: RadioGroup) {
        radioGroup.setOnCheckedChangeListener { group, checkId ->
            val checkedRadioButton = group.findViewById<View>(checkId)
            // When the check is cleared, the id is -1 and no child is found, so the index becomes
            // -1 and setFragment hides all added fragments.
            val index = group.indexOfChild(checkedRadioButton)
            setFragment(index)
        }
    }

    fun updateFragmentList() {
        // Only the field is replaced. Adapters built earlier keep the list they were given, and
        // fragments already added stay in the manager.
        fragmentList = getFragments()
    }

    /**
     * 设置ViewPager和tableLayout联动
     * @param viewPager
     * @param tabLayout
     * @param titles 设置页面的标题和个数
     */
    protected fun setViewPager(titles: List<String>, tabLayout: TabLayout, viewPager: ViewPager) {
        setViewPager(tabLayout, viewPager)
        titles.forEach { tabString ->
            tabLayout.getTabAt(titles.indexOf(tabString))!!.text = tabString
        }
    }

    protected fun setViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        // The tabs are linked before the adapter is set. With autoRefresh false, they are not
        // rebuilt on later data-set changes.
        tabLayout.setupWithViewPager(viewPager, false)
        viewPager.adapter = FragmentViewPagerAdapter(fragmentList, fm)
    }

    protected fun setViewPager(
        magicIndicator: MagicIndicator,
        commonNavigator: CommonNavigator,
        viewPager: ViewPager2,
        callback: ViewPager2.OnPageChangeCallback? = null
    ) {
        // Passing this fragment makes FragmentStateAdapter use its child fragment manager and
        // lifecycle. The optional callback goes to ViewPager2Helper along with the binding.
        viewPager.adapter = FragmentViewPager2Adapter(fragmentList, this)
        magicIndicator.navigator = commonNavigator
        ViewPager2Helper.bind(magicIndicator, viewPager, callback)
    }


    protected fun setViewPager(
        titles: List<String>?,
        magicIndicator: MagicIndicator,
        viewPager: ViewPager,
        @ColorRes normalColor: Int,
        @ColorRes selectedColor: Int,
    ) {
        //装配适配器
        val commonNavigator = CommonNavigator(context)
        // This overload never sets the pager's adapter, so the caller has to; the title count
        // comes only from titles.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Null titles give zero items, so getTitleView and its titles!! are only reached
                // when titles is non-null.
                return titles?.size ?: 0
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, normalColor)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, selectedColor)
                simplePagerTitleView.text = titles!![index]
                simplePagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // Wrap-content mode sizes the line to the title's content width rather than the
                // whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // The pager's scroll and selection events are forwarded so the indicator follows swipes as
        // well as title taps.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        })
    }



}
