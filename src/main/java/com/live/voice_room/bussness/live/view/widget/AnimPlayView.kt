/*
 * Plays one overlay at a time from a URL, choosing a still image, an alpha MP4 or a PAG animation
 * by the URL's kind and showing only the matching child view. playAnim cancels any pending
 * image-hide task, sets isPlaying, starts the chosen player and forwards start, download and
 * completion events to the optional IPlayerAction. When a player completes, isPlaying is cleared,
 * and if isDestroy is true that player's view is hidden. The image timer and the delayed PAG
 * reveal are both posted to one main-looper handler.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setGone
import com.privador.library.widget.setVisible
import com.live.voice_room.R
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.PagPlayView

/**
 *
 *  直播间上，关注后道具、或者进场动画播放view 目前支持 图片、MP4、PAG播放
 *  isPlaying() 返回true则代表 有播放任务
 *
 */
class AnimPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Values stored in playType and passed to showPlayView to pick the one visible child.
     */
    companion object {
        const val TYPE_ANIM_IMG = 1 //图片动画
        const val TYPE_ANIM_MP4 = 2 //mp4动画
        const val TYPE_ANIM_PAG = 3 //pag动画
    }

    //判断当前是否有 任务：  MP4 PAG 执行完才算结束、  IMG 图片展示全局展示一段时间
    private var isPlaying = false
    private var animUrl = ""
    private var playType = TYPE_ANIM_IMG
    /**
     * Pending hide for the image case, kept so that a later playAnim can cancel it before it
     * fires.
     */
    private var imgHideTask: Runnable? = null
    /**
     * Lazy, so the handler is created only on first use.
     */
    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * @param loop    只对 TYPE_ANIM_MP4、TYPE_ANIM_PAG 起作用
     * @param imgShowTime    只对 TYPE_ANIM_IMG 起作用、 为0则为一直展示
     */
    fun playAnim(
        animUrl: String?,
        loop: Int = 0,
        isDestroy: Boolean = true,
        imgShowTime: Long = 2000L,
        callback: IPlayerAction? = null
    ) {
        // A null or empty URL returns without touching state or calling the callback, so the
        // caller never gets onComplete for it.
        if (animUrl.isNullOrEmpty()) {
            return
        }
        this.animUrl = animUrl
        // Cancels a hide timer left over from an earlier image, so that timer cannot clear
        // isPlaying or hide what this call shows.
        imgHideTask?.let { uiHandler.removeCallbacks(it) }
        imgHideTask = null
        when {
            // Branches are checked in order, so a URL matched by more than one check plays as the
            // first matching kind.
            ImageUtil.isImgLinkerUrl(animUrl) -> {
                isPlaying = true
                showPlayView(TYPE_ANIM_IMG)
                //图片资源加载
                ImageUtil.loadImg(context, findViewById(R.id.iv_img), animUrl)
                // With imgShowTime 0 or less no timer is posted: the image stays up, isPlaying
                // stays true and onComplete is never called for it. With the default 2000,
                // onComplete(true) fires 2 s later.
                if (imgShowTime > 0) {
                    val task = Runnable {
                        isPlaying = false
                        callback?.onComplete(true)
                        if (isDestroy)findViewById<AppCompatImageView>(R.id.iv_img)?.setGone()
                    }
                    imgHideTask = task
                    uiHandler.postDelayed(task, imgShowTime)
                }
            }
            ImageUtil.isMp4AnimUrl(animUrl) -> {
                isPlaying = true
                showPlayView(TYPE_ANIM_MP4)
                findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView).playAlphaMp4Anim(animUrl,
                    loop,
                    false,
                    object : Mp4AlphaPlayView.MP4IPlayerAction {
                        override fun startAction() {
                            callback?.startAction()
                        }

                        override fun onComplete(isNormal: Boolean) {
                            isPlaying = false
                            callback?.onComplete(isNormal)
                            if (isDestroy)findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)?.setGone()
                        }

                        override fun onDownLoadSuc(isSuc: Boolean) {
                            callback?.onDownLoadSuc(isSuc)
                        }
                    })
            }
            // The PAG view is not made visible here; showPlayView runs only after the start event,
            // so the previously shown view stays until then.
            ImageUtil.isPagAnimUrl(animUrl) -> {
                isPlaying = true
                // Passes loop plus one, so the default loop of 0 reaches the PAG player as 1.
                findViewById<PagPlayView>(R.id.pagPlayView).play(animUrl,
                    loop + 1,
                    object : PagPlayView.PagIPlayCallback {
                        //播放状态 0、onAnimationStart  1 onPlaying 2 onAnimationEnd 3 onAnimationCancel  4 onAnimationRepeat 6 onComplete
                        override fun onPagAnimCallback(animListenerType: Int) {
                            when (animListenerType) {
                                PagPlayView.PAG_ANIM_START -> {
                                    // Reveals the PAG view 100 ms after the start event, while
                                    // startAction is forwarded at once.
                                    uiHandler.postDelayed({
                                        showPlayView(TYPE_ANIM_PAG)
                                    }, 100L)
                                    callback?.startAction()
                                }
                                // End and cancel both count as normal completion; only UnPlay
                                // reports onComplete(false).
                                PagPlayView.PAG_ANIM_End, PagPlayView.PAG_ANIM_Cancel -> {
                                    isPlaying = false
                                    callback?.onComplete(true)
                                    if (isDestroy)findViewById<PagPlayView>(R.id.pagPlayView)?.setGone()
                                }
                                PagPlayView.PAG_ANIM_UnPlay -> {
                                    isPlaying = false
                                    callback?.onComplete(false)
                                    if (isDestroy)findViewById<PagPlayView>(R.id.pagPlayView)?.setGone()
                                }
                            }
                        }

                        override fun onDownLoad(isSuc: Boolean) {
                            callback?.onDownLoadSuc(isSuc)
                        }
                    })
            }
            else -> {
                // An unrecognised URL reports failure at once, leaving isPlaying and the visible
                // view unchanged.
                callback?.onComplete(false)
            }
        }
    }

    //清除前一个动画
    fun stopMp4() {
        // Stops only the MP4 player; isPlaying is not cleared here, and the PAG player and image
        // timer are not touched.
        findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)?.stopPlay()
    }

    fun isPlaying() = isPlaying

    /**
     * Drives all three children from one type, so at most one of them is shown; children that are
     * not found are skipped by the safe calls.
     */
    private fun showPlayView(playType: Int) {
        this@AnimPlayView.playType = playType
        findViewById<AppCompatImageView>(R.id.iv_img)?.setVisible(playType == TYPE_ANIM_IMG)
        findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)?.setVisible(playType == TYPE_ANIM_MP4)
        findViewById<PagPlayView>(R.id.pagPlayView)?.setVisible(playType == TYPE_ANIM_PAG)
    }


    /**
     * Callback for playAnim. startAction comes only from the MP4 and PAG paths; the image path
     * only ever calls onComplete(true).
     */
    interface IPlayerAction {
        fun startAction()
        fun onComplete(isNormal: Boolean)
        fun onDownLoadSuc(isSuc: Boolean)
    }

    init {
        // Inflation is skipped in the layout editor, so the child views exist only at run time.
        if (!isInEditMode) {
            View.inflate(context, R.layout.widget_anim_play_view, this)
        }
    }
}
