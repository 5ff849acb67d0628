/*
 * String constants for uploads: the relative path OssApi posts to for a token, an endpoint, and
 * object-key prefixes for each kind of content in OssBucket.
 */
package com.seldalia.module_common_business.upload.oss

object OssConstant{
    const val ossToken = "recourse/upload/aliyunToken"
    const val endPoint = "https://oss-cn-hongkong.aliyuncs.com"

    object OssBucket {
        const val liveCoverBucket = "himg/img/live/"//直播间封面
        const val headerBucket = "himg/head/"//用户头像
        const val verifyBucket = "himg/img/au/"//实名验证
        const val squareImgBucket = "himg/img/squ/img/"//广场-图片
        const val squareVideoBucket = "himg/img/squ/vi/"//广场-视频
        const val squareVoiceBucket = "himg/img/squ/au/"//广场-声音
        /**
         * OssFileUploadUtil compares filesName with this value to switch to date-based log naming.
         */
        const val logBucket = "logs/app/"//日志
    }

}
