/*
 * Pairs an integer type code with an optional payload of type T.
 */
package com.live.voice_room.bussness.chat.data.bean.custom

/**
 * 自定义消息
 */
class CustomMessage<T> {

    /**
     * 自定义消息类型
     */
    var c_type: Int = 0
    var c_data: T? = null

}
