/*
 * Handles a pick from the report-or-delete dialog: for the owner any position deletes the Text,
 * otherwise the picked item's value is sent as the report reason.
 */
package com.live.voice_room.bussness.square.ui.adapter

import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.common.widget.ItemDialog

class SquareReportOrDelListener internal constructor(private val isMe: Boolean, private val adapter: SquareNewAdapter, private val text: Text, private val itemList: List<ItemDialog.Item>) : ItemDialog.OnActionListener {
    override fun onPositionClick(position: Int) {
        if (isMe) {
            adapter.del(text)
        } else {
            adapter.report(text, itemList[position].value)
        }
    }

}
