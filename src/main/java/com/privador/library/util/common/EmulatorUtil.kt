/*
 * Caches in emulatorType whether the device is an emulator, where 0 means unchecked.
 * EmulatorDetectUtil runs only while the cache is 0. Both methods share the cache, so whichever
 * runs the check first also decides the answer for the other.
 */
package com.privador.library.util.common

import android.content.Context
import android.os.Build

import com.privador.library.BuildConfig
import com.snail.antifake.jni.EmulatorDetectUtil

object EmulatorUtil {
    /**
     * 设备类型
     * 0 默认
     * 1 真机
     * 2 模拟器
     */
    private var emulatorType = 0 // 设备类型

    /**
     * 请注意：release版 安卓8.0以下 只判断一次，与debug版 不一样
     */
    fun allDevicesIsEmulator(context: Context): Boolean {
        if (BuildConfig.DEBUG) {
            if (emulatorType == 0) {
                emulatorType = if (EmulatorDetectUtil.isEmulator(context)) 2 else 1
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Release builds on Android 8.0 and above overwrite the cache with 1 on every
                // call, so they always report a real device.
                emulatorType = 1

            } else {
                if (emulatorType == 0) {
                    emulatorType = if (EmulatorDetectUtil.isEmulator(context)) 2 else 1

                }
            }
        }

        return emulatorType == 2
    }

    /**
     * 模拟器检测，只检测安卓8.0以下
     */
    fun partDevicesIsEmulator(context: Context): Boolean {
        // From Android 8.0 no check runs and the cache is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false
        } else {
            if (emulatorType == 0) {
                emulatorType = if (EmulatorDetectUtil.isEmulator(context)) 2 else 1

            }
        }
        return emulatorType == 2
    }
}
