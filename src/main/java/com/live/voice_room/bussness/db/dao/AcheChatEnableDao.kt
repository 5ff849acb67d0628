/*
 * Room DAO for AcheChatEnableResult rows: inserts overwrite by uid, while deletes and lookups
 * filter by myUid alone or by the myUid and checkUid pair.
 */
package com.live.voice_room.bussness.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult

@Dao
interface AcheChatEnableDao {
    /**
     * An insert whose uid already exists replaces that row; rows left at the default uid 0
     * overwrite each other.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg ache: AcheChatEnableResult)

    @Query("DELETE FROM AcheChatEnableResult where myUid = :myUid")
    fun deleteAllUserByUid(myUid: Long)

    @Query("DELETE FROM AcheChatEnableResult where myUid = :myUid and checkUid = :checkUid")
    fun deleteUsers(myUid: Long, checkUid: Long)

    /**
     * Newest first by createTime; empty list when myUid has no rows.
     */
    @Query("select * from AcheChatEnableResult where myUid = :myUid order by createTime desc")
    fun findByCheckUid(myUid: Long): List<AcheChatEnableResult>

    /**
     * Null when nothing matches; if several rows match, Room returns the first.
     */
    @Query("select * from AcheChatEnableResult where myUid = :myUid and checkUid = :checkUid")
    fun findByCheckUid(myUid: Long, checkUid: Long): AcheChatEnableResult?

}
