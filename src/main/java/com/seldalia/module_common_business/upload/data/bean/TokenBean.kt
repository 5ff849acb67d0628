/*
 * Holds the upload credentials and target returned by the token request. The is*Server flags
 * compare serverType with the private type constants, and the OSS type is the default.
 */
package com.seldalia.module_common_business.upload.data.bean

class TokenBean {
    /**
     * The uploader compares this with System.currentTimeMillis() to decide whether the cached
     * token is still usable.
     */
    var timeOut =0L         //过期时间
    var serverType =CLOUD_TYPE_OSS
    var keyId =""               //钥匙id
    var keySecret=""            //钥匙密码
    var sToken=""
    var prefixUrl =""
    var endpoint = ""           //节点
    var bucket =""              //上传到指定目录

    val isOssServer: Boolean
        get() = serverType == CLOUD_TYPE_OSS
    val isCosServer: Boolean
        get() = serverType == CLOUD_TYPE_COS
    val isAwsServer: Boolean
        get() = serverType == CLOUD_TYPE_AWS

    companion object {
        private const val CLOUD_TYPE_OSS = 1
        private const val CLOUD_TYPE_AWS = 2
        private const val CLOUD_TYPE_COS = 3
    }
}
