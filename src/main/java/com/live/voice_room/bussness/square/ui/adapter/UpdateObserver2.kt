package com.live.voice_room.bussness.square.ui.adapter

/**
 * The observer of a post report or delete: the same class as SquareListUpdateObserver.
 */
typealias UpdateObserver2 = SquareListUpdateObserver
