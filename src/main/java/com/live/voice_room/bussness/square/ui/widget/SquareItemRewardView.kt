/*
 * Shows a price lock over a paid square post and chooses a tall or wide arrangement from its own
 * height. bindData stores the post and fills both lock labels with the price. A tap on the whole
 * view can only show a pay-to-see toast, while either reward button asks for login and then calls
 * the registered listener. A pre-draw listener, added on attach and removed on detach, switches
 * between the vertical and horizontal label and button pairs.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * @Description: 打赏锁定控件
 */
class SquareItemRewardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set through setOnRewardClickListener; while null, a logged-in reward tap does nothing.
     */
    private var onRewardClickListener: OnRewardClickListener? = null
    /**
     * Replaced on every bindData call, null included, so the whole-view click checks the current
     * post.
     */
    private var square: Square? = null
    private val preDrawListener: ViewTreeObserver.OnPreDrawListener

    init {
        inflate(context, R.layout.square_widget_item_reward, this)
        // With no bound post this returns at once, and outside the toast case it does nothing
        // else.
        setClickNotDoubleListener { _ ->
            if (square == null) {
                return@setClickNotDoubleListener
            }

            // 付费内容且不是本人发布时提示需付费查看
            if (square!!.isGived == 2 && square!!.money.toInt() > 0 && square!!.userId != UserUtil.getUserId()) {
                ToastUtil.showMsg(context.getString(R.string.need_pay_see))
                return@setClickNotDoubleListener
            }
        }

        // Shared by both reward buttons; onUpdate runs only when isLoginToDialog returns true.
        val onClickListener = OnClickListener {
            if (UserUtil.isLoginToDialog()) {
                onRewardClickListener?.onUpdate()
            }
        }

        findViewById<HTextView>(R.id.tv_reward_v).setClickNotDoubleListener(onClickListener)
        findViewById<HTextView>(R.id.tv_reward_h).setClickNotDoubleListener(onClickListener)

        // Runs before every draw, so the layout choice follows size changes. Height in dp must
        // exceed 148: at density 2, 300 px is 150 dp and picks the vertical pair, while 296 px is
        // exactly 148 dp and picks the horizontal pair.
        preDrawListener = ViewTreeObserver.OnPreDrawListener {
            val isVerticalView = ViewUtil.px2dip(context, this@SquareItemRewardView.measuredHeight) > 148
            findViewById<AppCompatTextView>(R.id.tv_lock_v).visibility =
                if (isVerticalView) VISIBLE else GONE
            findViewById<HTextView>(R.id.tv_reward_v).visibility =
                if (isVerticalView) VISIBLE else GONE
            findViewById<AppCompatTextView>(R.id.tv_lock_h).visibility =
                if (isVerticalView) GONE else VISIBLE
            findViewById<HTextView>(R.id.tv_reward_h).visibility =
                if (isVerticalView) GONE else VISIBLE

            true
        }

        findViewById<AppCompatTextView>(R.id.tv_lock_v).setTypeFaceDINExpBold(context.assets)
        findViewById<AppCompatTextView>(R.id.tv_lock_h).setTypeFaceDINExpBold(context.assets)
    }

    fun bindData(square: Square?) {
        this.square = square
        if (square == null) {
            return
        }
        // Both labels get the text, so whichever pair is showing is already filled; a null post
        // leaves the old text.
        findViewById<AppCompatTextView>(R.id.tv_lock_v).text =
            context.getString(R.string.square_lock_info2, Utils.getFormatNumber2(square.money))
        findViewById<AppCompatTextView>(R.id.tv_lock_h).text =
            context.getString(R.string.square_lock_info2, Utils.getFormatNumber2(square.money))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        // Pairs with the add in onAttachedToWindow, so each attach registers the listener only
        // once.
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    fun setOnRewardClickListener(onRewardClickListener: OnRewardClickListener?) {
        this.onRewardClickListener = onRewardClickListener
    }

    interface OnRewardClickListener {
        fun onUpdate()
    }
}
