/*
 * Keeps the chosen debug mode as one integer in a private preferences file, returning
 * DebugConstant.commonDebug until a value has been set.
 */
package com.live.voice_room.debug.util

import android.content.Context
import android.content.SharedPreferences
import com.live.voice_room.app.MyApp
import com.live.voice_room.debug.DebugConstant

/**
 * debug功能工具
 */
object DebugUtil {

    private const val preName = "debugPreName"
    /**
     * The file is opened through the app context when the object is first used.
     */
    var sharedPreferences: SharedPreferences = MyApp.mContext.getSharedPreferences(preName, Context.MODE_PRIVATE)

    /**
     * 获取debug类型
     */
    fun getDebugType() = sharedPreferences.getInt("debugTypeKey", DebugConstant.commonDebug)

    /**
     * 设置调试类型
     */
    fun setDebugType(type: Int) {
        // commit writes to disk before returning.
        sharedPreferences.edit().putInt("debugTypeKey", type).commit()
    }
}
