/*
 * Caches an item view's image, time layout and countdown text, so a RecyclerView adapter can bind
 * them without repeated lookups.
 */
package com.live.voice_room.bussness.live.features.packet.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chunfeng.live.cavs.R;
import com.privador.library.widget.counttime.CountDownTextView;

public class WheelItemHolder extends RecyclerView.ViewHolder {
    public ImageView img;
    public View timeLayout;
    public CountDownTextView countTimeTv;

    public WheelItemHolder(View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.img);
        // This id comes from com.live.voice_room.R, while the other two come from the imported R;
        // a missing id yields null.
        timeLayout = itemView.findViewById(com.live.voice_room.R.id.timeLayout);
        countTimeTv = itemView.findViewById(R.id.countTimeTv);
    }
}
