/*
 * Uploads a batch of local files to object storage and reports their resulting URLs to an
 * OnUpdateListener. updateFile reuses a cached TokenBean while its timeOut is ahead of the current
 * time, and otherwise fetches a new one through OssApi. initUpload then builds the SDK client from
 * that token if needed, and updateFile2Oss starts one asynchronous put per file. The shared
 * instance keeps the token, client, listener and task list between calls, so a new batch replaces
 * the fields an earlier batch set. Success is reported once every file finishes, and any failure
 * cancels the batch's tasks.
 */
package com.seldalia.module_common_business.upload.oss

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.privador.library.LibraryConfig
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.seldalia.module_common_business.R
import com.seldalia.module_common_business.upload.OnUpdateListener
import com.seldalia.module_common_business.upload.data.OssApi
import com.seldalia.module_common_business.upload.data.bean.TokenBean
import java.text.MessageFormat

class OssFileUploadUtil {
    companion object {
        @get:JvmName("instanceValue") val instance get() = getInstance()
        fun getInstance(): OssFileUploadUtil {
            return HolderInstance.instance
        }
    }

    object HolderInstance {
        var instance = OssFileUploadUtil()
    }

    /**
     * Stays cached across batches until its timeOut passes; the client in oss is built from it.
     */
    private var tokenBean: TokenBean? = null
    private var oss: OSS? = null
    internal var listener: OnUpdateListener? = null
    /**
     * Replaced with a fresh list at the start of each batch.
     */
    internal var taskList: MutableList<OSSAsyncTask<PutObjectResult>> = ArrayList()
    fun setTokenBean(tokenBean: TokenBean?) {
        this.tokenBean = tokenBean
    }

    private var userId: Long = 0

    fun updateFile(localPath: List<String>?, filesName: String, userId: Long, listener: OnUpdateListener?) {
        if (localPath .isNullOrEmpty()) {
            // Failure code 0 marks empty input; the listener is told before the exception is
            // thrown.
            listener?.onFailure(0,"")
            throw IllegalArgumentException("localPath is null or empty!!")
        }
        this.userId = userId
        this.listener = listener
        // A token whose timeOut is not yet past lets the existing client be reused without a
        // network call.
        if (tokenBean != null && tokenBean!!.timeOut > System.currentTimeMillis()) {
            initUpload(localPath, filesName, userId, listener)
        } else {
            // Dropping the client forces initUpload to rebuild it with the new token's
            // credentials.
            oss = null
            OssApi.getInstance().getOssToken()
                .compose(RxUtil.scheduler())
                .subscribe(object : HttpObserver<TokenBean>() {
                    override fun onError(e: HttpErrorException?) {
                        // Code 1 marks a token-request failure; without a message, the code from
                        // the exception is appended to a generic server-error text.
                        e?.message?.let {
                            listener?.onFailure(1, it)
                        } ?: run {
                            listener?.onFailure(1, "${LngStringUtil.getLngStr(R.string.server_exception)}(${e?.code})")
                        }
                    }

                    override fun onSuccess(t: TokenBean?) {
                        // The token is cached first, so initUpload and initOssClint read the new
                        // values.
                        setTokenBean(t)
                        initUpload(localPath, filesName, userId, listener)
                    }

                })
        }
    }

    private fun initUpload(filesPath: List<String>, filesName: String, user: Long, lister: OnUpdateListener?) {
        // The client is built only once per token, because updateFile clears it whenever it
        // fetches a new one.
        if (oss == null) initOssClint()
        userId = user
        listener = lister
        // A missing token or bucket becomes an empty bucket name.
        updateFile2Oss(filesPath, filesName, tokenBean?.bucket ?: "")

    }

