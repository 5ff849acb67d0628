/*
 * Sits over the live-room pages and decides, for each gesture, whether a swipe may reach the
 * parent (the ViewPager2 that switches rooms). On ACTION_DOWN it reads the linker, switch, room
 * and charge managers. If switching is allowed it dispatches normally and stays out of the way;
 * otherwise it takes the gesture and stops the parent from intercepting. In a taken gesture, the
 * first vertical move past the threshold shows one toast, or an exit dialog for paying viewers of
 * a time-charged room. UP and CANCEL reset the state and let the parent intercept again.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveChargeRoomManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.DialogHelper
import kotlin.math.abs

/**
 * 中间占位View, 拦截滑动
 */
class ViewPager2LinkerInterceptView : View {
    /**
     * 记忆上次触摸的X,Y 坐标
     */
    private var lastX = 0f
    /**
     * These are set only on a blocked ACTION_DOWN and never on moves, so each move delta is
     * measured from the touch-down point.
     */
    private var lastY = 0f

    /**
     * 敏感度,值越小,表示越敏感,值越大,则敏感度越小
     */
    private val instantD = ViewUtil.dip2px(6f)

    /**
     * 一次滑动过程中是否还可以提示
     */
    private var isShowTip = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Outside a live room the view never intercepts and acts as a plain View.
        if (!LiveRoomManager.getInstance().isLiveRoom) {
            return super.dispatchTouchEvent(ev)
        }

        // 判断是否连麦中 or 只有1个主播 不允许滑动ViewPager2
        when (ev.action) {
            // A null roomInfo makes the isFreeUserFlag == false test fail, so the time-charge
            // block does not apply. The allowed path leaves isShowTip false, so later moves skip
            // both tip branches.
            MotionEvent.ACTION_DOWN -> {
                // 检查上下左右的状态,只有在可以切换的状态下才把onTouchEvent往下传递到ViewPager2中
                // 其余的情况全部都不是不让切换房间,直接拦截就行了
                if ((LiveAudienceLinkerManager.getInstance().linkerState == 0 &&
                            LiveVoiceLinkerManager.getInstance().linkerState == 0) &&
                    (LiveSwitchManager.getInstance().handoverList.size >= 2 || LiveRoomManager.getInstance().isAnchor)
                ) {
                    // 当前没有上麦
                    if (LiveChargeRoomManager.getInstance().isTimeChargeMode &&
                        !LiveRoomManager.getInstance().isAnchor &&
                        LiveRoomManager.getInstance().roomInfo?.isFreeUserFlag == false
                    ) {
                        // 按时间计费,如果当前用户不是主播&&不是免费用户,则要拦截
                    } else {
                        // 不需要拦截ViewPager2, 交给默认处理
                        return super.dispatchTouchEvent(ev)
                    }
                }

                // Reached only when switching is blocked. Returning true makes this view the
                // target for the rest of the gesture, and setting isShowTip arms a single tip for
                // it.
                parent.requestDisallowInterceptTouchEvent(true)
                lastY = ev.y
                lastX = ev.x
                isShowTip = true
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // dY keeps its sign because it later picks the switch direction; dX is only
                // compared against the threshold.
                val dY = ev.y - lastY
                val dX = Math.abs(ev.x - lastX)
                // Example: if instantD is 18 px, a move with dY = -10 and dX = 12 returns here,
                // while dY = -20 goes on to the tip check.
                if (abs(dY) <= instantD && dX <= instantD) {
                    return super.dispatchTouchEvent(ev)
                }

                // A touch-down at y = 0 never gets a tip because of the lastY > 0 test.
                if (lastY > 0 && isShowTip && abs(dY) >= instantD) {
                    // Fewer than two switchable rooms and not the anchor: the toast tells apart
                    // "no other anchor" and "currently linked".
                    if (LiveSwitchManager.getInstance().handoverList.size < 2 && !LiveRoomManager.getInstance().isAnchor) {
                        if (LiveAudienceLinkerManager.getInstance().linkerState == 0 &&
                            LiveVoiceLinkerManager.getInstance().linkerState == 0
                        ) {
                            ToastUtil.showMsgCenter(context.getString(R.string.str_not_more_anchor))
                        } else {
                            ToastUtil.showMsgCenter(context.getString(R.string.curr_linker))
                        }
                    } else if (!LiveRoomManager.getInstance().isAnchor && LiveChargeRoomManager.getInstance().isTimeChargeMode) {
                        // 时间计费,且当前用户不是主播, 不是免费用户时弹出退出房间提示
                        if (LiveRoomManager.getInstance().roomInfo?.isFreeUserFlag == false) {
                            // The cast requires the view's context to be an AppCompatActivity. On
                            // confirm the switch is made directly, with dY < 0 (finger moved up)
                            // as the direction flag and the current room id.
                            DialogHelper.exitChargeTimeRoomDialog(
                                (context as AppCompatActivity).supportFragmentManager
                            ) {
                                // 点击了确定退出房间
                                if (it == 0) {
                                    // 执行切换
                                    LiveSwitchManager.getInstance().onLiveSwitchListener?.toggleNextRoom(
                                        dY < 0.0f,
                                        LiveRoomManager.getInstance().roomId
                                    )
                                }
                            }
                        } else {
                            // 当前用户是该时间计费房间的免费用户, 不能切换房间
                            ToastUtil.showMsgCenter(context.getString(R.string.curr_linker))
                        }
                    } else {
                        // 真正发生的上下滑动事件
                        ToastUtil.showMsgCenter(context.getString(R.string.curr_linker))
                    }
                    // Clearing isShowTip makes the rest of this gesture skip both tip branches, so
                    // parent interception stays disallowed until UP or CANCEL.
                    isShowTip = false
                    parent.requestDisallowInterceptTouchEvent(true)

                } else if (isShowTip) {
                    // Mostly horizontal moves before the tip was shown let the parent
                    // intercept again.
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resets the state for the next gesture and lets the parent intercept again.
                isShowTip = false
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // MOVE, UP and CANCEL all end in normal dispatch after the bookkeeping above.
        return super.dispatchTouchEvent(ev)
    }
}
