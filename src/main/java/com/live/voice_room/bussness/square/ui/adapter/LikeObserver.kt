package com.live.voice_room.bussness.square.ui.adapter

/**
 * The like result observer of a comment row: the same class as SquareLikeObserver.
 */
typealias LikeObserver = SquareLikeObserver
