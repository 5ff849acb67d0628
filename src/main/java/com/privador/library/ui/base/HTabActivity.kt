/*
 * Base activity that shows one of a subclass's fragments at a time, either switched inside a
 * container with show/hide transactions or placed as ViewPager2 pages. onCreate captures the
 * fragment manager and the list from getFragments, and every later method works on that same list.
 * setFragment does the switching, called directly or through setRadioGroup. The setViewPager
 * overloads instead build a FragmentViewPager2Adapter over the list and link a TabLayout or
 * MagicIndicator to it.
 */
package com.privador.library.ui.base

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.util.common.ViewUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 *
 * Describe :    框架化加载fragment和使用tablayout RadioGroup和ViewPager2
 *
 *
 */
abstract class HTabActivity : HActivity<HMvpPresenter<HMvpView>>() {

    //frament数组
    abstract fun getFragments(): List<Fragment>


    private lateinit var fm: FragmentManager

    protected lateinit var fragmentList: List<Fragment>

    /**
     * Container view id that setFragment adds fragments into; subclasses that use setFragment
     * override the default 0.
     */
    open fun getFragmentLayoutId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        fm = supportFragmentManager
        fragmentList = getFragments()
        // Both lateinit fields are set before super.onCreate, so code that runs inside it can read
        // them without an uninitialized-property exception.
        super.onCreate(savedInstanceState)
        if (getEnableBack()) {
            // The swipe-back edge is a sixth of the screen width, for example 180 px on a 1080 px
            // wide screen.
            getSwipeBackLayout()?.setEdgeSize(ViewUtil.getScreenWidth() / 6)
        }
    }


    //设置加载的fragmnt
    /**
     * 设置加载的fragment
     * @param position
     */
    open fun setFragment(position: Int) {
        // The listener hears the requested position before any transaction runs, even a position
        // that matches no fragment.
        onPositionChangeListener?.getPosition(position)
        // Each index gets its own committed transaction. For example, with three fragments and
        // position 1 not yet added, index 0 is hidden if it was added, then hideAll hides
        // everything. Fragment 1 is added and the loop breaks, since hideAll already covered index
        // 2.
        for (index in 0 until fragmentList.size) {
            val fragment = fragmentList[index]
            val ft = fm.beginTransaction()
            if (position == index) {
                if (!fragment.isAdded) {
                    //hide页面
                    hideAll()
                    //添加新页面
                    ft.add(getFragmentLayoutId(), fragment)
                    if (fragment is HFragment<*>) {
                        fragment.show = true
                    }
                    ft.commitAllowingStateLoss()
                    break
                } else {
                    ft.show(fragment)
                    if (fragment is HFragment<*>) {
                        fragment.show = true
                        // Only an already-added fragment gets tagShowFragment; a newly added one
                        // just has its show flag set.
                        fragment.tagShowFragment()
                    }
                }
            } else {
                if (fragment.isAdded) {
                    if (fragment is HFragment<*>) {
                        fragment.show = false
                        fragment.setIsShow(false)
                    }
                    ft.hide(fragment)
                }
            }
            ft.commitAllowingStateLoss()
        }
    }

    private fun hideAll() {
        for (index in 0 until fragmentList.size) {
            val fragment = fragmentList[index]
            val ft = fm.beginTransaction()
            if (fragment.isAdded) {
                ft.hide(fragment)
                if (fragment is HFragment<*>) {
                    fragment.show = false
                }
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
            // The index counts every child of the group, so the RadioButtons have to be its direct
            // children in the same order as fragmentList.
            val index = group.indexOfChild(checkedRadioButton)
            setFragment(index)
        }
    }

    /**
     * 设置ViewPager和tableLayout联动
     * @param viewPager
     * @param tabLayout
     * @param titles 设置页面的标题和个数
     */
    protected fun setViewPager(titles: List<String>, tabLayout: TabLayout, viewPager: ViewPager2) {
        setViewPager(tabLayout, viewPager)
        for (tabString in titles) {
            // indexOf returns the first match, so duplicate titles all write to the first such
            // tab. A title with no tab at its index makes the !! throw.
            tabLayout.getTabAt(titles.indexOf(tabString))!!.text = tabString
        }
    }

    protected fun setViewPager(tabLayout: TabLayout, viewPager: ViewPager2) {
        viewPager.adapter = FragmentViewPager2Adapter(fragmentList, this)
        // With autoRefresh false, the tabs are not rebuilt when the adapter's data changes. The
        // empty configure block leaves the tab text to the caller.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, false) { tab, position ->
            //此处可以设置tab的具体数据
        }
        tabLayoutMediator.attach()

    }

    protected fun setViewPager(viewPager: ViewPager2) {
        viewPager.adapter = FragmentViewPager2Adapter(fragmentList, this)
    }

    protected fun setViewPager(magicIndicator: MagicIndicator, commonNavigator: CommonNavigator, viewPager: ViewPager2) {
        viewPager.adapter = FragmentViewPager2Adapter(fragmentList, this)
        magicIndicator.navigator = commonNavigator
        ViewPager2Helper.bind(magicIndicator, viewPager)
    }

    //不保存状态
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * 页面切换监听
     */
    interface OnPositionChangeListener {
        fun getPosition(position: Int)
    }

    private var onPositionChangeListener: OnPositionChangeListener? = null

    protected fun setOnPositionChangeListener(listener: OnPositionChangeListener?) {
        onPositionChangeListener = listener
    }
}
