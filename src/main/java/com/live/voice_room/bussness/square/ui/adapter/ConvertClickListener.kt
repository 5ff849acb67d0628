package com.live.voice_room.bussness.square.ui.adapter

/**
 * The "more" button listener of a post row: the same class as SquareMoreClickListener.
 */
typealias ConvertClickListener = SquareMoreClickListener
