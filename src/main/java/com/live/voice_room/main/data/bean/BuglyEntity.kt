package com.live.voice_room.main.data.bean

/**
 * Hot patch progress event: pathStatus is the patch state (2: a patch is ready and takes effect on
 * restart), message any text that goes with it.
 */
data class BuglyEntity(var pathStatus: Int = 0, var message: String = "")
