/*
 * Orders VoiceLianmaiBean items by ascending seatNum, so a seat of -1 comes before 0 and up; any
 * other element type throws ClassCastException.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import java.util.Comparator

class GiftNewDialogMicQueueComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as VoiceLianmaiBean).seatNum compareTo (o2 as VoiceLianmaiBean).seatNum
    }
}
