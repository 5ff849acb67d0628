/*
 * Fixed limits for square posts: at most 4 images in an image-text post, video recordings from 3
 * to 30, and voice recordings from 3 to 120.
 */
package com.live.voice_room.bussness.square

object SquareConstance {
    //图文 最多四张图
    const val MAX_PUBLISH_IMAGE_SIZE = 4
    //最大录制时长
    const val MAX_RECORD_VIDEO_TIME = 30
    //最小录制时长
    const val MIN_RECORD_VIDEO_TIME = 3
    // 语音最大录制时长
    const val MAX_RECORD_VOICE_TIME = 120
    // 语音最小录制时长
    const val MIN_RECORD_VOICE_TIME = 3
}
