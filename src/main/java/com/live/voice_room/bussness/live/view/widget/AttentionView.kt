/*
 * Shows a follow button for the user id given to initData and, once that user is followed, an
 * optional guard button. initData wires both clicks and, unless the viewer is the anchor outside a
 * guild room, asks the server whether the user is already followed and passes the answer to
 * showUI. A successful follow posts an AttentionBus event. When this view receives that event with
 * a matching id, it calls showUI(2), which runs the timed swap from follow to guard. A login event
 * repeats the server check.
 */
package com.live.voice_room.bussness.live.view.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setGone
import com.privador.library.widget.setVisible
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceViewPagerDialog
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.view_live_attention.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view registers with EventBus on attach and unregisters on detach. After a detach it
 * receives no more login or follow events until it is attached again.
 */
class AttentionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var attentionUserId: Long = 0  //数据展示的userId  需要根据这个id 判断用户是否关注
    private var needGuardBtn = true  //不需要守护按钮,只需要关注 则为false

    /**
     * Stores the flag before delegating, because the one-argument initData reads needGuardBtn when
     * setting the guard button's visibility.
     */
    fun initData(attentionUserId: Long, needGuardBtn: Boolean) {
        this.needGuardBtn = needGuardBtn
        initData(attentionUserId)
    }

    /**
     * Each call replaces both click listeners and re-runs the follow check, so calling it again
     * with a new id retargets the view.
     */
    fun initData(attentionUserId: Long) {
        this.attentionUserId = attentionUserId
        // For a logged-out user the guard button keeps its current visibility here;
        // isAttentionAnchor then calls showUI(0), which hides it.
        if (UserUtil.isLogin()) {
            guardTv.setVisible(needGuardBtn)
        }
        attentionTv.setOnClickListener {
            // Fast repeated taps are dropped before the login check, so a burst of taps sends one
            // follow request.
            if (NotClickDoubleUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (UserUtil.isLoginToDialog()) {
                attentionAnchor()
            }
        }
        guardTv.setClickNotDoubleListener {
            if (UserUtil.isLoginToDialog()) {
                LiveVoiceViewPagerDialog.showDialog(context, 2)
            }
        }
        // In a guild room the check always runs and this view's own visibility is left as it is;
        // otherwise the view is hidden for the anchor and the check is skipped.
        if (LiveRoomManager.getInstance().isGuildRoom()) {
            isAttentionAnchor()
        } else {
            //在主播的房间 不需要关注   在观众的房间才需要 是否关注主播的校验
            this.setVisible(!LiveRoomManager.getInstance().isAnchor())
            if (!LiveRoomManager.getInstance().isAnchor()) {
                isAttentionAnchor()
            }
        }
    }


    private fun isAttentionAnchor() {
        // A logged-out user sees the follow button without any request being made.
        if (!UserUtil.isLogin()) {
            showUI(0)
            return
        }
        //判断自己有没有关注主播
        UserApi.getInstance()
            .verifyAttention(attentionUserId)
            .`as`(RxUtil.bindLifecycle<String>())
            .subscribe(object : HttpObserver<String>() {
                // A failed check shows the follow button and hides the guard button, like state 0
                // but without restoring the text or scale.
                override fun onError(e: HttpErrorException) {
                    attentionTv.setVisible()
                    guardTv.setGone()
                }

                override fun onSuccess(data: String) {
                    // Any isAttention value other than 1, including a missing key read as 0, shows
                    // the not-followed state.
                    val result = JSONObject.parseObject(data)//0没有关注1已经关注
                    if (result.getIntValue("isAttention") == 1) {
                        showUI(1)
                    } else {
                        showUI(0)
                    }
                }
            })
    }


    /**
     * 关注
     */
    private fun attentionAnchor() {
        // No request is sent while the room info is null, so the tap has no effect.
        if (LiveRoomManager.getInstance().roomInfo == null) {
            return
        }
        UserApi.getInstance()
            .addAttention(attentionUserId, LiveRoomManager.getInstance().roomId)
            .`as`(RxUtil.bindLifecycle<Any>())
            .subscribe(object : HttpObserver<Any>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(`object`: Any) {
                    // Success is not shown here; the posted event reaches attentionBus on this
                    // view, which plays the animation when the id matches.
                    EventBus.getDefault().post(AttentionBus(attentionUserId, true))
                }
            })
    }

    //type 0 没关注  1 已经关注  2 关注后的处理
    private fun showUI(type: Int) {
        when (type) {
            0 -> {
                // The follow animation leaves the button at scale 0; resetting it to 1 lets the
                // button show again when state 0 returns, for example after an unfollow event.
                if (attentionTv.scaleX <= 0) {
                    attentionTv.scaleX = 1f
                    attentionTv.scaleY = 1f
                }
                attentionTv.text = context.getString(R.string.attention)
                attentionTv.setVisible()
                guardTv.setGone()
            }
            1 -> {
                attentionTv.setGone()
                guardTv.setVisible(needGuardBtn)
            }
            // Without the guard button, the follow button is simply hidden with no animation.
            2 -> {
                //1 关注  停留动画时间 600ms
                //2 关注按钮消失动画时间； 400ms  缩小到看不见  开启下一个守护动画
                //3 守护按钮出现动画时间  600ms
                if (needGuardBtn) {
                    attentionAfterAnim()
                } else {
                    attentionTv.setGone()
                }
            }
            else -> {}
        }
    }

    /**
     * Timeline from the call: the vector icon shows from 0 to 600 ms; the follow button shrinks
     * from 600 to 1000 ms and becomes INVISIBLE at 1000 ms; the guard button grows from 600 to
     * 1200 ms and is set visible at 1280 ms.
     */
    private fun attentionAfterAnim() {
        val animTime1 = 600L
        val animTime2 = 400L
        val animTime3 = 600L
        //点击关注后 文字消失动画
        attentionTv.text = ""
        // INVISIBLE keeps the button's layout space, and an invisible view takes no clicks after
        // the shrink ends.
        attentionTv.postDelayed({
            //关注按钮隐藏，不能再点击
            attentionTv.visibility = View.INVISIBLE
        }, animTime1 + animTime2)
        // The icon only animates if its drawable is Animatable; otherwise it is just shown for 600
        // ms.
        vectorImg.setVisible()
        (vectorImg.drawable as? Animatable)?.start()
        vectorImg.postDelayed({
            vectorImg.setGone()
        }, animTime1)

        val animatorSet = AnimatorSet()
        val scaleX: ObjectAnimator =
            ObjectAnimator.ofFloat(attentionTv, "scaleX", 1f, 0f)
        val scaleY: ObjectAnimator =
            ObjectAnimator.ofFloat(attentionTv, "scaleY", 1f, 0f)
        animatorSet.duration = animTime2
        // Both sets share the 600 ms start delay, so the follow shrink and the guard grow start
        // together.
        animatorSet.startDelay = animTime1
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.start()

        //展示守护按钮 动画
        val animatorSet2 = AnimatorSet()
        val scaleX2: ObjectAnimator =
            ObjectAnimator.ofFloat(guardTv, "scaleX", 0f, 1f)
        val scaleY2: ObjectAnimator =
            ObjectAnimator.ofFloat(guardTv, "scaleY", 0f, 1f)
        animatorSet2.duration = animTime3
        animatorSet2.startDelay = animTime1
        animatorSet2.interpolator = DecelerateInterpolator()
        animatorSet2.play(scaleX2).with(scaleY2)
        // 600 + 600 + 80 = 1280 ms, which is 80 ms after the guard scale animation ends.
        guardTv.postDelayed({
            guardTv.setVisible()
        }, animTime1 + animTime3 + 80)
        animatorSet2.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isLoginState(userLoginBus: UserLoginBus) {
        // Only a login triggers a re-check; a logout event leaves the current UI as it is.
        if (userLoginBus.isLogin) {
            isAttentionAnchor()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun attentionBus(attentionBus: AttentionBus) {
        // Events for other user ids are ignored, so each view reacts only to its own user.
        if (attentionBus.userId == attentionUserId) {
            // A follow event plays the swap animation; an unfollow event returns the view to state
            // 0.
            if (attentionBus.isAttention) {
                showUI(2)
            } else {
                showUI(0)
            }
        }
    }

    init {
        View.inflate(context, R.layout.view_live_attention, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check avoids registering twice when the view is attached again while still
        // registered, because EventBus throws on double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
}
