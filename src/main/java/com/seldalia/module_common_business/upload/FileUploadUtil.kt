/*
 * Picks an upload backend for a batch of local files from a token issued by the server. A cached
 * token is reused while more than two minutes remain before its timeOut; otherwise a new one is
 * requested. The token's server type then routes the batch to the OSS or COS uploader, which
 * receives the token first and then the files. Any other type fails through the listener.
 */
package com.seldalia.module_common_business.upload

import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.seldalia.module_common_business.upload.cos.CosFileUploadUtil
import com.seldalia.module_common_business.upload.data.OssApi
import com.seldalia.module_common_business.upload.data.bean.TokenBean
import com.seldalia.module_common_business.upload.oss.OssFileUploadUtil

object FileUploadUtil {

    /**
     * 上次获取token时的结果
     */
    private var lastAccessMode: TokenBean? = null

    /**
     * 上传，兼容各个平台的上传
     */
    fun updateFile(
        localPath: List<String>?, filesName: String,
        userId: Long, listener: OnUpdateListener?
    ) {
        getAccessMode {
            // A null token means the fetch failed, so the listener gets state 0 and an empty
            // reason.
            if (it == null) {
                listener?.onFailure(0, "")
                LogUtil.i("fileUpload", "failure: token == null")
                return@getAccessMode
            }
            // When both flags are set, OSS is chosen because it is tested first.
            if (it.isOssServer) {
                OssFileUploadUtil.instance.setTokenBean(it)
                OssFileUploadUtil.instance.updateFile(localPath, filesName, userId, listener)
            } else if (it.isCosServer) {
                CosFileUploadUtil.instance.setTokenBean(it)
                CosFileUploadUtil.instance.updateFile(localPath, filesName, userId, listener)
            } else {
                listener?.onFailure(0, "")
                LogUtil.i("fileUpload", "failure: 不支持的上传类型type=${it.serverType}")
            }
        }
    }

    /**
     * 获取接入方式
     */
    private fun getAccessMode(listener: (TokenBean?) -> Unit) {
        lastAccessMode?.let {
            // 距离过期不足两分钟时重新获取
            if (it.timeOut - 120000 > System.currentTimeMillis()) {
                listener.invoke(lastAccessMode)
                return
            }
        }
        OssApi.instance.ossToken.compose(RxUtil.scheduler())
            .subscribe(object : HttpObserver<TokenBean>() {
                override fun onSuccess(t: TokenBean) {
                    // Only successful fetches replace the cache. On error the old entry stays, so
                    // the next call fetches again.
                    lastAccessMode = t
                    listener.invoke(lastAccessMode)
                }

                override fun onError(e: HttpErrorException?) {
                    listener.invoke(null)
                }
            })
    }

}
