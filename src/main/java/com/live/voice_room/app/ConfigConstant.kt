/*
 * Compile-time feature switches for the app. Each flag is a const Boolean that Kotlin inlines at
 * every use, so changing a value takes effect only after the code that reads it is recompiled, and
 * branches guarded by a false flag can be dropped.
 */
package com.live.voice_room.app

object ConfigConstant {
    /** 是否启用token模式 */
    const val AGORA_TOKEN_MODE = false

    const val LOGIN_OPEN_APP = false

    /**
     * 幸运大礼
     * 意思是开启在送全麦上幸运中奖
     * 但是打赏还是有得
     */
    const val FEATURE_LUCKY = false

    /**
     * 私聊功能
     */
    const val FEATURE_1V1 = false

    /**
     * 粉丝榜
     */
    const val FEATURE_FANS_LIST = false
    /**
     * 关注 粉丝
     */
    const val FEATURE_FOLLOW = true

    /**
     * 美颜
     */
    const val BEAUTY_ENABLE_CONTROL = false

    const val FEATURE_CHAT_LONG_CLICK = false

    const val FEATURE_START_PLAY_COUNTDOWN = false

    /**
     * 房间设置
     */
    const val FEATURE_ROOM_SET = true


    /**
     * 封面审核
     */
    const val FEATURE_COVER__REVIEW = true

    /**
     * 公会功能开启
     */
    const val FEATURE_SIGN = true

    /**
     * 新手引导
     */
    const val FEATURE_GUIDE = false

}
