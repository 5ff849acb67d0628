package com.live.voice_room.common.widget.span

/**
 *bitmap span图片加载成功后回调.需要重新绘制
 */
interface BitmapSpanListener {
    //是否加载成功
    fun onLoading(isSuccess: Boolean)
}
