/*
 * Wraps a single waitTime value for a PK match request, defaulting to 0.
 */
package com.live.voice_room.bussness.live.data.bean

/**
 *===========================================================
 * 文件描述：
 *
 * 请求匹配PK对手
 *===========================================================
 */
class PkBuddyMatchVo {
    var waitTime = 0
}
