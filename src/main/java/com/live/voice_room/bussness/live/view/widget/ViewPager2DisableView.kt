/*
 * Relays touches while deciding whether the parent may take over the gesture. On ACTION_DOWN
 * inside the zone from isDisableArea, it asks the parent not to intercept; elsewhere, and on up or
 * cancel, it allows interception again. isDisableArea sets topMargin from the live room state: PK
 * mode, landscape video or the portrait default. Every event still goes to
 * super.dispatchTouchEvent.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class ViewPager2DisableView : View {
    /**
     * Top edge of the zone in pixels; it is recomputed only for video rooms, so in other rooms it
     * keeps its last value, 0 at first.
     */
    var topMargin = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // 按下时，在禁止区域内请求父容器不拦截事件
            MotionEvent.ACTION_DOWN -> if (isDisableArea(ev.x, ev.y)) {
                parent.requestDisallowInterceptTouchEvent(true)
            } else {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            // Released at the end of each gesture so the next one starts with interception
            // allowed.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 禁止滑动区域
     */
    private fun isDisableArea(x: Float, y: Float): Boolean {
        val resolutionArray = LiveRoomManager.getInstance().roomInfo?.pcResolutionArray
        // Without resolution data there is no zone, so the parent may always intercept.
        if (resolutionArray == null) {
            return false
        }

        // 如果当前是视频直播
        if (LiveRoomManager.getInstance().isVideoLive) {
            // 判断是否是PK状态 和 是否横屏
            if (!LiveAnchorPkManager.getInstance().isPkNone) {
                // 直播间PK中需要覆盖部分区域
                val videoSize = LiveConstance.VideoSetting.pcVideo_640_480
                topMargin =
                    ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76.0f) + ViewUtil.getScreenWidth() * videoSize[1] / videoSize[0] + ViewUtil.dip2px(
                        48.0f
                    )
            } else if (LiveRoomManager.getInstance().isHorizontalScreen) {
                // Landscape: status bar plus 76 dp plus the video height at screen width; for a
                // 1080 px width and a 1280 by 720 resolution that is 1080*720/1280 = 607 px. The
                // multiply happens before the integer divide.
                topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76.0f) + ViewUtil
                    .getScreenWidth() * resolutionArray[1] / resolutionArray[0]
            } else {
                // Portrait video: the zone starts 259 dp (203 + 56) above the bottom of the
                // screen.
                topMargin = ViewUtil.getScreenHeight() - ViewUtil.dip2px(203.0f) - ViewUtil.dip2px(56.0f)
            }
        }

        // topMargin 以下，且不在右侧 104dp 宽、距底部 266dp 以上的区域内
        return y >= topMargin && !(x >= ViewUtil.getScreenWidth() - ViewUtil.dip2px(104.0f) && y < ViewUtil.getScreenHeight() - ViewUtil.dip2px(
            266.0f
        ))
    }
}
