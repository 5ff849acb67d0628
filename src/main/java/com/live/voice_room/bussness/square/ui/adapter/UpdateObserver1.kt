package com.live.voice_room.bussness.square.ui.adapter

/**
 * The observer of a post action (like, view, reward, unlock): the same class as SquareUpdateObserver.
 */
typealias UpdateObserver1 = SquareUpdateObserver
