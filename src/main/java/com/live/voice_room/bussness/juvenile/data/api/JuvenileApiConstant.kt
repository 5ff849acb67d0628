package com.live.voice_room.bussness.juvenile.data.api

/**
 * Holds the relative paths of the juvenile-mode endpoints, one per JuvenileApi method, which
 * passes each to ApiRealCall as the request address.
 */
object JuvenileApiConstant {

    /**
     * 验证密码
     */
    const val checkPwd = "youthModel/check/pwd"

    /**
     * 修改/设置密码
     */
    const val updatePwd = "youthModel/update/pwd"

    /**
     * 发送验证码
     */
    const val sendCode = "youthModel/send/code"

    /**
     * 验证验证码
     */
    const val checkCode = "youthModel/check/code"

    /**
     * 修改青少年模式
     */
    const val updateJuvenileMode = "youthModel/setTeenMode"

    /**
     * 获取青少年配置信息
     */
    const val findYouthModelConfig = "youthModel/findYouthModelConfig"
}
