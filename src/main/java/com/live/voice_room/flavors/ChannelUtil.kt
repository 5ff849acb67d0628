/*
 * Answers each channel check by a substring test on one fixed name, so with "common" only
 * isCommonChannel returns true; a name holding several markers would make several checks true at
 * once.
 */
package com.live.voice_room.flavors

object ChannelUtil {

    /**
     * Every is*Channel method reads this value, and as a val it stays the same for the whole run.
     */
    val channelName = "common"
    /**
     * 模拟器
     */
    fun isEmulatorChannel(): Boolean {
        return channelName.contains("emulator")
    }

    /**
     * common
     */
    fun isCommonChannel(): Boolean {
        return channelName.contains("common")
    }

    /**
     * yyb
     */
    fun isYybChannel(): Boolean {
        return channelName.contains("yyb")
    }

    /**
     * vivo
     */
    fun isVivoChannel(): Boolean {
        return channelName.contains("vivo")
    }
    /**
     * oppo
     */
    fun isOppoChannel(): Boolean {
        return channelName.contains("oppo")
    }
    /**
     * huawei
     */
    fun isHuaweiChannel(): Boolean {
        return channelName.contains("huawei")
    }
    /**
     * xiaomi
     */
    fun isXiaomiChannel(): Boolean {
        return channelName.contains("xiaomi")
    }

}
