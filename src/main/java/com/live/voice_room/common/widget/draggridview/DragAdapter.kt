package com.live.voice_room.common.widget.draggridview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.bean.Photo

/**
 * Adapter of the profile photo grid (DragGridView). A photo with no imgUrl is the empty "add"
 * slot. The grid reorders photos through move() while one is dragged; the add slot never moves.
 */
class DragAdapter(private val context: Context, private val items: MutableList<Photo>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Photo = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun hasStableIds(): Boolean = true

    /**
     * Whether the item at position holds a photo (and so may be dragged or take another's place).
     */
    fun isPhoto(position: Int): Boolean = position in items.indices && !items[position].imgUrl.isNullOrEmpty()

    /**
     * Moves the photo at from to the place of to, shifting the ones between.
     */
    fun move(from: Int, to: Int) {
        if (from == to || !isPhoto(from) || !isPhoto(to)) return
        val photo = items.removeAt(from)
        items.add(to, photo)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.common_item_drag_photo, parent, false)
        val photoIv = view.findViewById<ImageView>(R.id.iv_photo)
        val addIv = view.findViewById<ImageView>(R.id.iv_add)
        val url = items[position].imgUrl
        if (url.isNullOrEmpty()) {
            photoIv.setImageDrawable(null)
            photoIv.visibility = View.INVISIBLE
            addIv.visibility = View.VISIBLE
        } else {
            photoIv.visibility = View.VISIBLE
            addIv.visibility = View.GONE
            ImageUtil.loadRoundImg(context, photoIv, url, ViewUtil.dip2px(8f))
        }
        return view
    }
}