    private fun initOssClint() {
        // Null token fields pass through as null credentials.
        val credentialProvider = OSSStsTokenCredentialProvider(tokenBean?.keyId, tokenBean?.keySecret, tokenBean?.sToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15000          // 连接超时
        conf.socketTimeout = 15000              // socket超时
        conf.maxConcurrentRequest = 5           // 最大并发请求数
        conf.maxErrorRetry = 2                  // 失败后最大重试次数
        oss = OSSClient(LibraryConfig.mContext, tokenBean?.endpoint, credentialProvider, conf)
    }

    private fun updateFile2Oss(filesPath: List<String>, filesName: String, bucket: String) {
        // Atomic, so completions that may arrive concurrently are each counted once.
        val successCount = java.util.concurrent.atomic.AtomicInteger()
        var objectName = ""
        val successPath: MutableList<String> = ArrayList<String>()
        taskList = java.util.concurrent.CopyOnWriteArrayList()
        // The list and listener are captured locally so a later batch replacing the fields does
        // not redirect this batch's callbacks or cancellations.
        val batchTasks = taskList
        val batchListener = listener
        for (item in filesPath) {
            // Example: "himg/head/" + "42" + "1700000000000" + "0" + ".jpg" for the first file
            // "/sdcard/a.jpg". indexOf returns the first match, so duplicate paths get the same
            // index. A path without a dot makes substring(-1) throw.
            objectName = filesName + userId + System.currentTimeMillis() + filesPath.indexOf(item) + item.substring(item.lastIndexOf("."))
            if (filesName == OssConstant.OssBucket.logBucket) {
                // Log files use a date-based folder. Paths containing the marker checked here are
                // renamed with the file's base name, the date without dashes and the stored
                // deviceId. Other paths keep their file name, and the substring includes its
                // leading slash.
                objectName =
                    if (item.contains("agorasdk"))  OssConstant.OssBucket.logBucket + DateUtil.getYMDH(System.currentTimeMillis(),false) + "/" + MessageFormat.format(
                        "android{0}{1}{2}.log", item.substring(item.lastIndexOf("/") + 1,
                            item.lastIndexOf(".")), DateUtil.getYMD(System.currentTimeMillis()).replace("-", ""),SharedPreUtils.getInstance().getString("deviceId")) else OssConstant.OssBucket.logBucket +
                            DateUtil.getYMDH(System.currentTimeMillis(),false) + item.substring(item.lastIndexOf("/"))
            }

            // URLs are collected in input order before any upload finishes; a null prefixUrl
            // becomes the text "null" in the template.
            successPath.add("${tokenBean?.prefixUrl}$objectName")
            LogUtil.d("oss 上传文件名",  "${tokenBean?.prefixUrl}$objectName")
            val request = PutObjectRequest(bucket, objectName, item)
            val task: OSSAsyncTask<PutObjectResult> = oss!!.asyncPutObject(
                request,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        LogUtil.d(
                            "oss onSuccess",
                            "UploadSuccess:" + item + ", eTag:" + result?.eTag + ", requestId:" + result?.requestId
                        )
                        // Only the completion that brings the count to the batch size reports
                        // success, so the listener hears once.
                        if (successCount.incrementAndGet() == filesPath.size) {
                            batchListener?.onSuccess(successPath)
                        }
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Code 2 marks an upload failure. Each failing task reports separately, so
                        // one batch can produce several onFailure calls, and two if both
                        // exceptions are set.
                        clientException?.let {
                            val message = LngStringUtil.getLngStr(R.string.please_check_network)
                            batchListener?.onFailure(2, message)
                            LogUtil.i("oss onFailure",  it.localizedMessage)
                        }
                        serviceException?.let {
                            val error = LngStringUtil.getLngStr(R.string.server_exception)
                            batchListener?.onFailure(2, error)
                            LogUtil.i("oss onFailure", it.errorCode + it.requestId + it.hostId + it.rawMessage)
                        }
                        // Any single failure cancels every task registered so far in this batch.
                        for (item in batchTasks) {
                            item.cancel()
                        }
                    }
                })
            batchTasks.add(task)
        }
    }
}
