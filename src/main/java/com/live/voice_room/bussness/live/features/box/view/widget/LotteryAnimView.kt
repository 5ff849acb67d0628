/*
 * Plays looping idle animations and one-shot lottery animations in one Mp4AlphaPlayView, then
 * reports the end of a lottery run to a listener. switchDefaultUI and switchLottery pick a clip by
 * type and hand it to switchMp4Url. If a clip is playing, switchMp4Url stops it and starts the new
 * one only once the player reports it destroyed. For a lottery run, the listener is called 1800 ms
 * after the clip starts, with the lottery stored by switchLottery.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.common.widget.Mp4AlphaPlayView

class LotteryAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Type codes that both switch methods accept. Any other value is stored as the type, but
     * nothing plays.
     */
    companion object {
        //小抽
        const val LotteryTypeDelicate: Int = 1
        //精抽
        const val LotteryTypePrecious: Int = 2
    }

    fun setOnLotteryAnimListener(v: OnLotteryAnimListener?) { onLotteryAnimListener = v }
    /**
     * The JvmName keeps the property's setter from clashing on the JVM with the explicit
     * setOnLotteryAnimListener above.
     */
    @set:JvmName("onLotteryAnimListenerSetValue")
    var onLotteryAnimListener:OnLotteryAnimListener?= null

    private var currType = LotteryTypeDelicate

    private var koiLottery: KoiLottery? = null

    init {
        View.inflate(context, R.layout.live_box_widget_lottery_anim, this)
    }

    /**
     * 空闲时-默认动画
     */
     fun switchDefaultUI(currType: Int) {
        this.currType = currType
        when (currType) {
            LotteryTypeDelicate -> {
                switchMp4Url("https://img.anim-cdn.example/himg/choujiang/moren1.mp4.zip")
            }

            LotteryTypePrecious -> {
                switchMp4Url("https://img.anim-cdn.example/himg/choujiang/moren2.mp4.zip")
            }
        }
    }

    /**
     * 播放抽奖
     */
    fun switchLottery(currType: Int, koiLottery: KoiLottery?) {
        this.currType = currType
        this.koiLottery = koiLottery
        when (currType) {
            LotteryTypeDelicate -> {
                switchMp4Url("https://img.anim-cdn.example/himg/choujiang/choujiang1.mp4.zip", 1, true)
            }

            LotteryTypePrecious -> {
                switchMp4Url("https://img.anim-cdn.example/himg/choujiang/choujiang2.mp4.zip", 1, true)
            }
        }
    }

    /**
     * Idle clips loop Int.MAX_VALUE times. Lottery clips pass loop 1 and isLotteryAnim true.
     */
    private fun switchMp4Url(animUrl: String, loop: Int = Int.MAX_VALUE, isLotteryAnim: Boolean = false) {
        if (findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView).currIsPlay()){
            findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView).stopPlay()
            findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView).setOnVideoDestroyListener {
                // The listener is cleared first so this restart runs once and not on every later
                // destroy.
                findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView).setOnVideoDestroyListener(null)
                findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView)?.playAlphaMp4Anim(animUrl, loop)
                if (isLotteryAnim) {
                    // koiLottery is read when the delay ends, so a switchLottery call within the
                    // 1800 ms changes which lottery is reported.
                    postDelayed({ onLotteryAnimListener?.lotteryAnimPlayFinish(koiLottery) }, 1800L)
                }
            }
        }else{
            findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView)?.playAlphaMp4Anim(animUrl, loop)
            if (isLotteryAnim) {
                postDelayed({ onLotteryAnimListener?.lotteryAnimPlayFinish(koiLottery) }, 1800L)
            }
        }

    }


    interface OnLotteryAnimListener {
        fun lotteryAnimPlayFinish(koiLottery: KoiLottery?)
    }
}
