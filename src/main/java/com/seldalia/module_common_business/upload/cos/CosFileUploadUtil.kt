/*
 * Uploads a batch of local files to Tencent COS, using a temporary session key from the server
 * token. updateFile checks the token and fetches a new one when it is missing or past timeOut.
 * initUpload then builds the TransferManager once, and updateFile2Oss starts one upload task per
 * file. Each task's callback reports to the listener captured for that batch: success once every
 * file has finished, and failure with state 2 on any error, after which the batch's tasks are
 * cancelled. The credential provider reads the current token whenever the SDK asks for new
 * credentials.
 */
package com.seldalia.module_common_business.upload.cos

import com.privador.library.LibraryConfig
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.common.QCloudClientException
import com.seldalia.module_common_business.R
import com.seldalia.module_common_business.upload.OnUpdateListener
import com.seldalia.module_common_business.upload.data.OssApi
import com.seldalia.module_common_business.upload.data.bean.TokenBean
import java.text.MessageFormat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared singleton: each call overwrites userId and listener and replaces taskList.
 */
class CosFileUploadUtil {
    /**
     * Each access reads HolderInstance.instance, so all callers share one uploader along with its
     * token, client and fields.
     */
    companion object {
        val instance: CosFileUploadUtil
            get() = HolderInstance.instance
    }

    private var userId: Long = 0
    var listener: OnUpdateListener? = null
    /**
     * Created by initCosClint on the first upload and kept afterwards.
     */
    private var transferManager: TransferManager? = null
    /**
     * Set by FileUploadUtil before updateFile, or by the refetch below. initCosClint, the
     * credential provider and the URL prefix all read it.
     */
    private var tokenBean: TokenBean? = null
    /**
     * Points at the task list of the most recent batch, because each updateFile2Oss call replaces
     * it.
     */
    var taskList: MutableList<COSXMLUploadTask> = ArrayList()
    fun setTokenBean(t: TokenBean) {
        tokenBean = t
    }

    fun updateFile(
        localPath: List<String>?, filesName: String,
        userId: Long, listener: OnUpdateListener?
    ) {
        // A null or empty list reports state 0 and then also throws, so callers see both the
        // callback and the exception.
        if (localPath == null || localPath.isEmpty()) {
            listener?.onFailure(0, "")
            throw IllegalArgumentException("localPath is null or empty!!")
        }

        this.userId = userId
        this.listener = listener
        //如果没有token或过期，需要获取token
        if (tokenBean == null || tokenBean!!.timeOut <= System.currentTimeMillis()) {
            // Unlike FileUploadUtil, there is no two-minute margin here: a token is refetched only
            // once timeOut is at or before now.
            OssApi.instance.ossToken.compose(RxUtil.scheduler())
                .subscribe(object : HttpObserver<TokenBean>() {
                    override fun onSuccess(t: TokenBean) {
                        setTokenBean(t)
                        initUpload(localPath, filesName, userId, listener)
                    }

                    override fun onError(e: HttpErrorException?) {
                        LogUtil.i(
                            "cosUploadFile",
                            "----oss error :" + e?.code + "    msg:" + e?.message
                        )
                        // An error with a message passes that message through. Otherwise the
                        // localized server-exception text gets the code in parentheses, so code
                        // 500 gives the text followed by (500).
                        if (e?.message != null) {
                            listener?.onFailure(1, e.message!!)
                        } else {
                            listener?.onFailure(
                                1,
                                LngStringUtil.getLngStr(R.string.server_exception) + "(" + e?.code + ")"
                            )
                        }
                    }
                })
        } else {
            initUpload(localPath, filesName, userId, listener)
        }
    }

    fun initUpload(
        localPath: List<String>, filesName: String,
        userId: Long, listener: OnUpdateListener?
    ) {
        // The client is built only once, so its region comes from the endpoint of the token
        // present on that first call.
        if (transferManager == null) {
            initCosClint()
        }
        this.userId = userId
        this.listener = listener
        // A missing token gives an empty bucket name.
        updateFile2Oss(localPath, filesName, tokenBean?.bucket ?: "")
    }

    private fun initCosClint() {
        val myCredentialProvider: QCloudCredentialProvider = MySessionCredentialProvider()
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(tokenBean?.endpoint)
            .isHttps(true)
            .builder()
        val cosXmlService = CosXmlService(
            LibraryConfig.mContext, serviceConfig,
            myCredentialProvider
        )
        val transferConfig = TransferConfig.Builder().build()
        transferManager = TransferManager(cosXmlService, transferConfig)
    }

