/*
 * Starts Alipay real-name verification and reads its outcome. getCertifyInfo asks the server for a
 * verification request and opens the returned easyURL with a VIEW intent from the held activity.
 * When the verification page returns to the app, queryCertifyResult checks the incoming intent's
 * data URI for a code query parameter equal to "1".
 */
package com.seldalia.module_common_business.certify

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.certify.data.bean.CertifyRequestBean
import java.lang.ref.WeakReference

/** Alipay real-name authentication */
class AlipayCertify(activity: Activity) {

    private val resultMap = mapOf("code" to "1")
    /**
     * The weak reference lets the activity be collected while the request is pending; if it is
     * gone, the URL is not opened.
     */
    private var weakReference = WeakReference(activity)

    /** 获取认证内容 */
    fun getCertifyInfo(name: String, idCard: String) {
        CertifyApi.getInstance().createCertify(name, idCard,"","",CertifyConstant.CertifyType.aliPay)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<CertifyRequestBean>(HttpObserver.Builder("")) {
                override fun onError(error: HttpErrorException) {
                }

                override fun onSuccess(requestBean: CertifyRequestBean) {
                    val uri: Uri = Uri.parse(requestBean.easyURL)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    weakReference.get()?.startActivity(intent)
                }
            })

    }

    /** Checks the result code when returning from the verification page */
    fun queryCertifyResult(intent: Intent): Boolean {
        val uri = intent.data
        uri ?: return false
        val resultVal = uri.getQueryParameter("code")
        // A missing parameter gives null, which never equals "1", so the result is false.
        return resultMap["code"] == resultVal
    }
}
