/*
 * Forwards ViewPager2 page events to a MagicIndicator and to an optional extra callback, so both
 * follow the pager.
 */
package com.privador.library.helper

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

object ViewPager2Helper {
    /**
     * @param callback 同时回调的 ViewPager2 监听事件
     */
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager2, callback: ViewPager2.OnPageChangeCallback? = null) {
        // Each call registers a new callback, so binding the same pager twice delivers every event
        // twice; nothing here unregisters it.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // The indicator is told first and the extra callback second, in the same order for
                // all three events.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // With a null callback, only the indicator receives the event.
                callback?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                magicIndicator.onPageSelected(position)
                callback?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                magicIndicator.onPageScrollStateChanged(state)
                callback?.onPageScrollStateChanged(state)
            }
        })
    }
}
