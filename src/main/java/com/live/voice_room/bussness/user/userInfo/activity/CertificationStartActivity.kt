/*
 * Collects a name and ID number, runs identity certification through AlipayCertify, and routes to
 * the success or failure screen. Both text fields share one watcher that keeps the certification
 * button enabled only while both trimmed values are non-empty. Starting certification sets
 * goH5Certify. When the activity comes back, either onNewIntent asks AlipayCertify for the result
 * from the returned intent, or onResume queries CertifyApi. Both paths clear the flag, so each
 * attempt is checked once. Setup ends by opening the editor screen with the current fields and
 * finishing itself.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.seldalia.module_common_business.certify.AlipayCertify
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.certify.data.bean.CertifyResultBean

/**
 *认证：点击进入
 */
class CertificationStartActivity : HActivity<HMvpPresenter<*>>(), TextWatcher {
    /**
     * Set when certification is launched and cleared on return; onResume queries the server only
     * while it is true.
     */
    private var goH5Certify = false
    private var alipayCertify: AlipayCertify? = null
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goH5Certify = false
        alipayCertify?.apply {
            // Any result other than true, including null, opens the failure screen, and this
            // activity stays open for a retry.
            val isCertified = queryCertifyResult(intent!!)
            if (isCertified == true) {
                CertificationSuccessActivity.start(
                    this@CertificationStartActivity,
                    name,
                    idCard
                )
                finish()
            } else {
                CertificationFailActivity.start(this@CertificationStartActivity)
            }
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, CertificationStartActivity::class.java))

        }
    }

    override fun setLayoutId() = R.layout.user_activity_certification_start

    override fun initView() {
        alipayCertify = AlipayCertify(this)
        // Caps the name at 16 characters and appends the shared filters from Utils after the
        // length filter.
        findViewById<EditText>(R.id.et_name).filters =
            arrayOf(InputFilter.LengthFilter(16),
                *(Utils.inputFilters))
        findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(this)
        findViewById<AppCompatTextView>(R.id.tv_alipay_certification).setClickNotDoubleListener {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                goH5Certify = true
                alipayCertify!!.getCertifyInfo(name, idCard)
            } else {
                ToastUtil.showMsgCenter(R.string.please_input_true_info)
            }
        }
        findViewById<TextView>(R.id.tv_hand_input).setClickNotDoubleListener {
            CertificationEditorActivity.start(this, name, idCard)
        }
        CertificationEditorActivity.start(this, name, idCard)
        finish()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs for either field, so the button state always reflects both current values.
     */
    override fun afterTextChanged(s: Editable?) {
        findViewById<AppCompatTextView>(R.id.tv_alipay_certification).isEnabled =
            !TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)
    }

    override fun onResume() {
        super.onResume()
        if (goH5Certify) {
            goH5Certify = false
            // A logged-out user gets no query and no result screen, and because the flag is
            // already cleared, later resumes do nothing either.
            if (!UserUtil.isLogin()) {
                return
            }
            CertifyApi.getInstance().certifyResult.`as`(
                RxUtil.bindLifecycle(this)
            ).subscribe(object : HttpObserver<CertifyResultBean>() {
                override fun onSuccess(t: CertifyResultBean) {
                    // Only auditStatus 2 counts as success, and the status is stored in UserUtil
                    // either way. A request error is treated as failure.
                    alipayCertifyResult(t.auditStatus == 2)
                    UserUtil.setUserVerifiedStatus(t.auditStatus)
                }

                override fun onError(e: HttpErrorException) {
                    alipayCertifyResult(false)
                }

            })

        }
    }

    private fun alipayCertifyResult(isSuccess: Boolean) {
        if (isSuccess) {
            CertificationSuccessActivity.start(this, name, idCard)
            finish()
        } else {
            CertificationFailActivity.start(this)
        }
    }

    /**
     * Read from the field on every access and trimmed of leading and trailing characters up to and
     * including space, so control characters are removed too.
     */
    private val idCard: String
        get() = findViewById<EditText>(R.id.et_code).text.toString().trim { it <= ' ' }

    private val name: String
        get() = findViewById<EditText>(R.id.et_name).text.toString().trim { it <= ' ' }
}
