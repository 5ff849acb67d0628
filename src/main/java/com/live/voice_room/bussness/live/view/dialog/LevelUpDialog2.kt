/*
 * Shows a level-up popup for a wealth level. showDialog creates the fragment, stores the level and
 * the previous wealth amount in fields, and shows it. When the view is created, it registers with
 * the default EventBus and fills the medal, the level label and the previous-wealth text from the
 * GetWealthInfo entry for that level. It then starts the medal and background view animations,
 * three staggered text slide-ins and an alpha MP4 effect. A tap anywhere or a posted LevelUpEvent
 * dismisses it, and onDestroyView cancels the animations and unregisters from the bus, pairing
 * with the registration in onViewCreated.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.R
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.Utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LevelUpDialog2 : BaseDialogFragment() {
    companion object {
        /**
         * Both values are written straight into fields of the new instance rather than into
         * fragment arguments, so they exist only on this instance.
         */
        fun showDialog(context: Context, wealthLevel: Int, lastWealthNum: Int) {
            val dialog = LevelUpDialog2()
            dialog.wealthLevel = wealthLevel
            dialog.lastWealthNum = lastWealthNum
            dialog.show(context, LevelUpDialog2::class.java.simpleName)
        }
    }

    /**
     * Wealth level used to look up the medal, the label background and the title; it stays 0 until
     * showDialog sets it.
     */
    private var wealthLevel = 0
    /**
     * Previous wealth amount, shown formatted inside the lastWealthTv text.
     */
    private var lastWealthNum = 0
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_level_up_2
    }

    /**
     * Holds the three text slide-in animators so onDestroyView can cancel them; it is null until
     * startScaleAnim runs.
     */
    var animatorSet: AnimatorSet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // A tap on the root view closes the dialog; the allowing-state-loss variant does not throw
        // if the host state was already saved.
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val wealthInfo = GetWealthInfo.get(wealthLevel)
        requireView().findViewById<AppCompatImageView>(R.id.wealthImg).setImageResource(wealthInfo.medal)
        // The background resource is set first and its drawable is read back next. Only when it is
        // a GradientDrawable are all eight radii (x and y for each of four corners) set to 20 dp;
        // otherwise the resource's own shape stays.
        requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).setBackgroundResource(wealthInfo.horizontalBg)
        val mDrawable = requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).background as? GradientDrawable
        val corner: Float = ViewUtil.dp2px(20).toFloat()
        mDrawable?.cornerRadii = floatArrayOf(corner, corner, corner, corner, corner, corner, corner, corner)
        mDrawable?.let {
            requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).background = it
        }
        // English locales show "LV." plus the numeric level, so level 5 becomes "LV.5"; other
        // languages show the entry's title instead.
        requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).text =
            if (SupportLanguageUtil.isEnglishLng(context)) "LV." + wealthInfo.level else wealthInfo.title.toString()
        // The previous wealth amount is formatted by Utils.getFormatNumber and inserted into the
        // level_up_last string.
        requireView().findViewById<AppCompatTextView>(R.id.lastWealthTv).text =
            getString(R.string.level_up_last, Utils.getFormatNumber(lastWealthNum))
        // Animations start only after all images and texts are set, so the views slide in already
        // showing their final content.
        startScaleAnim()

        // Plays an alpha MP4 effect from a remote zip over the dialog; all three callbacks are
        // empty, so start, completion or download result change nothing here.
        requireView().findViewById<Mp4AlphaPlayView>(R.id.mp4PlayView).playAlphaMp4Anim("https://img.media-cdn.example/himg/deco/notify/caifudengjitisheng_sahua.mp4.zip",
            0,
            false,
            object : Mp4AlphaPlayView.MP4IPlayerAction {
                override fun startAction() {

                }

                override fun onComplete(completion: Boolean) {
                }

                override fun onDownLoadSuc(downLoadSuc: Boolean) {
                }
            }, false)
    }


    /**
     * Sizes the window to full screen width and a fixed 600 dp height; nothing happens while the
     * dialog or its window is null.
     */
    override fun setDialogLayout() {
        if (dialog != null) {
            val win: Window? = dialog?.window
            win?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                ViewUtil.dip2px(600f)
            )
        }
    }

    /**
     * Runs two view animations loaded from anim resources: a scale on the medal and a background
     * effect on levelUpIv. It also builds an AnimatorSet of three translationY animators, each
     * sliding a text view from 70 dp below up to its place over 200 ms. Their start delays of 0,
     * 80 and 160 ms make them finish at 200, 280 and 360 ms.
     */
    private fun startScaleAnim() {
        val animBg = AnimationUtils.loadAnimation(context, R.anim.anim_wealth_level_up_bg)
        val animScale = AnimationUtils.loadAnimation(context, R.anim.anim_wealth_level_up_scale)
        requireView().findViewById<AppCompatImageView>(R.id.wealthImg).startAnimation(animScale)
        requireView().findViewById<AppCompatImageView>(R.id.levelUpIv).startAnimation(animBg)
        animatorSet = AnimatorSet()
        val animNicknameLevel = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.levelNameTv), "translationY", ViewUtil.dip2px(70f).toFloat(), 0f)
        animNicknameLevel.duration = 200L
        animNicknameLevel.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Each listener makes its view visible only when its animator actually starts,
                // after any start delay; the null-safe view check skips this once the fragment has
                // no view.
                if (view?.findViewById<View>(R.id.levelNameTv) != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        val animLevelUp = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.levelUpTipTv), "translationY", ViewUtil.dip2px(70f).toFloat(), 0f)
        animLevelUp.duration = 200L
        animLevelUp.startDelay = 80L
        animLevelUp.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (view?.findViewById<View>(R.id.levelUpTipTv) != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.levelUpTipTv).visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        val animLastWealth = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.lastWealthTv), "translationY", ViewUtil.dip2px(70f).toFloat(), 0f)
        animLastWealth.duration = 200L
        animLastWealth.startDelay = 160L
        animLastWealth.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (view?.findViewById<View>(R.id.lastWealthTv) != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.lastWealthTv).visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // playTogether launches all three at once; the stagger comes only from each animator's own
        // startDelay.
        animatorSet?.playTogether(animNicknameLevel, animLevelUp, animLastWealth)
        animatorSet?.start()
    }

    override fun onDestroyView() {
        // The set is cancelled and the view animations are cleared before super.onDestroyView,
        // while the views are still reachable through requireView.
        animatorSet?.cancel()
        requireView().findViewById<AppCompatImageView>(R.id.wealthImg).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.levelUpIv).clearAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.levelNameTv).clearAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.levelUpTipTv).clearAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.lastWealthTv).clearAnimation()
        super.onDestroyView()
        // Matches the register call in onViewCreated, so each created view registers once and
        // unregisters once.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Marker event carrying no data; posting one to the default EventBus closes any shown instance
     * of this dialog.
     */
    class LevelUpEvent


    /**
     * Delivered on the main thread, so the dismissal runs there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mLevelUpEvent: LevelUpEvent) {
        dismissAllowingStateLoss()
    }
}
