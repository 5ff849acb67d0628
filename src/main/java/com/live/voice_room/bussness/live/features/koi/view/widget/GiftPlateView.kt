/*
 * Shows a list of gift icons on a rotating plate and spins the plate so that it stops on the gift
 * that was won. showGiftList builds one 40dp ImageView per gift inside circleView. lottery stores
 * the result and spins giftLayout, using calRotateAngle to pick the end angle. When the spin ends,
 * the listener receives onLotteryAnimEnd, and then the plate is turned back to 0. In right-to-left
 * layouts, every position other than 0 is mirrored as size − index, in the click callback, in
 * getGiftPoint and in the angle.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiLottery
import kotlinx.android.synthetic.main.live_koi_widget_gift_plate.view.*

class GiftPlateView : ConstraintLayout {
    // Length of the spin in milliseconds. DecelerateInterpolator makes the plate slow down towards
    // the end.
    private val lotteryScrollTime = 3600L
    // Angle in degrees between neighbouring gifts on the plate, so a gift at position 3 sits 156°
    // from position 0.
    private val giftAngle = 52 // 角度

    private var gifts: List<KoiConfig.Gift>? = null
    private var koiLottery: KoiLottery? = null
    fun setOnActionListener(v: OnActionListener?) { onActionListener = v }
    // Renames the property setter on the JVM, because otherwise it would clash with the explicit
    // setOnActionListener method above, which has the same signature.
    @set:JvmName("onActionListenerSetValue")
    var onActionListener: OnActionListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        val root = inflate(context, R.layout.live_koi_widget_gift_plate, null)
        addView(root)
    }

    // Clears the icons and the rotation from any earlier list, so a new list does not stack onto
    // old views.
    private fun initLotteryUI() {
        circleView.removeAllViews()
        giftLayout.rotation = 0f
    }

    // Returns one {x, y} pair per icon. Each pair is the icon's left and top within circleView,
    // shifted by (screen width − 236dp)/2 horizontally and by 74dp vertically.
    fun getGiftPoint(): MutableList<IntArray> {
        val list = mutableListOf<IntArray>()
        for (imgView in circleView.children) {
            val point = intArrayOf(
                imgView.left + (ViewUtil.getScreenWidth() - ViewUtil.dip2px(236f)) / 2,
                imgView.top + ViewUtil.dip2px(74f)
            )
            list.add(point)
        }
        // Keeps entry 0 in place and reverses the rest. For icons [c0,c1,c2,c3] this gives
        // [c0,c3,c2,c1], so position p > 0 refers to icon size − p, the same mapping onItemClick
        // uses.
        if (RTLUtils.isRTL()) {
            val top = list.removeAt(0)
            list.reverse()
            list.add(0, top)
        }

        return list
    }

    // A null list is ignored, and the current icons and gifts stay as they are.
    fun showGiftList(gifts: List<KoiConfig.Gift>?) {
        if (gifts == null) {
            return
        }
        initLotteryUI()
        this.gifts = gifts
        gifts.indices.forEach{ index ->
            val imgView = ImageView(context)
            ImageUtil.loadImg(context, imgView, gifts[index].giftIcon)
            imgView.layoutParams =
                ConstraintLayout.LayoutParams(ViewUtil.dip2px(40f), ViewUtil.dip2px(40f))
            imgView.scaleType = ImageView.ScaleType.CENTER_CROP
            // In RTL, a tap on icon index i > 0 reports size − i. With 7 gifts, index 2 reports 5,
            // and index 0 still reports 0.
            imgView.setOnClickListener {
                if (RTLUtils.isRTL()) {
                    if (index > 0) {
                        onActionListener?.onItemClick(it, gifts.size - index)
                    } else {
                        onActionListener?.onItemClick(it, index)
                    }
                } else {
                    onActionListener?.onItemClick(it, index)
                }
            }
            circleView.addView(imgView)
        }
    }
    
    fun lottery(koiLottery: KoiLottery) {
        this.koiLottery = koiLottery
        startAnim()
    }

    // Does nothing, and sends no end callback, unless showGiftList has set gifts and the lottery
    // has at least one win record.
    private fun startAnim() {
        val gifts = gifts ?: return
        if (gifts.size < 0) {
            return
        }
        val koiLottery = koiLottery
        val winRecords = koiLottery?.winRecord
        if (winRecords == null || winRecords.isEmpty()) {
            return
        }
        val rotateAnim = ObjectAnimator.ofFloat(
            giftLayout,
            "rotation",
            0f,
            calRotateAngle().toFloat()
        )
        rotateAnim.duration = lotteryScrollTime // 旋转动画持续时长
        rotateAnim.interpolator = DecelerateInterpolator()
        rotateAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // 动画开始时的回调
            }

            // After a 600ms pause, passes koiLottery to the listener. The field is read at that
            // moment, so a newer lottery call made during the spin is the one reported. The
            // rotation resets to 0 another 400ms later.
            override fun onAnimationEnd(animation: Animator?) {
                // 动画结束时的回调
                postDelayed({
                    onActionListener?.onLotteryAnimEnd(this@GiftPlateView.koiLottery)
                    giftLayout.postDelayed({
                        giftLayout.rotation = 0f
                    }, 400L)
                }, 600L)
            }

            override fun onAnimationCancel(animation: Animator?) {
                // 动画取消时的回调
            }

            override fun onAnimationRepeat(animation: Animator?) {
                // 动画重复时的回调
            }
        })
        // 启动旋转动画
        rotateAnim.start()
    }

    /** 当前转盘停的位置 */
    private fun calRotateAngle(): Int {
        // Only the most recent win record decides where the plate stops.
        val currWin = koiLottery!!.winRecord!!.last() // 这次中奖次数和奖品信息记录
        val checkGiftPosition = mutableListOf<Int>()
        gifts!!.forEach {
            if (it.giftId == currWin.giftId) {
                checkGiftPosition.add(gifts!!.indexOf(it))
            }
        }

        // No gift has the winning giftId, so the animator runs from 0 to 0 and still fires its end
        // callback.
        if (checkGiftPosition.size == 0) {
            return 0
        }

        // When several gifts share the winning giftId, one of their positions is picked at random.
        var checkGiftAnimPosition = if (checkGiftPosition.size == 1) {
            checkGiftPosition[0]
        } else {
            checkGiftPosition[(0 until checkGiftPosition.size).random()]
        }
        // Mirrors the position to match the icon order in RTL. With 7 gifts, position 2 becomes 5.
        if (RTLUtils.isRTL() && checkGiftAnimPosition != 0) {
            checkGiftAnimPosition = gifts!!.size - checkGiftAnimPosition
        }
        // Adds five full turns and a random jitter of −20 to +20 degrees. LTR example: position 2
        // with jitter 0 gives 360 − 104 + 1800 = 2056. RTL example: position 2 with jitter 5 gives
        // −(104 + 5 + 1800) = −1909, which spins the other way.
        return if (RTLUtils.isRTL()) {
            -(checkGiftAnimPosition * giftAngle + ((0..40).random() - 20) + 360 * 5)
        } else {
            360 - (checkGiftAnimPosition * giftAngle + ((0..40).random() - 20)) + 360 * 5
        }
    }

    interface OnActionListener {
        fun onItemClick(view: View, position: Int)
        fun onLotteryAnimEnd(koiLottery: KoiLottery?)
    }
}
