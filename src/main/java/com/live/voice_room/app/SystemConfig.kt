/*
 * Stores the power-saving mode switch as a boolean under one preference key, which reads as off
 * when it is unset. The property and the two functions share that entry.
 */
package com.live.voice_room.app

import com.privador.library.util.common.SharedPreUtils

/**
 * <　省电模式配置 />
 */
object SystemConfig {

    private const val PowerModeKey = "SavingPowerModeNew"
    //-------------------------------------------------------------------------------------------
    /**
     * 获取当前省电模式是否是打开状态
     */
    @get:JvmName("savingPowerModeValue") @set:JvmName("savingPowerModeSetValue")
    var savingPowerMode: Boolean
        get() = getSavingPowerMode()
        set(v) { setSavingPowerMode(v) }
    /**
     * The property accessors are renamed with JvmName because they would otherwise clash with
     * these functions on the JVM.
     */
    fun getSavingPowerMode(): Boolean {
        return SharedPreUtils.getInstance().getBoolean(PowerModeKey, false)
    }

    /**
     * 设置省电模式状态
     */
    fun setSavingPowerMode(mode: Boolean) {
        SharedPreUtils.getInstance().putBoolean(PowerModeKey, mode)
    }

}
