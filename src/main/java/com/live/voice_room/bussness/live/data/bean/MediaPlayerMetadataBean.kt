/*
 * Describes the media layout used when a stream is opened. A Canvas gives the pixel size and
 * background colour. Each Region places one user's box on that canvas with a z-order, alpha and
 * volume. The app_data field is a plain String, while AppData is a separate class whose three
 * setters stamp a live type code, the Android device code and the current time. Those setters are
 * marked so that fastjson leaves them out when serializing.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * 开流/开播： 媒体配置
 */
class MediaPlayerMetadataBean {
    //region 成员变量、常量
    /**
     *  布局信息列表
     */
    var regions: List<Region>? = null

    /**
     * 应用程序相关信息
     */
    var app_data: String? = null
    var ts: Long = 0

    /**
     * 画布
     */
    var canvas: Canvas? = null
    //endregion
    //region 内部类
    class AppData {
        /**
         * 直播类型 0：单个视频流、1：混流PK、2：连麦派对房、3：连麦连麦游戏房 10：语音房
         */
        var type = 0

        /**
         * 客户端类型 0: PC端  1： ANDROID端  2: IOS端
         */
        var device = 0

        /**
         * 开流时间
         */
        var pushts: Long = 0

        /**
         * 设定单个视频流类型数据配置，包括客户端类型和开流时间
         */
        @JSONField(serialize = false)
        fun setAndroidSingleVideo() {
            // Each setter overwrites all three fields, so the last one called wins, and pushts is
            // refreshed to the current time in epoch milliseconds.
            type = typeSingleVideo
            device =
                deviceAndroid
            pushts = System.currentTimeMillis()
        }

        /**
         * 设定混流PK类型数据配置，包括客户端类型和开流时间
         */
        @JSONField(serialize = false)
        fun setAndroidPkVideo() {
            // Differs from the single-video setter only in writing typeVideoPk, which is 1.
            type = typeVideoPk
            device =
                deviceAndroid
            pushts = System.currentTimeMillis()
        }

        /**
         * 设定语音房类型数据配置，包括客户端类型和开流时间
         */
        @JSONField(serialize = false)
        fun setAndroidVoice() {
            // Writes typeVoice, which is 10, not the next code after the video types.
            type = typeVoice
            device =
                deviceAndroid
            pushts = System.currentTimeMillis()
        }
    }

    /**
     * 画布对象，包括画布宽度、高度、颜色
     */
    class Canvas {
        /**
         * 画布的宽度（px）
         */
        var w = 0

        /**
         * 画布的高度（px）
         */
        var h = 0

        /**
         * 画布的背景色
         */
        var bgnd = ""
    }

    /**
     * 布局信息
     */
    class Region {
        /**
         * 该用户显示在画布 Z 轴上的位置
         */
        var zorder = 0

        /**
         * 该用户视频透明度
         */
        var alpha = 0

        /**
         * 该用户声音大小
         */
        var volume = 0

        /**
         * 主播id
         */
        var uid = 0

        /**
         * 该用户头像框的 X 位置（px）
         */
        var x = 0

        /**
         * 该用户头像框的 Y 位置（px）
         */
        var y = 0

        /**
         * 该用户头像框的宽度（px）
         */
        var w = 0

        /**
         * 该用户头像框的高度（px）
         */
        var h = 0
    }

    //endregion
    companion object {
        /**
         * Only codes 0, 1 and 10 have a matching AppData setter.
         */
        const val typeSingleVideo = 0 //单个视频流
        const val typeVideoPk = 1 //多个视频流PK
        const val typeVideoGuild = 2 //連麻
        const val typeVideoGuildLinker = 3 //遊戲連麻
        const val typeVoice = 10 //语音房

        //客户端类型 0: PC端  1： ANDROID端  2: IOS端
        const val devicePc = 0
        /**
         * All three AppData setters write deviceAndroid.
         */
        const val deviceAndroid = 1
        const val deviceIos = 2
    }
}
