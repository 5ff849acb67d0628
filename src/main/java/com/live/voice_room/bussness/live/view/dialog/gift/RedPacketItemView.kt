/*
 * Offers two options, a gift packet and a diamond packet, as text views with 46dp icons above
 * their text. Tapping one gives it the gift_selected_bg background, clears the other's background
 * and reports 0 for the gift option or 1 for the diamond option to mRedPacketListener. Neither
 * option is highlighted until the first tap.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class RedPacketItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var mRedPacketListener: RedPacketListener? = null

    init {
        inflate(context, R.layout.widget_red_packet_view, this)
        initView()
    }

    private fun initView() {
        var d = ContextCompat.getDrawable(context, R.mipmap.gift_packet)
        // setCompoundDrawablesRelative draws the drawable at the bounds it already has, so they
        // are set first; both icons are 46dp square.
        d?.setBounds(0, 0, ViewUtil.dip2px(46f), ViewUtil.dip2px(46f))
        findViewById<AppCompatTextView>(R.id.tv_gift_redpacket).setCompoundDrawablesRelative(
            null, d, null, null
        )
        d = ContextCompat.getDrawable(context, R.mipmap.diamond_packet)
        d?.setBounds(0, 0, ViewUtil.dip2px(46f), ViewUtil.dip2px(46f))
        findViewById<AppCompatTextView>(R.id.tv_diamond_redpacket).setCompoundDrawablesRelative(
            null, d, null, null
        )

        // Each handler both sets its own background and clears the other, so at most one option is
        // highlighted at a time.
        findViewById<AppCompatTextView>(R.id.tv_gift_redpacket).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tv_gift_redpacket).setBackgroundResource(R.drawable.gift_selected_bg)
            findViewById<AppCompatTextView>(R.id.tv_diamond_redpacket).background = null
            mRedPacketListener?.onItemClick(0)
        }
        findViewById<AppCompatTextView>(R.id.tv_diamond_redpacket).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tv_diamond_redpacket).setBackgroundResource(R.drawable.gift_selected_bg)
            findViewById<AppCompatTextView>(R.id.tv_gift_redpacket).background = null
            mRedPacketListener?.onItemClick(1)
        }
    }

    interface RedPacketListener {
        /**
         * Receives 0 from the gift option and 1 from the diamond option; no other value is sent.
         */
        fun onItemClick(position: Int)
    }
}
