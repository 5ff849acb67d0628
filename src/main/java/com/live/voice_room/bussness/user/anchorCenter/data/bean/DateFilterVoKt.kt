/*
 * Declares package-level filter type constants, which Java callers reach through the
 * DateFilterVoKt class.
 */
@file:JvmName("DateFilterVoKt")

package com.live.voice_room.bussness.user.anchorCenter.data.bean

const val FILTER_DAY = 1
const val FILTER_MONTH = 2
