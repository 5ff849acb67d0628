/*
 * Shared constants: event codes for profile edits, relative storage paths, gender codes mapped to
 * string resources, and H5 page links built on a server base URL.
 */
package com.live.voice_room.app

import com.live.voice_room.R
import unnamed.HttpUrlManager

object Constant {
    /**
     * 编辑用户资料广播事件
     */
    object UserEditEvent {
        //修改用户昵称
        const val eventUserNickname = 0x01

        //    修改用户职业
        const val eventUserJob = 0x02

        //    修改用户情感
        const val eventUserEmotion = 0x03

        //    修改用户签名
        const val eventUserSign = 0x04

        //    修改用户生日
        const val eventUserBirthday = 0x05
    }

    /**
     * Relative paths, all but the patch ones nested under mainPath, so moving mainPath moves the
     * local data and media caches with it.
     */
    object FilePath {

        // 主目录
        const val mainPath = "/vLive"

        /**
         * Private because it only serves as the prefix for saveImgPath.
         */
        private const val saveLocalDataPath = mainPath + "/localData"

        const val saveImgPath = "$saveLocalDataPath/img"

        // 视频文件
        const val mainMediaVideoPath = "$mainPath/mediaCache/video"

        // 音频文件
        const val mainMediaVoicePath = "$mainPath/mediaCache/voice"

        /**
         * patchPath carries a leading slash for appending to a directory, while patchFolderName is
         * the bare folder name.
         */
        const val patchPath = "/patch"

        const val patchFolderName = "patch"
    }

    object ConstantMap {
        /**
         * Keys are gender codes and values are string resource ids; a code other than 1 or 2 has
         * no entry, so a lookup returns null.
         */
        val genderMap = mapOf(
            1 to R.string.man, // 男生
            2 to R.string.lady // 女生
        )

        /**
         * Only code 1 gives true, so 2 and any unknown code are treated alike.
         */
        fun isMan(sex: Int) = sex == 1
    }


    /**
     * The links are vals, so each is built once, when this object is first used; a later change to
     * the base URL does not reach them. The base is joined without a separator, so it must end in
     * a slash, and rank and personalized end in "?type=" for the caller to append a value.
     */
    object H5LinkUrl {
        /**
         * A getter, so each read fetches the current base URL from HttpUrlManager.
         */
        private val url: String
            get() = HttpUrlManager.h5BaseUrl

        /**
         * An absolute address that does not use the base URL.
         */
        val feedback = "https://cschat-ccs.aliyun.com/index.htm?tntInstId=YOUR_TNT_INST_ID&scene=YOUR_SCENE_ID"
        //充值协议
        val topupProtocol = url + "pages/rechargeAgreement/index.html"

        // 软件使用协议
        val softwareProtocol = url + "pages/userAgreement/index.html"

        // 隐私协议
        val privateProtocol = url + "pages/#privacyPolicy"

        // 用户协议
        val userProtocol = url + "pages/privacyAgreement/index.html"

        // 帮助中心
        val livingHelp = url + "pages/helpCenter/index.html"

        // 房间等级
        val level = url + "pages/level/index.html"

        // 守护
        val guard = url + "pages/guardian/index.html"

        // 乐嗨
        val koi_player = url + "pages/adJinli/index.html"

        // 乐嗨月
        val koi_month_player = url + "pages/adJinli/scene3.html"

        // 排行榜
        val rank = url + "pages/rank/index.html?type="

        // 装扮商店
        val personalized = url + "pages/dressUp/index.html?type="

        // 全麦相亲
        val marryLiveH5 = url + "pages/heart/index.html"

        // 幸运礼物
        val luckyPlayH5 = url + "pages/#jackpot"

        // 直播规范
        val liveProtocol = url + "pages/liveProtocol/index.html"
        }
}
