/*
 * Renders gift info cards as bitmaps and draws them at each gift's own x and y plus fixed pixel
 * offsets. showGiftInfo and showGiftInfoList fill bitmapList. For each gift they build a filled
 * card through getView, snapshot it with createBitmap and store the bitmap on the gift. They then
 * show the view and request a redraw, and onDraw paints the list. A lone gift gets one fixed
 * offset, while several gifts each take the offset at their index in specialOffset.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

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
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig

class GiftInfoFloatView : View{
    /**
     * Gifts that onDraw paints. Each one must already hold its bitmap.
     */
    private var bitmapList: MutableList<KoiConfig.Gift> = mutableListOf()
    /**
     * 在 上，右上，右下，下，左下，左上，中 的特殊偏移属性
     */
    private var specialOffset : List<IntArray>  = listOf(
        intArrayOf(ViewUtil.dip2px(-30f) , ViewUtil.dip2px(-50f)),
        intArrayOf(ViewUtil.dip2px(60f) , ViewUtil.dip2px(-40f)),
        intArrayOf(ViewUtil.dip2px(60f) , ViewUtil.dip2px(-20f)),
        intArrayOf(ViewUtil.dip2px(60f) , ViewUtil.dip2px(20f)),

        intArrayOf(ViewUtil.dip2px(-30f) , ViewUtil.dip2px(40f)),
        intArrayOf(ViewUtil.dip2px(-80f) , ViewUtil.dip2px(10f)),
        intArrayOf(ViewUtil.dip2px(-80f) , ViewUtil.dip2px(-10f)),
    )


    constructor(context: Context?):this(context!!, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context!!, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

       if(bitmapList.size > 0 ) {
           if(bitmapList.size == 1) {
               val item = bitmapList[0]
               //在菱形的左上角
               canvas?.drawBitmap(item.bitmap!!, item.x + ViewUtil.dip2px(-40f), item.y + ViewUtil.dip2px(20f), Paint())
               return
           }

           bitmapList.forEach {
               // The offset follows the gift's position in bitmapList, so the reordering done in
               // showGiftInfoList changes where each card lands.
               val offset = specialOffset[bitmapList.indexOf(it)]
                canvas?.drawBitmap(it.bitmap!!, it.x + offset[0], it.y + offset[1], Paint())
           }
       }
    }

    public fun showGiftInfo(gift : KoiConfig.Gift) {

        bitmapList.clear()

        // A bitmap already on the gift is reused, so a card is rendered only the first time a gift
        // is shown here.
        if(gift.bitmap == null) {

            gift.bitmap = createBitmap(getView(gift))
        }

        bitmapList.add(gift)

        this.visibility = View.VISIBLE

        invalidate()

    }


    /**
     * 显示宝箱中心的礼物
     */
    public fun showGiftInfoList(gifts : List<KoiConfig.Gift>) {
        this.bitmapList.clear()

        gifts.forEach {
            // Unlike showGiftInfo, this always renders a new bitmap, even if the gift already
            // holds one.
            it.bitmap = createBitmap(getView(it))
            this.bitmapList.add(it)
        }

        this.visibility = View.VISIBLE

        if(RTLUtils.isRTL()) {

            // In right-to-left layouts the first gift keeps index 0 and the rest are reversed. A,
            // B, C, D becomes A, D, C, B, which mirrors the offsets they take.
            val t = this.bitmapList.removeAt(0)
            this.bitmapList.reverse()
            this.bitmapList.add(0, t)

        }

        invalidate()

    }

    /**
     * 填充礼物信息并返回已测量的View
     */
    private fun getView(gift : KoiConfig.Gift) : View{
        val view = View.inflate(context, R.layout.live_box_widget_gift_info, null)
        val giftNameTv = view.findViewById<TextView>(R.id.giftNameTv)
        val giftMoneyTv = view.findViewById<TextView>(R.id.giftMoneyTv)


        // For right-to-left text the percent sign goes before the number. The probability is
        // multiplied by 100 so it shows as a percentage.
        giftNameTv.text = if(RTLUtils.isRTL()){
            "" + gift.giftName + "(%" + CommonUtil.doubleToString(gift.winProbability.toDouble() * 100) + ")"
        }else {
            "" + gift.giftName + "(" + CommonUtil.doubleToString(gift.winProbability.toDouble() * 100) + "%)"
        }
        giftMoneyTv.text = context.getString(R.string.price_diamond_format,gift.diamondNum)
        // UNSPECIFIED on both axes lets the view take its content size.
        // createBitmap reads that size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view
    }

    /**
     *  将资源转换为 Bitmap
     */
    private fun createBitmap(v: View) : Bitmap{
        val w = v.measuredWidth
        val h = v.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Laying the view out at its measured size before draw gives it bounds to paint into.
        // ARGB_8888 keeps the card's transparent areas.
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

}
