/*
 * Pairs an entry type code with the notice payload it applies to.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.data

class BaseEnter<T>(var enterType: Int, var t: T)
