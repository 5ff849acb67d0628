/*
 * Replaces the outgoing headers of every request that passes through this OkHttp interceptor
 * before the request goes on down the chain. A per-request "newSign" header, if present, is taken
 * off and folded into a combined "token" header. Device id, a millisecond timestamp and a fixed
 * User-Agent are added as well. In debug builds only, a saved "ip" value is forwarded too.
 */
package com.live.voice_room.common.http

import com.privador.library.util.common.DeviceUtil
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.SharedPreUtils
import com.live.voice_room.BuildConfig
import com.live.voice_room.app.MyApp
import com.live.voice_room.util.UserUtil
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

class InterceptorHeaderToken : Interceptor {

    /**
     * Built once per interceptor instance from the device model, SDK version name and the emulator
     * check, so every request from this instance sends the same value.
     */
    private val userAgent =
        "${DeviceUtil.getModel()}; Android ${DeviceUtil.getSDKVersionName()}; 2023-05-21 22:11:14; Emulator=${
            EmulatorUtil.allDevicesIsEmulator(MyApp.mContext)
        }"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        // 获取okhttp自带的请求头
        var newSign = ""
        val headers: Headers = request.headers
        // Only the first "newSign" header is read. If none is found, newSign stays empty and the
        // token header ends with a bare "|".
        for (it in headers.names()) {
            if (it == "newSign") {
                newSign = headers[it].toString()
                builder.removeHeader("newSign")
                break
            }
        }
        // 拼接其他的请求头信息
        val token = UserUtil.getToken()
        if (token.isNotEmpty()) {
            // Token and signature are joined with a pipe, e.g. token "abc" and newSign "xyz" give
            // "abc|xyz".
            builder.addHeader("token", "$token|$newSign")
        } else {
            // With no stored token, the signature fills both halves, e.g. "xyz|xyz".
            builder.addHeader("token", "$newSign|$newSign")
        }
        val deviceId = UserUtil.getDeviceId()
        if (deviceId.isNotEmpty()) {
            builder.addHeader("deviceId", deviceId)
        }
        // The current time in milliseconds, so the value differs between requests.
        builder.addHeader("rd", System.currentTimeMillis().toString())
        if (BuildConfig.DEBUG) {
            val ip = SharedPreUtils.getInstance().getString("ip")
            if (ip.isNotEmpty()) {
                builder.addHeader("x-forwarded-for", SharedPreUtils.getInstance().getString("ip"))
            }
        }
        // Removing first matters because addHeader alone would leave any earlier User-Agent in
        // place beside this one.
        builder.removeHeader("User-Agent")
        builder.addHeader("User-Agent", userAgent)

        return chain.proceed(builder.build())
    }
}
