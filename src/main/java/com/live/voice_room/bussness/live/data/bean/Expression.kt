package com.live.voice_room.bussness.live.data.bean

/**
 * One room emoji from 'expression/list'.
 */
class Expression {
    var name: String = ""
    var icon: String = ""
    /**
     * 1 plain, 2 all-seats prop, 3 dice, 4 luck machine.
     */
    var type: Int = 0
    var animationFile: String? = null
}
