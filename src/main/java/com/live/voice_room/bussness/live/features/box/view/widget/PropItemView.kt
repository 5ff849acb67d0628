/*
 * Displays one purchasable prop as a card with its animation or icon, name, discount, current and
 * original diamond price, plus a quantity stepper limited by today's remaining purchase count. The
 * state is shared by maxNum, minNum and editNum: setMaxNum sets the bounds, and every text edit or
 * +/- tap goes through handleEditNum or setEditNumText, which clamp the count and swap the button
 * icons. initData binds a PropVo and then calls setMaxNum with its surplusNum. The buy button
 * passes the clamped count and the bound PropVo to the PropListener.
 */
package com.live.voice_room.bussness.live.features.box.view.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.shape.widget.CustomEditText
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import com.live.voice_room.util.BigDecimalUtils
import com.live.voice_room.util.UserUtil

class PropItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private var maxNum: Int = 100
    private var minNum: Int = 1
    private var editNum = 1
    private var mPropVo: PropVo? = null
    private var mPropListener: PropListener? = null

    init {
        View.inflate(context, R.layout.widget_prop_item_view, this)
        initView()
        // Runs before any data is bound, so the field starts enabled with a limit of 100 until
        // initData replaces it.
        setMaxNum(maxNum)
    }

    /**
     * 绑定数据
     */
    fun initData(propVo: PropVo?) {
        mPropVo = propVo
        propVo?.apply {
            findViewById<AnimPlayView>(R.id.animPlayView).playAnim(
                // 没有动画文件时播放图标
                if (this.animationFile.isNullOrEmpty()) this.iconFile else this.animationFile,
                Int.MAX_VALUE,
                false,
                -1
            )
            findViewById<AppCompatTextView>(R.id.tv_prop_name).text = goodsName
            // The discount is multiplied by 10 and has its trailing zeros stripped before it is
            // put into the discount string.
            findViewById<HTextView>(R.id.tv_discount).text = String.format(context.getString(R.string.str_discount_num), BigDecimalUtils.stripTrailingZeros(BigDecimalUtils.moneyMul(this.discount.toString(), "10")))
            findViewById<AppCompatTextView>(R.id.tv_prop_now_price).text = this.diamond.toString()
            findViewById<AppCompatTextView>(R.id.tv_original_price).text =
                String.format(context.getString(R.string.str_original_price_num), orgDiamond.toString())
            // Applying the new limit also re-clamps whatever count is already typed.
            setMaxNum(surplusNum)
        }
    }

    fun setListener(propListener: PropListener){
        this.mPropListener = propListener
    }

    /**
     * 设置今日最大可买次数
     */
    fun setMaxNum(maxNum: Int) {
        // With no purchases left, both bounds become 0 and the field shows 0. The echo from the
        // text watcher ends in a call with isSetText false, so it does not loop. The input filter
        // from the earlier positive limit is left in place.
        if (maxNum <= 0) {
            this.maxNum = 0
            this.minNum = 0
            findViewById<AppCompatTextView>(R.id.tv_today_pay_num).text = String.format(context.getString(R.string.str_today_rush_purchase_num), this.maxNum.toString())
            setEditNumText(this.minNum)
            findViewById<CustomEditText>(R.id.edit_num).isEnabled = false
            findViewById<CustomEditText>(R.id.edit_num).isFocusable = false
        } else {
            findViewById<CustomEditText>(R.id.edit_num).isEnabled = true
            findViewById<CustomEditText>(R.id.edit_num).isFocusable = true
            this.maxNum = maxNum
            this.minNum = 1
            // Allows one character more than the limit has digits, e.g. a limit of 100 accepts 4
            // characters. Any over-limit value reaching handleEditNum is clamped down to maxNum.
            findViewById<CustomEditText>(R.id.edit_num).filters = arrayOf(InputFilter.LengthFilter(maxNum.toString().length + 1))
            findViewById<AppCompatTextView>(R.id.tv_today_pay_num).text = String.format(context.getString(R.string.str_today_rush_purchase_num), maxNum.toString())
            // Empty text is ignored here, so editNum keeps its previous value until the user types
            // or taps.
            handleEditNum(findViewById<CustomEditText>(R.id.edit_num).text.toString())
        }
    }


    private fun initView() {
        findViewById<AppCompatTextView>(R.id.tv_prop_now_price).setTypeFaceDINExpBold(context.assets)
        findViewById<CustomEditText>(R.id.edit_num).addTextChangedListener(object : TextWatcherNew() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                handleEditNum(s?.toString())
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_add).setOnClickListener {
            if (editNum >= maxNum) return@setOnClickListener
            // An empty field is filled with minNum instead of being incremented from a stale
            // editNum.
            if (findViewById<CustomEditText>(R.id.edit_num).text.toString().isEmpty()) setEditNumText(minNum)
            else setEditNumText(++editNum)
        }
        findViewById<AppCompatImageView>(R.id.iv_reduce).setOnClickListener {
            if (editNum <= minNum) return@setOnClickListener
            if (findViewById<CustomEditText>(R.id.edit_num).text.toString().isEmpty()) setEditNumText(minNum)
            else setEditNumText(--editNum)
        }
        findViewById<AppCompatTextView>(R.id.tv_pay_prop).setClickNotDoubleListener {
            if (UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickNotDoubleListener
            }
            if (maxNum <= 0) return@setClickNotDoubleListener ToastUtil.showMsg(R.string.str_prop_shop_empty_pay_hint)
            // Only checks that the field is non-empty. The count that is sent is editNum, which
            // the watcher has already clamped.
            val mEditNum = findViewById<CustomEditText>(R.id.edit_num).text?.trim().toString()
            if (mEditNum.isEmpty()) return@setClickNotDoubleListener ToastUtil.showMsg(R.string.str_please_buy_num)
            if (editNum > 0 && mPropVo != null) {
                mPropListener?.onPayProp(editNum, mPropVo)
            }
        }
    }

    private fun handleEditNum(editStr: String?) {
        if (editStr.isNullOrEmpty()) {
            return
        }
        try {
            // Overflowing or non-digit text throws here and is swallowed, which leaves editNum
            // unchanged.
            val editDiamond = editStr.toInt()
            // The field is only rewritten when its text is not the canonical form of the number,
            // e.g. "05" becomes "5". Text such as "5" is kept as it is, which stops setText from
            // re-triggering the watcher forever.
            if (editDiamond < minNum) setEditNumText(minNum)
            else if (editDiamond > maxNum) setEditNumText(maxNum)
            else setEditNumText(
                editDiamond,
                isSetText = !(editStr == findViewById<CustomEditText>(
                    R.id.edit_num
                ).text.toString() && editDiamond.toString() == editStr)
            )
        } catch (e: Throwable) {
            // 非数字输入时忽略
        }
    }

    /**
     * Stores the count, forces editNum back inside [minNum, maxNum] and greys out whichever button
     * has reached its bound. When maxNum is 1 both buttons appear disabled.
     */
    private fun setEditNumText(num: Int, isSetText: Boolean = true) {
        if (isSetText) {
            findViewById<CustomEditText>(R.id.edit_num).setText(num.toString())
            findViewById<CustomEditText>(R.id.edit_num)
                .setSelection(num.toString().length)
        }
        editNum = num
        // The max check runs before the min check. With both bounds at 0, editNum ends at 0 and
        // both icons are disabled.
        if (num >= maxNum) {
            editNum = maxNum
            findViewById<AppCompatImageView>(R.id.iv_add).setImageResource(R.mipmap.ic_prop_add_disable)
        } else findViewById<AppCompatImageView>(R.id.iv_add).setImageResource(
            R.mipmap.ic_prop_add
        )
        if (num <= minNum) {
            editNum = minNum
            findViewById<AppCompatImageView>(R.id.iv_reduce).setImageResource(R.mipmap.ic_prop_reduce_disable)
        } else findViewById<AppCompatImageView>(R.id.iv_reduce).setImageResource(
            R.mipmap.ic_prop_reduce
        )
    }

    interface  PropListener{
        /**
         * The purchase callback receives the quantity and the prop, and propVo defaults to null.
         */
        fun onPayProp(payNum: Int,propVo: PropVo?=null)
    }
}
