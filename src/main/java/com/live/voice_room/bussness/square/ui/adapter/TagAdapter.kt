package com.live.voice_room.bussness.square.ui.adapter

/**
 * The adapter of the topic tag row: the same class as SquareTagAdapter.
 */
typealias TagAdapter = SquareTagAdapter
