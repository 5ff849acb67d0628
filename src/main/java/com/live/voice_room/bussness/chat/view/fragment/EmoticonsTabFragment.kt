/*
 * Shows every emoticon from EmoticonsUtil in a grid of seven columns and passes taps to one
 * listener set by the host. A tap on a cell hands over that Emoticons item, and a tap on the
 * delete image asks for a delete. No text is kept here: inserting or removing the emoticon is left
 * to the listener.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.util.emoticons.EmoticonsUtil
import kotlinx.android.synthetic.main.chat_fragment_emoticons.*

/**
 * Emoticon panel under the chat input: a grid of all emoticons and a delete key.
 */
class EmoticonsTabFragment : HFragment<HMvpPresenter<*>>() {

    interface OnActionListener {
        fun onDeleteEmoticons()

        fun onClickEmoticons(item: EmoticonsUtil.Emoticons)
    }

    // Stays null until setOnActionListener is called, so taps before that do nothing.
    private var onActionListener: OnActionListener? = null

    // Only one listener is kept, and a later call replaces the earlier one.
    fun setOnActionListener(onActionListener: OnActionListener) {
        this.onActionListener = onActionListener
    }

    override fun getLayoutId(): Int = R.layout.chat_fragment_emoticons

    override fun initView(view: View) {
        recyclerView.layoutManager = GridLayoutManager(context, 7)
        val adapter = object : BaseQuickAdapter<EmoticonsUtil.Emoticons, BaseViewHolder>(R.layout.chat_item_emoticons) {
            override fun convert(holder: BaseViewHolder, item: EmoticonsUtil.Emoticons) {
                holder.getView<ImageView>(R.id.emoticonsImg).setImageResource(item.resourceId)
            }
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as EmoticonsUtil.Emoticons
            onActionListener?.onClickEmoticons(item)
        }
        adapter.setList(EmoticonsUtil.getEmoticonsList())
        recyclerView.adapter = adapter
        deleteImg.setClickNotDoubleListener {
            onActionListener?.onDeleteEmoticons()
        }
    }

    override fun lazyData() {
    }
}
