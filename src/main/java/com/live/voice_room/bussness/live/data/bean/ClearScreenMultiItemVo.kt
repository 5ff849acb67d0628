/*
 * Wraps a fixed view-type number so a multi-type adapter list can hold it.
 */
package com.live.voice_room.bussness.live.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 直播间清屏数据
 */
class ClearScreenMultiItemVo(private val type: Int) : MultiItemEntity {

    override val itemType: Int get() {
        return type
    }
}
