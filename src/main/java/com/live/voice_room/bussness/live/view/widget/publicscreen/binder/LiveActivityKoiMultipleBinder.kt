/*
 * Binds the same text and join-button behavior as LiveActivityBoxMultipleBinder, but inflates the
 * koi_mutiple layout. Scene 1 maps to the fish_pond label and any other scene to sea_pond.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.koi.KoiMainDialog
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.util.UserUtil

class LiveActivityKoiMultipleBinder : LiveBaseBinder<KoiMultipleNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item_koi_mutiple

    override fun convert(holder: BaseViewHolder, data: KoiMultipleNotice) {
        val commentTv = holder.getView<TextView>(R.id.commentTv)
        commentTv.text =
            context.getString(
                R.string.koi_common_multiple,
                if (data.scene == 1) context.getString(R.string.fish_pond) else context.getString(R.string.sea_pond),
                data.multiplier
            )

        val clickJoinTv = holder.getView<TextView>(R.id.clickJoinTv)
        clickJoinTv.setClickNotDoubleListener {
            // The dialog is shown only if the login check returns true.
            if (UserUtil.isLoginToDialog())
                KoiMainDialog.showDialog(context, data.scene)
        }
    }

}
