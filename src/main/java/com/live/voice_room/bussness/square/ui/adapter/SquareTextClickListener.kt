/*
 * Routes taps on a post's expandable text: a tap on the body resets the text and, for dynamic
 * items only, opens the post detail; a tap on the special part toggles the expand state.
 */
package com.live.voice_room.bussness.square.ui.adapter

import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.common.widget.ExpandTextView

class SquareTextClickListener internal constructor(private val tvInfo: ExpandTextView, private val spanned: String,
                                                   private val squareItem: SquareItem, private val adapter: SquareNewAdapter,
                                                   private val square: Square) : ExpandTextView.ClickListener {
    override fun onContentTextClick() {
        tvInfo.setCurrentText(spanned)
        if (squareItem.itemType == SquareItem.dynamicItem) {
            adapter.openDynamicDetail(square)
        }
    }

    override fun onSpecialTextClick(currentExpand: Boolean) {
        // Inverts the state the view reports, so each tap flips it.
        tvInfo.setExpand(!currentExpand)
    }

}
