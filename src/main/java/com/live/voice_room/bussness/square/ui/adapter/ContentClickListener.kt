package com.live.voice_room.bussness.square.ui.adapter

/**
 * The text click listener of a post's ExpandTextView: the same class as SquareTextClickListener.
 */
typealias ContentClickListener = SquareTextClickListener
