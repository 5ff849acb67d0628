package com.live.voice_room.event

/**
 * 用户登录通知回调
 * @param isLogin：是否在登录状态(true=已登录，false=未登录)
 */
data class UserLoginBus(var isLogin: Boolean)
