/*
 * Shows queued live-room notices one at a time inside this frame. addNotifyData appends to
 * dataList, and only the first item added to an empty list starts playback. startShowItem picks a
 * BaseLiveAnim subclass from the head item's type and lets it attach its own views. When that
 * view's dismissAnimView callback fires, the head is dropped and the next item is shown. Items
 * with no matching view are dropped at once and the next one is tried.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GrandNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.live.data.imresult.SparkleStarNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.CharmUpgradeNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.GiftNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.GrandNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.KoiWinNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.LoveWinNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.NobleUpgradeNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.SparkleStarNotifyView
import com.live.voice_room.bussness.live.features.gift.notify_effect.view.WealthUpgradeNotifyView

/**
 * 顺序显示感谢新增贵族等实时信息
 */
class NotifyAnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The head item is the one on screen. It stays in the list until its animation dismisses, so a
     * non-empty list means playback is running.
     */
    val dataList = mutableListOf<Any>()

    @Synchronized
    fun addNotifyData(item: Any) {
        dataList.add(item)
        // A size of 1 after adding means nothing was showing. With a larger size, the running
        // chain reaches this item later through the dismiss callback.
        if (dataList.size == 1) {
            startShowItem()
        }
    }

    private fun startShowItem() {
        if (dataList.size < 1) return
        val data = dataList[0]
        var animView: BaseLiveAnim<Any>? = null

        when (data) {
            is OpenNobleNotice -> {
                animView = NobleUpgradeNotifyView()
            }
            is LoveWinNotice -> {
                animView = LoveWinNotifyView()
            }
            is KoiWinNotice -> {
                animView = KoiWinNotifyView()
            }
            is LevelUpNotice -> {
                // Only type 2 (wealth) and type 1 (charm) get a view. Any other type leaves
                // animView null, and the notice is skipped below.
                when (data.type) {
                    2 -> {
                        animView = WealthUpgradeNotifyView()
                    }

                    1 -> {
                        //魅力升级
                        animView = CharmUpgradeNotifyView()
                    }

                }
            }
            is GiftNotice -> {
                animView = GiftNotifyView()
            }

            is LuckyGoddessComeVo -> {
                //幸运女神来啦
            }
            is GrandNotice -> {
                animView = GrandNotifyView()
            }
            is SparkleStarNotice -> {
                animView = SparkleStarNotifyView()
            }
        }

        // Reached for LuckyGoddessComeVo, for unmatched level types and for any other class.
        // Removing the head and recursing moves straight on, and an empty list ends the chain at
        // the size check.
        if (animView == null) {
            if (dataList.isNotEmpty()) {
                dataList.removeAt(0)
            }
            startShowItem()
            return
        }

        animView.showAnimView(context, this, data)
        // The head is removed only after dismissal, so an addNotifyData call during an animation
        // sees a size above 1 and does not start a second one.
        animView.onLiveAnimListener = object : BaseLiveAnim.OnLiveAnimListener {
            override fun dismissAnimView() {
                if (dataList.isNotEmpty()) {
                    dataList.removeAt(0)
                }
                startShowItem()
            }
        }
    }

}
