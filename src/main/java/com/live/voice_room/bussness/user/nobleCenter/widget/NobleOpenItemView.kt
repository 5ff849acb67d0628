/*
 * A selectable card for one noble tier. initData fills the name, price, tab label and badge from a
 * NobleConfig, comparing its type with the user's current noble level from UserUtil. setSelectView
 * restyles the card as selected or unselected and hands the stored config to a callback.
 * setViewGray disables the card and renders it in grayscale. initData has to run before
 * setSelectView, or the callback receives null.
 */
package com.live.voice_room.bussness.user.nobleCenter.widget

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class NobleOpenItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Only initData sets this. It stays null until then, and setSelectView passes it unchanged to
     * its callback.
     */
    var dataInfo: NobleConfig? = null
        private set
    init {
        inflate(context, R.layout.user_widget_noble_open, this)
        // MATCH_PARENT: the item fills its parent in both directions.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun initData(item: NobleConfig) {
        dataInfo = item
        findViewById<AppCompatTextView>(R.id.tv_noble_name).text = item.name
        val mLevel = UserUtil.getNobleType()
        // A card counts as the current tier only when its type equals the user's level and the
        // open type is not 3. For example, user level 3, item type 3, open type 1 gives the renew
        // price and the renew label. Open type 3 gives the open price instead.
        val isNowLevel = (item.type == mLevel && UserUtil.getNobleOpenType() != 3)
        findViewById<AppCompatTextView>(R.id.tv_money).text = if (isNowLevel) "￥"+Utils.getFormatNumber(item.renewPrice)
        else "￥"+Utils.getFormatNumber(item.moneyPrice)
        findViewById<AppCompatTextView>(R.id.tv_tab).text = context.getString(if (isNowLevel) R.string.noble_tab_renew else R.string.noble_tab_open)
        // Types 2 to 5 each get their own badge. Any other type, including 1, 0 or a negative
        // value, falls back to noble_1.
        findViewById<AppCompatImageView>(R.id.iv_noble_img).setImageResource(when(item.type) {
            2 -> R.mipmap.noble_2
            3 -> R.mipmap.noble_3
            4 -> R.mipmap.noble_4
            5 -> R.mipmap.noble_5
            else -> {R.mipmap.noble_1}
        })
        // Only tiers below the user's level are greyed. Equal or higher tiers stay clickable.
        if (item.type < mLevel) {
            setViewGray()  // 小于当前等级 置灰
        }
    }

      fun setSelectView(isSel: Boolean, onCall: (NobleConfig?) -> Unit = {}) {
        setBackgroundResource(if (isSel) R.drawable.noble_pay_selected else R.drawable.noble_pay_unselected)
        findViewById<AppCompatTextView>(R.id.tv_noble_name).setTextColor(Color.parseColor(if (isSel) "#120D0E" else "#FDD099"))
        findViewById<AppCompatTextView>(R.id.tv_money).setTextColor(Color.parseColor(if (isSel) "#120D0E" else "#66FFFFFF"))
        findViewById<AppCompatTextView>(R.id.tv_tab).visibility = if (isSel) VISIBLE else GONE
        // The callback fires on both selection and deselection, always with the stored config.
        onCall.invoke(dataInfo)
    }

     fun setViewGray() {
        isEnabled = false   // 禁止点击
        val ma = Paint()
        val saturation = ColorMatrix()
        saturation.setSaturation(0f)
        ma.colorFilter = ColorMatrixColorFilter(saturation)
        // A hardware layer drawn with a zero-saturation paint renders the whole card, children
        // included, in grayscale.
        setLayerType(LAYER_TYPE_HARDWARE, ma)
    }
}
