/*
 * Opens the action menu for one Square after the login check passes. The owner sees a single
 * delete entry, which pauses the post's voice or video and then asks the adapter for update type
 * 6. Other users see four report reasons, and the chosen one is sent as update type 5 with its
 * value. Another user's post whose status is "1" only shows a toast instead of a menu.
 */
package com.live.voice_room.bussness.square.ui.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.util.UserUtil
import java.util.LinkedList

class SquareMoreClickListener internal constructor(private val square: Square, private val adapter: SquareNewAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // Stops at once when the login check fails, so no menu is built.
        if (!UserUtil.isLoginToDialog) {
            return
        }
        val items: MutableList<ItemDialog.Item> = LinkedList()
        // Ownership is decided by comparing the post's userId with the current user's id.
        if (square.userId == UserUtil.getUserId()) {
            //自己的瞬间
            items.add(ItemDialog.Item(adapter.context.getString(R.string.delete), ContextCompat.getColor(adapter.context, R.color.color_text_black)))
            ItemDialog.showDialog(adapter.context, items) {
                //自己的瞬间
                //暂停播放
                if (square.type == "2") {
                    //停止语音
                    adapter.pauseVoice()
                } else if (square.type == "3") {
                    //停止视频
                    adapter.pauseVideo()
                }
                adapter.update(square, square.id, 6, 0, "")
            }
        } else {
            if (square.status == "1") {
                ToastUtil.showMsg(adapter.context.getString(R.string.guild_review))
                return
            }
            items.add(ItemDialog.Item(adapter.context.getString(R.string.report_4), ContextCompat.getColor(adapter.context,
                                                                                                R.color.color_text_black)))
            items.add(ItemDialog.Item(adapter.context.getString(R.string.report_5), ContextCompat.getColor(adapter.context,
                                                                                                R.color.color_text_black)))
            items.add(ItemDialog.Item(adapter.context.getString(R.string.report_6), ContextCompat.getColor(adapter.context,
                                                                                                R.color.color_text_black)))
            items.add(ItemDialog.Item(adapter.context.getString(R.string.report_7), ContextCompat.getColor(adapter.context,
                                                                                                R.color.color_text_black)))
            ItemDialog.showDialog(adapter.context, items) {
                // The dialog passes the tapped index, which maps straight into items, so the order
                // of the adds above is the order of the reasons shown.
                val item = items[it]
                adapter.update(square, square.id, 5, 0, item.value)
            }
        }
    }

}
