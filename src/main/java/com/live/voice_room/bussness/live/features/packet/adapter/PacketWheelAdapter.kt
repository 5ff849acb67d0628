/*
 * Feeds the red-packet wheel banner, binding each PacketWheelItem into a WheelItemHolder whose
 * inflated view fills the page. updateData replaces the banner's own item list and redraws.
 * stopGoddessTime and resumeGoddessTime set a flag and redraw, and stopping also halts the
 * countdown of the holder that the banner keeps in viewHolder.
 */
package com.live.voice_room.bussness.live.features.packet.adapter

import android.view.View
import android.view.ViewGroup

import com.live.voice_room.R
import com.youth.banner.adapter.BannerAdapter

class PacketWheelAdapter<T>(mDatas: List<PacketWheelItem>?) : BannerAdapter<PacketWheelItem, WheelItemHolder>(mDatas) {

    private var isStopTime: Boolean = false

    fun updateData(data: List<PacketWheelItem>?) {
        // The list is refilled in place, so the banner keeps the same backing list, and a null
        // argument throws at the !! after the list has already been cleared.
        mDatas.clear()
        mDatas.addAll(data!!)
        notifyDataSetChanged()
    }

    fun stopGoddessTime() {
        isStopTime = true
        // Only the holder kept in viewHolder is stopped. It may be null, so before any
        // holder exists only the flag and refresh take effect.
        viewHolder?.countTimeTv?.onStop()
        notifyDataSetChanged()
    }

    fun resumeGoddessTime() {
        isStopTime = false
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): WheelItemHolder {
        val view = View.inflate(parent.context, R.layout.live_packet_widget_packet_wheel_item, null)
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        return WheelItemHolder(view)
    }

    override fun onBindView(holder: WheelItemHolder?, data: PacketWheelItem?, position: Int, size: Int) {
        data?.let {
            when (it.type) {
                // Items of type 1 or 2 hide the timer, stop its countdown and show the packet
                // image, while any other type leaves a recycled holder's views as they were.
                1, 2 -> {
                    holder!!.timeLayout.visibility = View.GONE
                    holder.countTimeTv.onStop()
                    holder.img.setImageResource(R.mipmap.ic_packet)
                }
            }
        }
    }

}
