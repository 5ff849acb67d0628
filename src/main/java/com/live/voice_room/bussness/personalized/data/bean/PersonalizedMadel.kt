/*
 * Holds an icon file reference and its display scale, which defaults to 1.
 */
package com.live.voice_room.bussness.personalized.data.bean

class PersonalizedMadel {
    var iconFile: String = ""        // 图标文件
    var animScaleRate:Float = 1f        // 图标缩放倍数
}
