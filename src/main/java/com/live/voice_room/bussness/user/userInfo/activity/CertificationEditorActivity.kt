/*
 * Collects a name, an ID code and front and back document photos, then submits a certification
 * request in two stages. initView fills both fields from the launch intent and wires the click and
 * text listeners. isValid keeps the submit view enabled only while both trimmed fields hold text.
 * Tapping a photo frame records the side in isFront and opens the picker; onActivityResult stores
 * the chosen path for that side. commit checks the inputs and uploads the front image, then the
 * back image, and commitInfo sends the returned addresses with the text fields; on success it
 * opens the auditing page and finishes.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.privador.library.helper.PickerHelper
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.dialog.ExampleImageDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickImageDialog
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.certify.data.bean.CertifyRequestBean
import com.seldalia.module_common_business.upload.FileUploadUtil
import com.seldalia.module_common_business.upload.OnUpdateListener

/**
 * 认证申请页
 */
class CertificationEditorActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener,
        TextWatcher {
    /**
     * Local paths of the chosen photos, set in onActivityResult; commit refuses to start while
     * either is null or empty.
     */
    private var frontImgPath: String? = null
    private var backImgPath: String? = null
    /**
     * First entry of each upload result; commitInfo dereferences both with !!, so it runs only
     * after both uploads have succeeded.
     */
    private var frontImgSrc: String? = null
    private var backImgSrc: String? = null
    /**
     * Set by getPhoto before the picker opens and read in onActivityResult to route the picked
     * image, so each pick result goes to the side tapped last.
     */
    private var isFront = false

    companion object {
        /**
         * Both extras default to empty strings, so initView always receives a string; a null
         * context means nothing is started.
         */
        fun start(context: Context?, name: String = "", code: String = "") {
            val intent = Intent(context, CertificationEditorActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("code", code)
            context?.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_certification
    }

    override fun initView() {
        // Prefills the fields from the extras written by start.
        findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))
        findViewById<EditText>(R.id.et_code).setText(intent.getStringExtra("code"))
        // The 16-character LengthFilter comes first, followed by every filter in
        // Utils.inputFilters; this array replaces any filters set in the layout.
        findViewById<EditText>(R.id.et_name).filters = arrayOf(
                InputFilter.LengthFilter(16), *Utils.inputFilters
        )
        findViewById<HTextView>(R.id.fl_audit).setClickNotDoubleListener(this)
        findViewById<EditText>(R.id.et_name).setClickNotDoubleListener(this)
        findViewById<EditText>(R.id.et_code).setClickNotDoubleListener(this)
        findViewById<FrameLayout>(R.id.fl_live_front).setClickNotDoubleListener(this)
        findViewById<FrameLayout>(R.id.fl_live_back).setClickNotDoubleListener(this)
        findViewById<TextView>(R.id.tv_sample).setClickNotDoubleListener(this)

        findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(this)
        // Runs once here so the submit view's enabled state matches the prefilled text before any
        // edit.
        isValid()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<HTextView>(R.id.fl_audit) -> {
                commit()

            }
            findViewById<FrameLayout>(R.id.fl_live_front) -> {
                CommonUtil.hiddenSoftInput(this)
                // The 200 ms wait applies only when a text field has focus, which is when a
                // keyboard may be showing.
                if (findViewById<EditText>(R.id.et_name).isFocused || findViewById<EditText>(R.id.et_code).isFocused) {
                    // After hiding the keyboard, the picker waits 200 ms before opening; with no
                    // keyboard it opens at once.
                    delayTime(200L) {
                        getPhoto(isFront = true)
                    }
                } else {
                    getPhoto(isFront = true)
                }
            }
            findViewById<FrameLayout>(R.id.fl_live_back) -> {
                CommonUtil.hiddenSoftInput(this)
                if (findViewById<EditText>(R.id.et_name).isFocused || findViewById<EditText>(R.id.et_code).isFocused) {
                    delayTime(200L) {
                        getPhoto(isFront = false)
                    }
                } else {
                    getPhoto(isFront = false)
                }
            }
            // The sample dialog is shown first, and the soft keyboard is hidden afterwards.
            findViewById<TextView>(R.id.tv_sample) -> {
                ExampleImageDialog.showDialog(this)
                CommonUtil.hiddenSoftInput(this)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Both fields share this watcher, so every edit to either field re-checks the submit state.
     */
    override fun afterTextChanged(s: Editable) {
        isValid()
    }

    /**
     * 选择证件照片
     */
    private fun getPhoto(isFront: Boolean) {
        this.isFront = isFront
        PickImageDialog.showCertification(this, object : PickImageDialog.OnActionListener {
            override fun toAlbum() {
                ImagePicker.getInstance().isMultiMode = false
                // The album path adds the "TAKE" extra and the shoot path does not; both use
                // request code 1, which onActivityResult checks.
                PickerHelper.pickerImage(this@CertificationEditorActivity, true)
                val intent1 = Intent(this@CertificationEditorActivity, ImageGridActivity::class.java)
                intent1.putExtra("TAKE", true)
                startActivityForResult(intent1, 1)
            }

            override fun toShoot() {
                ImagePicker.getInstance().isMultiMode = false
                PickerHelper.pickerImage(this@CertificationEditorActivity, true)
                val takeIntent = Intent(this@CertificationEditorActivity, ImageGridActivity::class.java)
                startActivityForResult(takeIntent, 1)
            }

            // Deleting has no effect on this page.
            override fun toDelete() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an ImagePicker items result for request 1 that comes with data is handled; cancels
        // and other requests are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && null != data && requestCode == 1) {
            val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            // Multi-mode is off, so only the first item is used; an empty list leaves both sides
            // unchanged.
            if (images.size > 0) {
                val item = images[0]
                // The check compares the exact path suffix, so only paths ending in lowercase
                // ".gif" are refused, and the side's previous image is kept.
                if (item.path.endsWith(".gif")) {
                    ToastUtil.showMsgCenter(R.string.cant_upload_gif)
                    return
                }
                if (isFront) {
                    frontImgPath = item.path
                    // Shows the image with 6 dp rounded corners and reveals the side's label.
                    ImageUtil.loadRoundImg2(this, findViewById(R.id.iv_live_front), frontImgPath, ViewUtil.dip2px(6f))
                    findViewById<TextView>(R.id.tv_live_front).visibility = View.VISIBLE
                } else {
                    backImgPath = item.path
                    ImageUtil.loadRoundImg2(this, findViewById(R.id.iv_live_back), backImgPath, ViewUtil.dip2px(6f))
                    findViewById<TextView>(R.id.tv_live_back).visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Enables submit only when both trimmed fields are non-empty; for example, a name of "  " with
     * code "123" leaves it disabled. Photos are not checked here.
     */
    private fun isValid() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (!TextUtils.isEmpty(name)) {
            findViewById<HTextView>(R.id.fl_audit).isEnabled = !TextUtils.isEmpty(
                    findViewById<EditText>(R.id.et_code).text.toString().trim()
            )
            return
        }
        findViewById<HTextView>(R.id.fl_audit).isEnabled = false
    }

    /**第一步在这里上传图片*/
    private fun commit() {
        // Checks run in order: name, code, then both photos. The first failure shows its message
        // and stops before any upload.
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMsg(getString(R.string.input_name))
            return
        }
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMsg(getString(R.string.input_sdcard))
            return
        }
        if (TextUtils.isEmpty(frontImgPath) || TextUtils.isEmpty(backImgPath)) {
            ToastUtil.showMsg(getString(R.string.input_sd_picture))
            return
        }
        // The loading dialog stays up across both uploads and is hidden in whichever callback ends
        // the chain.
        LoadingDialogManager.getInstance().showLoadingDialog()
        uploadImg(true)
    }

    /**上传图片，正面传完后再传反面*/
    private fun uploadImg(isFront: Boolean) {
        // The parameter shadows the isFront field, so the pick-side flag does not affect the
        // upload order; a null path is sent as "".
        val imgPath = if (isFront) frontImgPath else backImgPath
        FileUploadUtil.updateFile(
                listOf(imgPath ?: ""),
                "himg/img/au/",
                UserUtil.getUserId(),
                object : OnUpdateListener {
                    override fun onSuccess(result: MutableList<String>) {
                        // Drops the result once the activity is destroyed, so no view or dialog is
                        // touched afterwards.
                        if (isDestroyed) return
                        if (isFront) {
                            frontImgSrc = result.firstOrNull()
                            // The back upload starts only after the front upload succeeds, which
                            // makes the two uploads strictly sequential.
                            uploadImg(!isFront)
                        } else {
                            backImgSrc = result.firstOrNull()
                            // The dialog and the next request are posted through runOnUiThread.
                            runOnUiThread {
                                LoadingDialogManager.getInstance().hideLoadingDialog()
                                commitInfo()
                            }
                        }
                    }

                    // A failure on either side hides the dialog and shows the message; no request
                    // is sent, and the paths stay set so a retry can re-upload both images.
                    override fun onFailure(status: Int, msg: String) {
                        if (isDestroyed) return
                        runOnUiThread {
                            LoadingDialogManager.getInstance().hideLoadingDialog()
                            ToastUtil.showMsg(msg)
                        }
                    }
                })
    }

    /**第二步在这里上传信息*/
    private fun commitInfo() {
        // The text is read again at this point, trimmed, and sent with both image addresses and
        // the fixed value 2; the subscription is bound to this activity's lifecycle.
        CertifyApi.getInstance()
                .createCertify(
                        findViewById<EditText>(R.id.et_name).text.toString().trim(),
                        findViewById<EditText>(R.id.et_code).text.toString().trim(),
                        frontImgSrc!!,
                        backImgSrc!!,
                        2
                )
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<CertifyRequestBean?>() {
                    override fun onError(e: HttpErrorException) {
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                        ToastUtil.showMsg(e.message)
                    }

                    override fun onSuccess(certifyRequestBean: CertifyRequestBean?) {
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                        CertificationAuditingActivity.start(this@CertificationEditorActivity)
                        // Finishing removes this page from the back stack after it hands over to
                        // the auditing page.
                        finish()
                    }
                })
    }

}
