/*
 * Shows a bottom popup with the result of a box draw: the diamond worth won, one tile per won
 * gift, and buttons to draw once or ten times again. showDialog sets the lateinit koiLottery and
 * koiConfig and the listener before XPopup shows the popup, because onCreate reads them right
 * away. onCreate fills the header and prices and wires the buttons, then 200 ms later calls
 * showResultList. That call splits the gifts into one or two rows and reveals each tile in turn on
 * a staggered timer. A redraw click reports 1 or 10 through the listener and dismisses the popup.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.addClickScale
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation

class BoxResultNewDialog(context: Context) : BottomPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.live_box_dialog_result
    }

    override fun getMaxWidth(): Int {
        return ViewUtil.getScreenWidth()
    }

    /**
     * Milliseconds offset shared by every tile reveal. It grows by 150 per gift across both rows,
     * so the second row carries on after the first instead of starting over.
     */
    private var delayTime = 0L
    private lateinit var koiLottery: KoiLottery
    private lateinit var koiConfig: KoiConfig

    override fun onCreate() {
        super.onCreate()


        // Diamond costs of one draw and ten draws, shown on the two redraw buttons.
        val oneNum = koiConfig.everyUseDia
        val tenNum = koiConfig.tensUseDia
        setWinNum(oneNum, tenNum)
        val imageSpan = ImageSpan(context, R.mipmap.ic_live_box_diamond, DynamicDrawableSpan.ALIGN_CENTER)
        // The formatted text gets the diamond icon on its first "*" and the yellow colour on the
        // first match of the worth digits. For a worth of 520, the first "520" is coloured.
        val spannableStr = SpannableString(context.getString(R.string.koi_result, koiLottery.winDiamondWorth))
        val winValue = koiLottery.winDiamondWorth.toString()
        val starIndex = spannableStr.indexOf("*")
        val index = spannableStr.indexOf(winValue)
        if (index >= 0) {
            spannableStr.setSpan(imageSpan, starIndex, starIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStr.setSpanColor(Color.parseColor("#FCEE68"), index, index + winValue.length)
        }
        findViewById<TextView>(R.id.tv_info).text = spannableStr

        findViewById<ConstraintLayout>(R.id.againOneView).addClickScale(0.84f, 200)
        findViewById<ConstraintLayout>(R.id.againOneView).setClickNotDoubleListener {
            // In juvenile mode the redraw is refused with a toast and the popup stays open.
            if (UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickNotDoubleListener
            }
            // The listener gets 1 for a single draw. With no listener the popup is only dismissed.
            mListener?.let { it(1) }
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.againTenView).addClickScale(0.84f, 200)
        findViewById<ConstraintLayout>(R.id.againTenView).setClickNotDoubleListener {
            if (UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickNotDoubleListener
            }
            // The listener gets 10 for the ten-draw button.
            mListener?.let { it(10) }
            dismiss()

        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The close button view is only used as a handler for the 200 ms delay. The isDismiss
        // check runs when the task is posted, not when it runs.
        findViewById<ImageView>(R.id.iv_close)?.takeIf { !isDismiss }?.postDelayed({
            showResultList(koiLottery.winRecord)
        }, 200)

    }

    /**
     * Both labels share one drawable instance. Its bounds are set to 9×12 dp because
     * setCompoundDrawablesRelative draws at the drawable's existing bounds.
     */
    private fun setWinNum(oneNum: Int, tenNum: Int) {
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_live_box_coin)!!
        drawable.setBounds(0, 0, ViewUtil.dip2px(9f), ViewUtil.dip2px(12f))
        findViewById<TextView>(R.id.tv_again1_info).text = oneNum.toString()
        findViewById<TextView>(R.id.tv_again1_info).setCompoundDrawablesRelative(drawable, null, null, null)
        findViewById<TextView>(R.id.tv_again10_info).text = tenNum.toString()
        findViewById<TextView>(R.id.tv_again10_info).setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Splits gifts across two rows by count: 1–4 go in the first row and the second is hidden, 5
     * goes 2+3, 6 goes 3+3, and 7 goes 4+3. A null list, an empty list, or more than 7 gifts
     * matches no branch, so nothing is shown.
     */
    private fun showResultList(resultList: List<KoiLottery.WinGift>?) {
        when (resultList?.size) {
            in 1..4 -> {
                showResultList(findViewById(R.id.ll_gift), resultList!!)
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.GONE
            }

            5 -> {
                showResultList(findViewById(R.id.ll_gift), resultList!!.subList(0, 2))
                showResultList(findViewById<LinearLayout>(R.id.ll_gift2), resultList.subList(2, 5))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            6 -> {
                showResultList(findViewById(R.id.ll_gift), resultList!!.subList(0, 3))
                showResultList(findViewById<LinearLayout>(R.id.ll_gift2), resultList.subList(3, 6))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            7 -> {
                showResultList(findViewById(R.id.ll_gift), resultList!!.subList(0, 4))
                showResultList(findViewById<LinearLayout>(R.id.ll_gift2), resultList.subList(4, 7))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

        }
    }

    /**
     * All item views are inflated first so that child i lines up with gift i, then each one is
     * filled after its delay. With 5 gifts, the row-one tiles fill at 150 and 300 ms and the
     * row-two tiles at 450, 600 and 750 ms.
     */
    private fun showResultList(linearLayout: LinearLayout, list: List<KoiLottery.WinGift>) {
        list.forEach { _ ->
            val view = inflate(context, R.layout.live_box_rank_item, null)
            linearLayout.addView(view)
        }
        list.forEachIndexed { i, koiData ->
            delayTime = delayTime + 150
            postDelayed({
                // Skips the work once the popup is closed, since the posted tasks still run.
                if (isDismiss) return@postDelayed
                val convertView = linearLayout.getChildAt(i)
                ImageUtil.loadImg(context, convertView.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_bg), koiData.giftIcon)
                // Label joins name and count with no spaces, so "Rose" and 3 give "Rosex3".
                convertView.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_name).text = "${koiData.giftName}x${koiData.giftNum}"
                val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_32x28)!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                convertView.findViewById<TextView>(R.id.tv_diamond1).setCompoundDrawablesRelative(drawable, null, null, null)
                convertView.findViewById<TextView>(R.id.tv_diamond1).text = koiData.diamondNum.toString()
                // Pop-in effect: scales from 0.8 up to 1.1 and settles at 1 over 200 ms.
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.1f, 1f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.1f, 1f)
                val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(convertView, scaleX, scaleY)
                scaleAnimator.duration = 200L
                scaleAnimator.start()
            }, delayTime)
        }
    }

    /**
     * Called with the number of draws requested, either 1 or 10.
     */
    private var mListener: ((valueInt: Int) -> Unit)? = null

    companion object {
        /**
         * Does nothing if either bean is null. The popup is destroyed on dismiss, so each result
         * gets a fresh instance, and dragging is disabled.
         */
        fun showDialog(context: Context, koiLottery: KoiLottery?, koiConfig: KoiConfig?, mListener: ((valueInt: Int) -> Unit)?) {
            if (koiLottery == null || koiConfig == null) return
            val dialog = BoxResultNewDialog(context)
            dialog.koiLottery = koiLottery
            dialog.koiConfig = koiConfig
            dialog.mListener = mListener
            XPopup.Builder(context)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .asCustom(dialog)
                .show()
        }
    }
}