    /**
     * 上传到cos
     */
    private fun updateFile2Oss(localPath: List<String>, filesName: String, bucket: String) {
        // Shared by every task callback in this batch; success is reported only when the count
        // reaches localPath.size.
        val successCount = AtomicInteger(0)
        val srcList: MutableList<String> = ArrayList()
        val batchTasks: MutableList<COSXMLUploadTask> = ArrayList()
        // The batch keeps its own listener, user id and task list, so a later call that overwrites
        // the fields does not redirect this batch's callbacks or cancellation.
        taskList = batchTasks
        val batchListener = listener
        val batchUserId = userId
        for (filePath in localPath) {
            // The name joins filesName, user id, current millis, the index from indexOf and the
            // extension from the last dot. For example, filesName img/, user 42, millis 1000 and
            // first file a.jpg give img/4210000.jpg. Duplicate paths get the same index, and a
            // path with no dot makes substring(-1) throw.
            var objectName =
                "$filesName$batchUserId${System.currentTimeMillis()}${localPath.indexOf(filePath)}${
                    filePath.substring(
                        filePath.lastIndexOf(".")
                    )
                }"
            // Log uploads replace that name with a path under logs/app/ grouped by the hour string
            // from DateUtil.getYMDH.
            if (filesName == "logs/app/") {
                objectName = if (filePath.contains("agorasdk")) {
                    val substring = filePath.substring(
                        filePath.lastIndexOf("/") + 1,
                        filePath.lastIndexOf(".")
                    )
                    // For /x/agorasdk.1.log the substring is agorasdk.1, so the name becomes
                    // android, then that part, the date without dashes and the stored deviceId,
                    // ending in .log.
                    val format: String = MessageFormat.format(
                        "android{0}{1}{2}.log",
                        substring,
                        DateUtil.getYMD(System.currentTimeMillis()).replace(Regex("-"), ""),
                        SharedPreUtils.getInstance().getString("deviceId")
                    )
                    "logs/app/" + DateUtil.getYMDH(
                        System.currentTimeMillis(),
                        false
                    ) + "/" + format
                } else {
                    ("logs/app/" +
                            DateUtil.getYMDH(System.currentTimeMillis(), false)
                            + filePath.substring(filePath.lastIndexOf("/")))
                }
            }
            // srcList follows the order of localPath, not the order in which uploads finish.
            srcList.add((tokenBean?.prefixUrl + objectName))
            LogUtil.i("cos 上传文件名", (tokenBean?.prefixUrl + objectName))
            val cosxmlUploadTask = transferManager?.upload(bucket, objectName, filePath, null)
            cosxmlUploadTask?.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                    val done = successCount.incrementAndGet()
                    LogUtil.i(
                        "oss onSuccess",
                        "UploadSuccess:$filePath, httpCode:" +
                                result?.httpCode + ", accessUrl:" + result?.accessUrl
                    )
                    // With three files, the third completed callback gets done equal to 3 and
                    // calls onSuccess once with all three URLs.
                    if (done == localPath.size) {
                        batchListener?.onSuccess(srcList)
                    }
                }

                override fun onFail(
                    request: CosXmlRequest, clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    // A client error reports the network message and a service error reports the
                    // server message, both with state 2; if both are present, the listener is
                    // called twice.
                    clientException?.let {
                        batchListener?.onFailure(2, LngStringUtil.getLngStr(R.string.please_check_network))
                        LogUtil.i(
                            "oss onFailure",
                            "errorCode = " + it.errorCode + "， errorMessage = " + it.localizedMessage
                        )
                    }
                    serviceException?.let {
                        batchListener?.onFailure(2, LngStringUtil.getLngStr(R.string.server_exception))
                        LogUtil.i(
                            "oss onFailure",
                            "errorCode = " + it.errorCode + "，requestId = " + it.requestId
                        )
                    }
                    // Any failure cancels every task created in this batch so far.
                    batchTasks.forEach { item ->
                        item.cancel()
                    }
                }
            })
            batchTasks.add(cosxmlUploadTask!!)
        }
    }

    /**
     * Builds session credentials from the current token's key id, secret and session token. The
     * start time is 0, and the expiry is timeOut converted from milliseconds to seconds, so
     * 5000000 becomes 5000.
     */
    inner class MySessionCredentialProvider : BasicLifecycleCredentialProvider() {
        @Throws(QCloudClientException::class)
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
            return SessionQCloudCredentials(
                tokenBean?.keyId,
                tokenBean?.keySecret, tokenBean?.sToken,
                0, (tokenBean?.timeOut ?: 0) / 1000
            )
        }
    }

    /**
     * Holds the one shared instance, created when the holder is first accessed.
     */
    object HolderInstance {
        var instance = CosFileUploadUtil()
    }

}
