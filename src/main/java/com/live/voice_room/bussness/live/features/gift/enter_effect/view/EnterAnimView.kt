/*
 * Queues audience-entry notices and plays one entry animation at a time inside this layout.
 * addEnterMessage sorts each notice into a type and starts playback only when the queue grows from
 * empty to one item. startEnterAnim plays the queue head through the BaseLiveAnim that getAnimView
 * picks. Its dismiss callback calls playNext, which keeps only the newest waiting notice. The head
 * of enterList is always the item being played.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.features.gift.enter_effect.data.BaseEnter
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.item.DefaultEnter
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.item.NobleEnter
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class EnterAnimView : FrameLayout {
    /**
     * A null context throws here because of the !! operator.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    companion object{
        // getAnimView maps only the noble and default types to an animation. spanVipEnterType
        // yields null, so startEnterAnim passes over such items through playNext.
        const val nobleEnterType = 0
        const val defaultEnterType = 2
        const val spanVipEnterType = 3
    }

    private val enterList = mutableListOf<BaseEnter<AudienceEnterNotice>>()

    @Synchronized
    fun addEnterMessage(enterNotice: AudienceEnterNotice) {
        // The anchor's own entry is never animated.
        if (enterNotice.userId == LiveRoomManager.getInstance().getAnchorId()) return
        // Checks run in priority order: noble (with approachStatus 1), then VIP, then car or
        // mount. A notice matching none of them is dropped without being queued.
        if (enterNotice.nobleType > 0 && enterNotice?.nobleConfig != null && enterNotice.nobleConfig?.approachStatus == 1) { //贵族进场
            enterList.add(BaseEnter(enterType = nobleEnterType, t = enterNotice))
        } else if (enterNotice.isVip() == true) {
            BaseEnter<AudienceEnterNotice>(enterType = spanVipEnterType, t = enterNotice).let {
                enterList.add(it)
            }
        } else if (enterNotice.carType > 0 || enterNotice.mountUrl.isNullOrEmpty()
                .not()
        ) {
            BaseEnter<AudienceEnterNotice>(enterType = defaultEnterType, t = enterNotice).let {
                enterList.add(it)
            }
        } else {
            return
        }
        // A size of 1 means nothing was playing. A larger list means the new item waits until the
        // current animation is dismissed.
        if (enterList.size == 1) {
            startEnterAnim()
        }
    }

    private fun startEnterAnim() {

        // When the host Activity is destroyed, no view is added and the queue moves on instead.
        if (context == null || (context as? Activity)?.isDestroyed == true) {
            playNext()

            return
        }
        if (enterList.size >= 1) {
            getAnimView(enterList[0].enterType)
            if (currPlayAnim == null) {
                playNext()
                return
            }
            currPlayAnim?.showAnimView(context, this, enterList[0].t!!)
            currPlayAnim?.onLiveAnimListener = object : BaseLiveAnim.OnLiveAnimListener {
                override fun dismissAnimView() {
                    playNext()
                }
            }
        }
    }

    @Synchronized
    private fun playNext() {
        // Older pending items are discarded. For example, [A playing, B, C] becomes [C] and C
        // plays, so B is never shown. With only A left, the list empties and the next
        // addEnterMessage starts playback again.
        if (enterList.size > 1) {
            //保留最新的进场
            val oneItem = enterList.last()
            enterList.clear()
            enterList.add(oneItem)
            startEnterAnim()
        } else {
            enterList.clear()
        }
    }

    private var currPlayAnim: BaseLiveAnim<AudienceEnterNotice>? = null
    /**
     * A fresh animation instance is created for every item played.
     */
    private fun getAnimView(enterType: Int) {
        when (enterType) {
            nobleEnterType -> currPlayAnim = NobleEnter()
            defaultEnterType -> currPlayAnim = DefaultEnter()
            else -> currPlayAnim = null
        }
    }

}
