package com.live.voice_room.bussness.square.ui.adapter

/**
 * The number animation listener of SquareNewAdapter: the same class as SquareNumAnimListener.
 */
typealias AnimListener = SquareNumAnimListener
