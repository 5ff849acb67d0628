/*
 * Room database with one table of AcheChatEnableResult rows, built once per process through
 * HolderInstance; callers reach it with getInstance() or instance, then use
 * acheChatEnableResultDao() for all reads and writes.
 */
package com.live.voice_room.bussness.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult
import com.live.voice_room.bussness.db.dao.AcheChatEnableDao

@Database(entities = [AcheChatEnableResult::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun acheChatEnableResultDao(): AcheChatEnableDao

    companion object {
        const val databaseName = "hihilive_db"
        fun getInstance() = instance
        /**
         * The property's getter would otherwise compile to a JVM method getInstance(), clashing
         * with the function above, so it is renamed for Java callers.
         */
        @get:JvmName("instanceValue")
        val instance: AppDatabase
            get() = HolderInstance.db
    }

    // Holder object so the database is built once, on first access
    object HolderInstance {
        /**
         * Built on the first access to HolderInstance, using MyApp.mContext as read at that
         * moment.
         */
        val db: AppDatabase =
            Room.databaseBuilder(MyApp.mContext, AppDatabase::class.java, databaseName)
                .build()
    }
}
