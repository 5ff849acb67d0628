/*
 * Shows the result of a koi draw as a centered popup. The static showDialog builds the dialog,
 * passes it the draw result, the price config and a callback, and shows it through XPopup. When
 * the popup is created, onCreate picks a background sized to the number of won gifts, fills in the
 * 1-draw and 10-draw prices and the total worth, and wires up the buttons. showResultList then
 * spreads the won gifts over one or two rows, and its overload inflates one item view per gift.
 * Both lateinit fields must be set before the popup is shown, because onCreate reads them.
 */
package com.live.voice_room.bussness.live.features.koi.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HLinearLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiLottery
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class KoiResultNewDialog(context: Context) : CenterPopupView(context) {

    companion object {
        fun showDialog(
            context: Context,
            koiLottery: KoiLottery?,
            koiConfig: KoiConfig?,
            mListener: ((Int) -> Unit)?
        ) {
            // If either the draw result or the config is null, no dialog is built or shown.
            if (koiLottery == null || koiConfig == null) {
                return
            }

            val lotteryDialog = KoiResultNewDialog(context)
            // These fields are assigned before show() because onCreate runs when the popup is
            // shown and reads them. Reading an unassigned lateinit field throws.
            lotteryDialog.koiLottery = koiLottery
            lotteryDialog.koiConfig = koiConfig
            lotteryDialog.mListener = mListener
            // The popup is destroyed on dismiss, so each call works with its own new instance.
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(lotteryDialog)
                .show()
        }
    }

    /**
     * Receives the number of draws the user asks to repeat: 1 or 10.
     */
    private var mListener: ((Int) -> Unit)? = null
    private lateinit var koiLottery: KoiLottery
    private lateinit var koiConfig: KoiConfig


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_koi_result
    }

    /**
     * Allows the popup to grow to the full screen width.
     */
    override fun getMaxWidth(): Int {
        return ViewUtil.getScreenWidth()

    }


    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val bgImg = findViewById<ImageView>(R.id.bgImg)
        // Four or fewer gifts fit in one row, so the smaller background is used. Five or more take
        // two rows in showResultList and get the taller background.
        if (koiLottery.winRecord?.size!! <= 4) {
            bgImg.setImageResource(R.mipmap.koi_small_bg)
        } else {
            bgImg.setImageResource(R.mipmap.koi_big_bg)
        }


        if (RTLUtils.isRTL()) {
            RTLUtils.setViewMirror(bgImg)
        }

        // The price of one draw and of ten draws label the two repeat buttons.
        val one = koiConfig.everyUseDia
        val ten = koiConfig.tensUseDia
        setWinNum(one, ten)
        val infoTv = findViewById<TextView>(R.id.tv_info)
        // The koi_result string is rendered as HTML, with the total diamond worth of the win as
        // its argument, so any markup in the string shows as styling.
        infoTv.text = HtmlCompat.fromHtml(
            context.getString(R.string.koi_result, koiLottery.winDiamondWorth),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        val again1View = findViewById<HLinearLayout>(R.id.again1View)
        // Reports 1 to the listener before closing, while the dialog is still attached.
        again1View.setClickNotDoubleListener {
            mListener?.invoke(1)
            dismiss()
        }
        val again10View = findViewById<HLinearLayout>(R.id.again10View)
        again10View.setClickNotDoubleListener {
            mListener?.invoke(10)
            dismiss()

        }
        // Closing does not call the listener, so no repeat draw is requested.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        showResultList()
    }

    @SuppressLint("SetTextI18n")
    private fun setWinNum(one: Int, ten: Int) {
        // In RTL each label shows only the number, with the diamond icon at its end side at its
        // natural size. In LTR the number is placed into the bait_time_foramt string instead.
        if (RTLUtils.isRTL()) {
            val dia = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_36x36)!!
            // Relative compound drawables are drawn with the bounds set here, so they must be set
            // before use. Both labels share this one drawable.
            dia.setBounds(0, 0, dia.intrinsicWidth, dia.intrinsicHeight)
            findViewById<TextView>(R.id.tv_again1_info).text = "$one"
            findViewById<TextView>(R.id.tv_again1_info)
                .setCompoundDrawablesRelative(null, null, dia, null)
            findViewById<TextView>(R.id.tv_again10_info).text = "$ten"
            findViewById<TextView>(R.id.tv_again10_info)
                .setCompoundDrawablesRelative(null, null, dia, null)

        } else {
            findViewById<TextView>(R.id.tv_again1_info).text =
                context.getString(R.string.bait_time_foramt, one)
            findViewById<TextView>(R.id.tv_again10_info).text =
                context.getString(R.string.bait_time_foramt, ten)
        }

    }

    private fun showResultList() {
        val resultList = koiLottery.winRecord
        // A null list matches no branch, so nothing is added. For five to seven gifts the second
        // row always gets the last three and the first row gets the rest: 7 gives rows of 4 and 3,
        // and 5 gives 2 and 3. Any other size leaves both rows as the layout defines them.
        when (resultList?.size) {
            in 1..4 -> {
                val llGift = findViewById<LinearLayout>(R.id.ll_gift)
                // Matching in 1..4 already implies the list is non-null here.
                showResultList(llGift, resultList!!)
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.GONE

            }

            5 -> {
                val llGift = findViewById<LinearLayout>(R.id.ll_gift)
                showResultList(llGift, resultList.subList(0, 2))
                val llGift2 = findViewById<LinearLayout>(R.id.ll_gift2)
                showResultList(llGift2, resultList.subList(2, 5))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            6 -> {
                val llGift = findViewById<LinearLayout>(R.id.ll_gift)
                showResultList(llGift, resultList.subList(0, 3))
                val llGift2 = findViewById<LinearLayout>(R.id.ll_gift2)
                showResultList(llGift2, resultList.subList(3, 6))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            7 -> {
                val llGift = findViewById<LinearLayout>(R.id.ll_gift)
                showResultList(llGift, resultList.subList(0, 4))
                val llGift2 = findViewById<LinearLayout>(R.id.ll_gift2)
                showResultList(llGift2, resultList.subList(4, 7))
                findViewById<LinearLayout>(R.id.ll_gift2).visibility = View.VISIBLE
            }

            else -> {

            }
        }
    }

    private fun showResultList(
        linearLayout: LinearLayout,
        list: MutableList<KoiLottery.WinGift>
    ) {
        // Each gift gets a new item view appended to the row. Existing children are never removed
        // or replaced.
        list.forEach { koiData ->
            val view = inflate(context, R.layout.dialog_koi_item, null)
            linearLayout.addView(view)
            ImageUtil.loadImg(
                context,
                view.findViewById(com.chunfeng.live.cavs.R.id.iv_bg),
                koiData.giftIcon
            )
            val tvName = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_name)
            // A gift named A with a count of 3 shows as "A*3".
            tvName.text = "${koiData.giftName}*${koiData.giftNum}"
            val tvDiamond = view.findViewById<TextView>(R.id.tv_diamond1)
            // In RTL the label shows the number with a 9dp diamond icon at its end side. In LTR it
            // shows the number followed by the diamond string.
            if(RTLUtils.isRTL()){
                val dia = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_36x36)!!
                dia.setBounds(0, 0, ViewUtil.dip2px(9f), ViewUtil.dip2px(9f))
                tvDiamond.setCompoundDrawablesRelative(null, null, dia, null)
                tvDiamond.text = "${koiData.diamondNum}"

            }else{
                tvDiamond.text = "${koiData.diamondNum}${context.getString(R.string.diamond)}"
            }
            // Only bigGift == 1 gets the highlight text color. Any other value keeps the layout's
            // color, and since every item view is new, nothing needs resetting.
            if (koiData.bigGift == 1) {
                tvDiamond.setTextColor(Color.parseColor("#FFEF85"))
            }

        }
    }

}
