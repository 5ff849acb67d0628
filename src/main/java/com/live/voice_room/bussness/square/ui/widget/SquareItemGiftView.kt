/*
 * Shows one gift event from a square feed item: bindData parses the item's content2 JSON into a
 * Gift and fills in the gift value, sender and receiver avatars and names, the gift image and a
 * shortened gift label. The two avatar click listeners are set once in the constructor but read
 * the stored Gift only when tapped, so they always open the profile from the most recent bindData
 * call. Tapping before any bind does nothing.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.fastjson.JSONObject
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HImageView
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Gift
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.util.Utils

class SquareItemGiftView : HConstraintLayout {

    /**
     * Null until bindData runs. Each bind replaces it, and the avatar click handlers read it at
     * tap time.
     */
    private var mSquareGift: Gift? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.square_widget_item_gift, this)

        findViewById<HImageView>(R.id.iv_send_head).setClickNotDoubleListener {
            if (null == mSquareGift) return@setClickNotDoubleListener
            // The sender avatar opens the giver's profile. The receiver avatar below opens the
            // receiver's profile.
            UserMainActivity.start(context, mSquareGift!!.giveUserId)
        }
        findViewById<AppCompatImageView>(R.id.iv_target_head).setClickNotDoubleListener {
            if (null == mSquareGift) return@setClickNotDoubleListener
            UserMainActivity.start(context, mSquareGift!!.receiveUserId)
        }
    }

    fun bindData(square: Square?) {
        if (null == square) return

        // All displayed fields come from the JSON text in content2, not from the Square's own
        // fields.
        val mGift = JSONObject.parseObject(square.content2, Gift::class.java)
        mSquareGift = mGift
        findViewById<AppCompatTextView>(R.id.tv_gift_value).setTypeFaceDINExpBold(context.assets)
        // diamondTotal is turned into a string before Utils formats it for display.
        findViewById<AppCompatTextView>(R.id.tv_gift_value).text = Utils.getFormatNumber2(mGift.diamondTotal.toString())
        ImageUtil.loadCircleImg(
            context,
            findViewById(R.id.iv_send_head),
            Utils.handleImg(mGift.userHeadImg)
        )
        ImageUtil.loadCircleImg(
            context,
            findViewById(R.id.iv_target_head),
            Utils.handleImg(mGift.receiveUserHeadImg)
        )
        ImageUtil.loadCircleImg(
            context,
            findViewById(R.id.iv_gift),
            Utils.handleImg(mGift.giftImg)
        )
        findViewById<AppCompatTextView>(R.id.tv_send_name).text = mGift.giveUserNickName
        findViewById<AppCompatTextView>(R.id.tv_target_name).text = mGift.receiveUserNickName

        // Long gift names are shortened, one character more when the count has two or more digits
        findViewById<AppCompatTextView>(R.id.tv_gift_name).text = if (mGift.giftName.length > 4) {
            // For example, the name "ABCDEFG" with num 12 becomes "ABC...*12", and with num 3 it
            // becomes "ABCD...*3". A name of four characters or fewer is kept whole, so "Rose"
            // with num 1 becomes "Rose*1".
            if (mGift.num >= 10) {
                "${mGift.giftName.substring(0, 3)}...*${mGift.num}"
            } else {
                "${mGift.giftName.substring(0, 4)}...*${mGift.num}"
            }
        } else {
            "${mGift.giftName}*${mGift.num}"
        }
    }
}
