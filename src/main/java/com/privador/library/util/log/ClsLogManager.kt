/*
 * Sends key-value log records to a Tencent Cloud CLS topic through an asynchronous producer
 * client. Credentials come from the server as an OssLogTokenBean. Once they arrive, initConfig
 * sets up the CLS adapter and the producer, and addLog then uses them. The client, the token and a
 * flag that allows only one token request at a time are shared across these methods. A token whose
 * timeOut has passed starts a refresh, while logging carries on with the old client.
 */
package com.privador.library.util.log

import com.privador.library.LibraryConfig
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.http.ApiRealCall
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.log.oss.OssLogTokenBean
import com.privador.library.util.rx.RxUtil
import com.tencentcloudapi.cls.android.CLSAdapter
import com.tencentcloudapi.cls.android.CLSConfig
import com.tencentcloudapi.cls.android.producer.AsyncProducerClient
import com.tencentcloudapi.cls.android.producer.AsyncProducerConfig
import com.tencentcloudapi.cls.android.producer.common.LogItem
import com.tencentcloudapi.cls.android.producer.util.NetworkUtils

class ClsLogManager private constructor() {
    private var client: AsyncProducerClient? = null
    private var tokenBean: OssLogTokenBean? = null
    private var isReqToken: Boolean = false

    companion object {
        @JvmStatic
        fun getInstance() = SingleInstance.instance
    }

    /**
     * Holds the single manager and the ApiRealCall used for the token request.
     */
    object SingleInstance {
        var instance = ClsLogManager()
        val apiRealCall = ApiRealCall()
    }

    private fun getConfigInfo() {
        // Skips while a request is pending, and also before a deviceId has been stored, so no
        // token is requested without one.
        if (isReqToken) return
        if (SharedPreUtils.getInstance().getString("deviceId").isEmpty()) return

        isReqToken = true
        val parameter = mutableMapOf<String, String>()
        parameter["stsType"] = "2"
        SingleInstance.apiRealCall.reqPost("recourse/upload/aliyunToken", parameter, OssLogTokenBean::class.java).compose(RxUtil.scheduler()).subscribe(object : HttpObserver<OssLogTokenBean>() {
            override fun onComplete() {
                super.onComplete()
                isReqToken = false
            }

            override fun onError(e: HttpErrorException) {
                isReqToken = false
            }

            // Stores the token first so that initConfig takes the build path instead of requesting
            // again.
            override fun onSuccess(t: OssLogTokenBean) {
                tokenBean = t
                initConfig()
                isReqToken = false
            }
        })
    }

    /**
     * Without a token this only starts a request. With a token it rebuilds the client, closing the
     * previous one first so a refresh does not leave two producers open. A token whose serverType
     * is not 3 leaves any existing client as it is.
     */
    fun initConfig() {
        if (tokenBean == null) {
            getConfigInfo()
            return
        }
        if (tokenBean?.serverType != 3) return // 只处理 serverType 为 3 的日志服务
        val bean = tokenBean ?: return
        client?.close()
        client = null

        CLSAdapter.getInstance().init(CLSConfig(LibraryConfig.mContext).apply {
            endpoint = bean.endpoint
            accessKeyId = bean.keyId
            accessKeySecret = bean.keySecret
            topicId = bean.bucket
            debuggable = true
        })
        client = AsyncProducerClient(AsyncProducerConfig(LibraryConfig.mContext, bean.endpoint, bean.keyId, bean.keySecret, bean.sToken, NetworkUtils.getLocalMachineIP()))
    }

    private fun checkIsInit(): Boolean {
        client ?: return false

        // timeOut is compared with epoch milliseconds. Once it has passed, a refresh starts but
        // true is still returned, so this record goes out with the current client.
        if (tokenBean != null && System.currentTimeMillis() >= (tokenBean?.timeOut ?: -30000L)) {
            LogUtil.iNotToFile("clsLog", "tokenTimeOut=：null或者过期(tokenTimeOut=${tokenBean?.timeOut}, sysTime=${System.currentTimeMillis()})")

            getConfigInfo()
            return true
        }
        return tokenBean != null
    }

    fun addLog(map: Map<String, String?>) {
        // With a null token nothing is sent, and because this returns before initConfig, addLog
        // never starts the first token request; that takes a separate initConfig call.
        if (map.isEmpty() || tokenBean == null) return // map为空 或者 token为空，都不走

        if (!checkIsInit()) {
            initConfig()
            return
        }
        val logItems: MutableList<LogItem> = ArrayList()
        // LogItem takes seconds, hence the division of the millisecond clock.
        val logItem = LogItem(System.currentTimeMillis() / 1000) // 日志时间
        map.forEach {
            // Null values become the text "null" through toString instead of being skipped.
            if (!it.key.isNullOrEmpty()) logItem.PushBack(it.key, it.value.toString()) // 日志主要的内容。
        }
        logItems.add(logItem)
        kotlin.runCatching {
            client?.putLogs(tokenBean!!.bucket, logItems) { }
        }.onFailure {
            it.printStackTrace()
            initConfig()
            LogUtil.iNotToFile("clsLog", "----cls put log onFailure: ${it.message}")
        }
    }

}
