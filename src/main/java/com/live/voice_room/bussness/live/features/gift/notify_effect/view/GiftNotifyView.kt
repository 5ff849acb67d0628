/*
 * Builds and animates a one-shot banner announcing a gift from one user to another, shown near the
 * top of the live room. showAnimView inflates the banner and fills its text, count and icon from a
 * GiftNotice. It picks a background by the total diamond value, adds the banner to rootView and
 * slides the inner layout across the screen for eight seconds. When the slide ends it empties
 * rootView and tells the base class's listener, if any, that the banner is gone. Tapping the
 * banner goes through onGiftClick, which may open the receiver's room.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/**
 * 礼物通知view（展示在画面顶部）
 */
class GiftNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        val data = t as GiftNotice

        val mView = View.inflate(context, R.layout.item_live_broadcast_new, null)

        val mainLayout = mView.findViewById<LinearLayout>(com.chunfeng.live.cavs.R.id.fl_main)
        // The hidden-sender label is written back into the notice object itself, so any later
        // reader of giveNickname sees the replacement too.
        if (data.isMysteryMan()) {
            data.giveNickname = context.getString(R.string.str_hide_person)
        }
        // When wholeWheatMark is 1 the receiver name is replaced by the linker_all string; any
        // other value shows receiveNickname.
        val mReceiveNickname = if (data.wholeWheatMark == 1) {
            context.getString(R.string.linker_all)
        } else {
            data.receiveNickname
        }
        mView.findViewById<TextView>(R.id.tv_broadcast1).text = context.getString(
            R.string.notify_gift_format, data.giveNickname, mReceiveNickname
        )

        // Each count appears only when above 1: baseNum 3 with batterTotalQuantity 5 gives "x3
        // x5", baseNum 1 with 5 gives " x5", and both at 1 leave the text empty.
        var baseNumText = ""
        var batterNumText = ""
        if (data.baseNum > 1) {
            baseNumText = "x${data.baseNum}"
        }
        if (data.batterTotalQuantity > 1) {
            batterNumText = " x${data.batterTotalQuantity}"
        }
        mView.findViewById<TextView>(R.id.tv_broadcast2).text = "$baseNumText$batterNumText"
        mainLayout.setOnClickListener(View.OnClickListener {
            onGiftClick(data, context, it)
        })

        ImageUtil.loadImg(context, mView.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_gift), data.iconUrl)

        // Thresholds are inclusive upper bounds: 96 or less uses bg0, 97–500 bg1, 501–999 bg2,
        // 1000–5000 bg3, and anything above 5000 bg4; for example, 600 diamonds selects bg2.
        if (data.diamondNumTotal <= 96) {
            mainLayout.setBackgroundResource(R.drawable.broadcast_bg0)
        } else if (data.diamondNumTotal <= 500) {
            mainLayout.setBackgroundResource(R.mipmap.broadcast_bg1)
        } else if (data.diamondNumTotal <= 999) {
            mainLayout.setBackgroundResource(R.drawable.broadcast_bg2)
        } else if (data.diamondNumTotal <= 5000) {
            mainLayout.setBackgroundResource(R.drawable.broadcast_bg3)
        } else {
            mainLayout.setBackgroundResource(R.drawable.broadcast_bg4)
        }

        val publicLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        publicLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // The banner sits 76dp below the status bar, whatever the status bar's height.
        publicLayoutParams.topMargin =
            ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76f)
        rootView.addView(mView, publicLayoutParams)

        // The X offset starts one parent width to the right (to the left in RTL) and ends one own
        // width past the opposite edge, so the banner enters and leaves fully off-screen; Y stays
        // at 0.
        val mAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, if (RTLUtils.isRTL()) -1.0f else 1.0f,
            Animation.RELATIVE_TO_SELF, if (RTLUtils.isRTL()) 1.0f else -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        mAnimation.duration = 8000
        mAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                mAnimation.cancel()
                mainLayout.removeAllViews()
                // removeAllViews clears every child of rootView, not only this banner, before the
                // listener is notified.
                rootView.removeAllViews()
                onLiveAnimListener?.dismissAnimView()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Only mainLayout moves; the inflated root stays in rootView until the end callback
        // removes it.
        mainLayout.startAnimation(mAnimation)

        return mView
    }

    /**
     * 礼物通知点击，进入接收方的直播间
     */
    private fun onGiftClick(bean: GiftNotice, context: Context, view: View) {
        // A room is opened only when receiveRoomId is non-zero and differs from the room currently
        // shown, so tapping a gift sent in the current room does nothing.
        if (LiveRoomManager.getInstance().infoRoomId != bean.receiveRoomId && bean.receiveRoomId != 0L) {
            LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                setRoomId(bean.receiveRoomId)
            })
        }
    }
}
