/*
 * Room entity pairing myUid and checkUid with a result string; uid is a non-generated primary key.
 */
package com.live.voice_room.bussness.db.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AcheChatEnableResult(
    @PrimaryKey
    val uid: Int = 0,
    val myUid: Long = 0,
    val checkUid: Long = 0,
    val result: String = "",
    val createTime: Long = 0
)
