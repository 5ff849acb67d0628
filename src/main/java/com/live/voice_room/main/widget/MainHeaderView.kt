/*
 * A LinearLayout header that holds a rank view and a RecyclerView, both inflated from
 * main_view_voice_header. Only the one-argument constructor inflates that layout; the other two
 * add no children. The accessors and the two UI methods look the children up by id on each call.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * desc   : 头部视图，包含排行榜与列表
 */
class MainHeaderView : LinearLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.main_view_voice_header, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /** -------------------------------- rank --------------------------------    */
    fun getRankData(type: Int) = findViewById<MainRankNewView>(R.id.rankView).getRank(type)

    /** -------------------------------- rank --------------------------------    */

    fun setVideoUI() {
        // The margins are changed on the rank view's current LayoutParams object, so they take
        // effect at its next layout pass.
        val layoutParams =
            findViewById<MainRankNewView>(R.id.rankView).layoutParams as LayoutParams
        // 4dp above and below, with no side margins.
        val margin = ViewUtil.dip2px(4f)
        layoutParams.setMargins(0, margin, 0, margin)
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 0
    }

    fun setVoiceUI() {
        val layoutParams =
            findViewById<MainRankNewView>(R.id.rankView).layoutParams as LayoutParams
        // Only an 8dp bottom margin, so the top margin from setVideoUI is cleared.
        layoutParams.setMargins(0, 0, 0, ViewUtil.dip2px(8f))
        layoutParams.marginStart = 0
        layoutParams.marginEnd = 0
    }

    fun getRecyclerView(): RecyclerView {
        return findViewById(R.id.rv)
    }

}
