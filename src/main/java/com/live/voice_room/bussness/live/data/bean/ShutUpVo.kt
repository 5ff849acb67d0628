package com.live.voice_room.bussness.live.data.bean

/**
 * The muted users of a room ('room/mute/list'): the same page of users as the blacklist.
 */
class ShutUpVo : BlackListList()
