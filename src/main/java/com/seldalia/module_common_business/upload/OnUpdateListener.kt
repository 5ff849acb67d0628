/*
 * Callback pair through which an uploader reports a batch's outcome.
 */
package com.seldalia.module_common_business.upload

interface OnUpdateListener {
    fun onSuccess(srcList: MutableList<String>)

    /**
     * @param state 0网络错误，1服务器异常,2上传OSS失败
     */
    fun onFailure(state: Int, reason: String)
}
