/*
 * Shows a scrolling headline notice whose text, background and button label depend on a
 * GrandNotice's levelMark. showAnimView inflates the layout, fills it for the level and mirrors
 * the background in RTL. It places the notice centred 76dp below the status bar and slides only
 * the text view across for ten seconds. At the end it clears rootView and notifies the base
 * class's listener. The button's click goes to onGrandClick, which opens a user's profile for
 * level 0 and a live room for other levels, and nicknames pass through getNickName to keep the
 * text short.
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
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.GrandNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity

/**
 * 跑道 view
 */
class GrandNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        val data = t as GrandNotice
        val mView = View.inflate(context, R.layout.item_notify_grand_broadcast, null)
        val contentTv = mView.findViewById<TextView>(R.id.contentTv)
        val btnTv = mView.findViewById<TextView>(R.id.btnTv)
        val bgImg = mView.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_bg)
        // Level 0 uses the onlookers label and the people background; levels 1 to 3 share the
        // go-now label but each has its own background and text template; any other value leaves
        // the layout's default text and image untouched.
        when (data.levelMark) {
            0 -> {
                btnTv.text = context.getString(R.string.onlookers_immediately)
                bgImg.setImageResource(R.mipmap.ic_grand_people)
                contentTv.text = context.getString(R.string.grand_people, getNickName(data.nickName))
            }
            1 -> {
                btnTv.text = context.getString(R.string.go_now)
                bgImg.setImageResource(R.mipmap.ic_grand_anchor_1)
                contentTv.text = context.getString(R.string.grand_anchor_1, getNickName(data.nickName))
            }
            2 -> {
                btnTv.text = context.getString(R.string.go_now)
                bgImg.setImageResource(R.mipmap.ic_grand_anchor_2)
                contentTv.text = context.getString(R.string.grand_anchor_2, getNickName(data.nickName))
            }
            3 -> {
                btnTv.text = context.getString(R.string.go_now)
                bgImg.setImageResource(R.mipmap.ic_grand_anchor_3)
                contentTv.text = context.getString(R.string.grand_anchor_3, getNickName(data.nickName))
            }
            else -> {

            }
        }

        // RTL 布局时镜像背景图
        if (RTLUtils.isRTL()) {
            RTLUtils.setViewMirror(bgImg)
        }

        // The listener passes on the clicked view, which onGrandClick does not read.
        btnTv.setClickNotDoubleListener {
            onGrandClick(data, context, it)
        }
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // WRAP_CONTENT width with horizontal centring sizes the notice to its content instead of
        // stretching it across rootView.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76f)
        rootView.addView(mView, layoutParams)

        // Same offsets as the other notices: from one parent width off the leading side to one own
        // width past the far side, reversed in RTL.
        val mAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, if (RTLUtils.isRTL()) -1.0f else 1.0f,
            Animation.RELATIVE_TO_SELF, if (RTLUtils.isRTL()) 1.0f else -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        mAnimation.duration = 10000
        mAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                rootView.removeAllViews()
                onLiveAnimListener?.dismissAnimView()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Only contentTv moves, so the background and button stay fixed while the text scrolls
        // past them.
        contentTv.startAnimation(mAnimation)
        return mView
    }

    private fun onGrandClick(bean: GrandNotice, context: Context, view: View) {
        // levelMark 0 opens the profile of userId without any room check; every other level,
        // including values not handled in showAnimView, takes the room branch.
        if (bean.levelMark == 0) {
            UserMainActivity.start(context, bean.userId)
        } else {
            // A roomId of 0, or the room already open, is ignored.
            if (LiveRoomManager.getInstance().infoRoomId != bean.roomId && bean.roomId != 0L) {
                LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                    setRoomId(bean.roomId)
                })
            }
        }
    }

    /**
     * Returns at most eight characters plus an ellipsis: "ABCDEFGHIJ" becomes "ABCDEFGH...", an
     * eight-character name is kept as is, and null becomes an empty string.
     */
    private fun getNickName(nickName: String?): String {
        return if (nickName == null) {
            ""
        } else if (nickName.length <= 8) {
            nickName
        } else {
            val subName = nickName.substring(0, 8)
            "$subName..."
        }
    }
}
