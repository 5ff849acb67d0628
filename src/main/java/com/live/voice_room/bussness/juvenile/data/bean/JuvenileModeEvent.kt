package com.live.voice_room.bussness.juvenile.data.bean

/**
 * @param  isExitLive 退出直播房间
 */
class JuvenileModeEvent(var isExitLive:Boolean)
