/*
 * Reports that a user's noble status has expired, with its type, expiry time and the message style
 * to use.
 */
package com.live.voice_room.bussness.live.data.imresult

class ExpiredNobleNotice {
    /**
     * 过期所属用户
     */
    var userId: Long = 0

    /**
     * 贵族过期类型
     */
    var nobleOpenType = 0

    /**
     * 贵族类型
     */
    var nobleType = 0

    /**
     * 贵族失效时间
     */
    var expireTime: Long = 0

    /**
     * 贵族对应的消息样式
     */
    var nobleConfig: NobleConfig? = null
}
