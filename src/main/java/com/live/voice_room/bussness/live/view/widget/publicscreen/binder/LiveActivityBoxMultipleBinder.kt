/*
 * Renders a KoiMultipleNotice as one public-screen row. convert fills the comment text from the
 * koi_common_multiple format, using a pond label and the notice's multiplier. It also sets the
 * join button to open KoiMainDialog for the notice's scene.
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

class LiveActivityBoxMultipleBinder : LiveBaseBinder<KoiMultipleNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item_box_mutiple

    override fun convert(holder: BaseViewHolder, data: KoiMultipleNotice) {
        val commentTv = holder.getView<TextView>(R.id.commentTv)
        // Scene 1 selects the fish_pond label; every other scene value, including 0 or unknown
        // codes, gets sea_pond.
        commentTv.text =
            context.getString(
                R.string.koi_common_multiple,
                if (data.scene == 1) context.getString(R.string.fish_pond) else context.getString(R.string.sea_pond),
                data.multiplier
            )

        val clickJoinTv = holder.getView<TextView>(R.id.clickJoinTv)
        clickJoinTv.setClickNotDoubleListener {
            // The dialog opens only when the login check returns true, and it receives the
            // notice's scene unchanged.
            if (UserUtil.isLoginToDialog())
                KoiMainDialog.showDialog(context, data.scene)
        }
    }

}
