/*
 * Draws floating info cards for koi gifts straight onto one canvas rather than holding child
 * views. Each gift's card is inflated from a layout, measured, and rendered into a Bitmap stored
 * on the gift. onDraw then paints the stored bitmaps at each gift's own x and y plus an offset.
 * showGiftInfo shows a single gift at a fixed offset, while showGiftInfoList shows several, each
 * shifted by the specialOffset entry for its position in the list.
 */
package com.live.voice_room.bussness.live.features.koi.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiConfig

/**
 * 礼物悬浮试图
 */
class GiftInfoFloatView : View {
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Gifts currently drawn, in drawing order. Each one must carry a rendered bitmap before onDraw
     * runs.
     */
    private val bitmapList = mutableListOf<KoiConfig.Gift>()

    //特殊的偏移
    private val specialOffset = listOf(
        intArrayOf(ViewUtil.dip2px(-30f), ViewUtil.dip2px(-50f)),
        intArrayOf(ViewUtil.dip2px(60f), ViewUtil.dip2px(-40f)),
        intArrayOf(ViewUtil.dip2px(60f), ViewUtil.dip2px(-20f)),
        intArrayOf(ViewUtil.dip2px(60f), ViewUtil.dip2px(20f)),
        intArrayOf(ViewUtil.dip2px(-30f), ViewUtil.dip2px(40f)),
        intArrayOf(ViewUtil.dip2px(-80f), ViewUtil.dip2px(10f)),
        intArrayOf(ViewUtil.dip2px(-80f), ViewUtil.dip2px(-10f))
    )

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (bitmapList.size > 0) {
            if (bitmapList.size == 1) {
                val gift = bitmapList[0]
                // A lone gift is drawn 40dp before and 20dp below its own anchor point.
                canvas?.drawBitmap(
                    gift.bitmap!!,
                    gift.x + ViewUtil.dip2px(-40f).toFloat(),
                    gift.y + ViewUtil.dip2px(20f).toFloat(),
                    Paint()
                )
            } else {
                for (item in bitmapList) {
                    // The offset is chosen by the item's position in the list, so the order set in
                    // showGiftInfoList decides where each card lands.
                    val offset = specialOffset[bitmapList.indexOf(item)]
                    canvas?.drawBitmap(
                        item.bitmap!!,
                        item.x + offset[0].toFloat(),
                        item.y + offset[1].toFloat(),
                        Paint()
                    )
                }
            }

        }

    }

    /**
     * 显示单个礼物信息
     *
     */
    fun showGiftInfo(gift: KoiConfig.Gift) {
        bitmapList.clear()
        // The card bitmap is built only once per gift object and reused on later calls, whereas
        // showGiftInfoList rebuilds it every time.
        if (gift.bitmap == null) gift.bitmap = createBitmap(getView(gift))
        bitmapList.add(gift)
        setVisibility(VISIBLE)
        invalidate()
    }

    /**
     * 显示多个礼物
     *
     */
    fun showGiftInfoList(gifts: MutableList<KoiConfig.Gift>) {
        bitmapList.clear()
        gifts.forEach {
            it.bitmap = createBitmap(getView(it))
            bitmapList.add(it)
        }
        setVisibility(VISIBLE)
        // In RTL the first gift stays at index 0 and the rest are reversed: A,B,C,D becomes
        // A,D,C,B. The remaining cards therefore take the offsets in mirrored order.
        if (RTLUtils.isRTL()) {
            val first = bitmapList.removeAt(0)
            bitmapList.reverse()
            bitmapList.add(0, first)
        }
        invalidate()
    }

    private fun getView(gift: KoiConfig.Gift): View {
        val view =
            inflate(context, R.layout.live_koi_widget_gift_info, null)
        val giftNameTv = view.findViewById<TextView>(R.id.giftNameTv)
        val giftMoneyTv = view.findViewById<TextView>(R.id.giftMoneyTv)
        // The probability is multiplied by 100 before formatting, so 0.05 is passed as 5.0. In RTL
        // the percent sign goes before the number.
        giftNameTv.text = if (RTLUtils.isRTL()) {
            "${gift.giftName}(%${CommonUtil.doubleToString(gift.winProbability.toDouble() * 100)})"
        } else {
            "${gift.giftName}(${CommonUtil.doubleToString(gift.winProbability.toDouble() * 100)}%)"
        }

        giftMoneyTv.text = context.getString(R.string.price_diamond_format, gift.diamondNum)
        // Measuring with UNSPECIFIED lets the card take its natural size, which createBitmap
        // reads.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view
    }

    private fun createBitmap(v: View): Bitmap {
        val w = v.measuredWidth
        val h = v.measuredHeight
        // The view must already be measured, because its measured size sets the bitmap size.
        // layout() then gives the view those bounds before it draws into the bitmap's canvas.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }
}
