/*
 * Abstract base for entry animations that are hosted in a FrameLayout-like root. A subclass builds
 * the view for its payload in showAnimView. add pins such a view to the bottom-end corner with a
 * bottom margin worked out from the screen and the bottom tab bar. onLiveAnimListener carries the
 * dismissal signal back to whoever queued the animation.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chunfeng.live.cavs.R
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain

abstract class BaseLiveAnim<T> {

    /**
     * 初始化动画
     */
    abstract fun showAnimView(context: Context, rootView: ViewGroup, t: T): View

    /**
     * The bottom margin is the distance from the screen bottom up to where the view should sit.
     * For video live it clears the status bar, 76dp, the video area (width * 480 / 640) and 4dp
     * more. For example, on a 1080x2340 screen at 3x density with a 72px status bar: 2340 - 72 -
     * 228 - 810 - 12 = 1218px.
     */
    fun add(rootView: ViewGroup, showEnterView: View) {
        val layoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END or Gravity.BOTTOM // 布局在右下角展示
        }
        var enterBottomMargin = 0
        if (LiveRoomManager.getInstance().isVideoLive() == true) {
            //视频直播：按480/640的视频高度计算，再-4dp
            enterBottomMargin =
                ViewUtil.getRealScreenHeight() - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(76f) -
                        (ViewUtil.getScreenWidth() * 480 / 640) - ViewUtil.dip2px(4f)
        } else {
            //找到底部栏
            val liveTabMainView = rootView.rootView.findViewById<LiveTabMain>(R.id.liveTabMain)
            if (liveTabMainView != null) {
                val localArr = IntArray(2)
                liveTabMainView.getLocationOnScreen(localArr)
                // Index 1 is the on-screen y of the tab bar's top edge.
                val localHeight = localArr[1] //获得底部栏左上角坐标，整个屏幕的左上角为坐标远点
                //底部栏上方再留12dp，得到margin
                when {
                    // With y = 2100 on a 2340px screen at 3x, the margin is 2340 - 2100 - 36 =
                    // 204px, which leaves the view 12dp above the bar.
                    localHeight > 0 -> {
                        enterBottomMargin =
                            ViewUtil.getRealScreenHeight() - localHeight - ViewUtil.dip2px(12f)
                    }
                    else -> {
                        enterBottomMargin =
                            ViewUtil.getRealScreenHeight() - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(
                                72f
                            ) - ViewUtil.dip2px(360f)
                    }
                }
            } else {
                enterBottomMargin =
                    ViewUtil.getRealScreenHeight() - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(
                        72f
                    ) - ViewUtil.dip2px(360f)
            }
        }
        layoutParam.bottomMargin = enterBottomMargin
        rootView.addView(
            showEnterView,
            layoutParam
        )
    }

    /**
     * EnterAnimView sets this so that a call to dismissAnimView advances its queue.
     */
    var onLiveAnimListener: OnLiveAnimListener? = null

    interface OnLiveAnimListener {
        fun dismissAnimView()
    }
}
