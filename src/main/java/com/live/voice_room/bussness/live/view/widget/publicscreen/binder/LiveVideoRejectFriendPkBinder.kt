/*
 * Shows a one-line notice that a PK was refused: the refusing user's nickname, a space and the
 * localised reject text, in the main screen colour. The avatar is hidden, no spans are built, and
 * link handling is cleared.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.PkNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

/**
 * description 公屏消息 拒绝PK
 *
 */
class LiveVideoRejectFriendPkBinder : LiveBaseBinder<PkNotice.RefuseNotice>() {

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: PkNotice.RefuseNotice) {
        holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg).visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        // refuseNickname is used as given, so an empty value leaves the line starting with a
        // space.
        txtInfo.text = data.refuseNickname + " " + context.getString(R.string.str_reject_pk)
        txtInfo.movementMethod = null

    }

}
