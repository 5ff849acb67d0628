/*
 * Shows the app version name and the device id, which the user can tap to copy, and checks the
 * server for a newer build on every resume. Tapping the update button first asks for storage
 * permission. Then updateAndInstallAPP either opens a non-APK link, installs a file already at
 * filePath, or starts a Downloader. A new download is polled every 500 ms to draw its percent on
 * the same button. The fields update, filePath, downloader and disposable carry state between
 * taps, the Downloader callbacks and onResume. onDestroy removes the download and stops the poll.
 */
package com.live.voice_room.bussness.user.setting

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.common.update_version.Downloader
import com.live.voice_room.common.update_version.UpdateUtils
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.Update
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class AboutUsActivity : HActivity<HMvpPresenter<HMvpView>>(), Downloader.OnDownloaderListener {

    /**
     * Holds the 500 ms progress poll. It is replaced on each new download and disposed on success,
     * in finish and in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * The current download. Its isAlive check makes repeated taps do nothing while a download is
     * running.
     */
    var downloader: Downloader? = null
    /**
     * Set from the downloader's APK path when a download starts. If a file exists there, later
     * taps install it instead of downloading again.
     */
    var filePath: String = ""
    var finishDownload = false
    /**
     * Last Update from fetchUpdate. While it is null, a tap that finds no file returns without
     * downloading.
     */
    var update: Update? = null

    companion object {

        /**
         * 跳转到关于Activity
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }

    }

    override fun setLayoutId(): Int = R.layout.user_activity_about_us

    override fun initView() {
        val patchVersion = ""
        findViewById<TextView>(R.id.versionTv).text = "${CommonUtil.getVersionName(this)}$patchVersion"
        val tvUpdate = findViewById<HTextView>(R.id.tv_update)
        // Every tap goes through the storage permission request before anything is downloaded or
        // installed.
        tvUpdate.setClickNotDoubleListener { requestPermission() }

        findViewById<TextView>(R.id.tv_device_id).text = getString(R.string.device_id) + ": ${UserUtil.deviceId}"
        // Tapping the device id line copies the raw id, without the label, to the clipboard.
        findViewById<TextView>(R.id.tv_device_id).setOnClickListener {
            Utils.setStringToClipboard(this, UserUtil.deviceId)
            ToastUtil.showMsg(getString(R.string.copied_device_id))
        }
    }

    private fun requestPermission() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        requestPermission(7652, permissions, object : OnRequestPermissionListener {
            override fun onPermissionSuccess(requestId: Int) {
                updateAndInstallAPP()
            }

            override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {
                // A permanently refused permission gets only a toast. Otherwise a dialog offers
                // Cancel at index 0 and Settings, and any index other than 0 opens this app's
                // details settings.
                if (isProhibitPermission) {
                    ToastUtil.showMsg(getString(R.string.request_permission_fail))
                } else {
                    val dialog = TipsDialog.Builder()
                        .setTips(getString(R.string.request_permission_fail))
                        .addBtn(getString(R.string.cancel))
                        .addBtn(getString(R.string.to_setting))
                        .create(this@AboutUsActivity)
                    dialog.setOnBtnClickListener { index ->
                        if (index != 0) {
                            AppUtil.launchAppDetailsSettings(this@AboutUsActivity)
                        }
                    }
                }
            }

        })
    }

    private fun updateAndInstallAPP() {
        // A link that does not end in "apk" is handed to ACTION_VIEW. For example, ".../app.apk"
        // is downloaded, but ".../download" is opened in a viewer.
        if (update != null && !update!!.downloadUrl.endsWith("apk")) {
            val uri = Uri.parse(update!!.downloadUrl)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            return
        }

        val file = File(filePath)
        // 安装apk
        if (file.exists()) {
            Utils.installAPK(this@AboutUsActivity, file.absolutePath)
        } else {
            // 防止快速点击
            if (update == null) return // 没有下载链接
            // Ignores the tap while the previous download is still running, so two downloads never
            // run at once.
            if (downloader != null && downloader!!.isAlive) {
                return
            }
            downloader = Downloader(this, this)
            downloader?.downloadAPK(update?.downloadUrl, update?.version)
            // The path is recorded when the download starts, so a tap after it completes finds the
            // file and installs it.
            filePath = downloader?.apkDownloadPath ?: ""
            disposable?.dispose()
            disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    // Index 2 holds a DownloadManager status, and indexes 0 and 1 are used as done
                    // and total bytes. On success the poll stops without touching the text. While
                    // paused the text is left as it is.
                    val bytesAndStatus = downloader!!.bytesAndStatus
                    if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL.toLong()) {
                        disposable?.dispose()
                    } else if (bytesAndStatus[2] != DownloadManager.STATUS_PAUSED.toLong()) {
                        setDownloading(bytesAndStatus)
                    }
                }
        }
    }

    /**
     * Disables the button while drawing progress. Example: 2,500,000 of 10,000,000 bytes gives
     * 25.0, shown as "25%", or "%25" in right-to-left layouts. Success, or a whole percent of 100
     * or more, re-enables the button with the Install label and returns true. A total of 0 with
     * bytes done gives Infinity, which converts to Int.MAX_VALUE and also counts as finished.
     */
    private fun setDownloading(datas: LongArray): Boolean {
        findViewById<HTextView>(R.id.tv_update).isEnabled = false
        val percent =
            (datas[0].toFloat() / datas[1].toFloat()) * 100.0f
        val intPercent = percent.toInt()
        return if (datas[2].toInt() == DownloadManager.STATUS_SUCCESSFUL || intPercent >= 100) {
            findViewById<HTextView>(R.id.tv_update).isEnabled = true
            findViewById<HTextView>(R.id.tv_update).text =
                getString(R.string.install)
            true
        } else {
            if (RTLUtils.isRTL()) {
                findViewById<HTextView>(R.id.tv_update).text =
                    getString(R.string.downloading) + " %" + intPercent
            } else {
                findViewById<HTextView>(R.id.tv_update).text =
                    getString(R.string.downloading) + " " + intPercent + "%"
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
        fetchUpdate()
        // The Downloader-wide flag is consumed once: if the file at filePath exists, the button
        // shows Install. The flag is then reset, even when no file was found.
        if (Downloader.finishDownloadApk) {
            if (filePath.isNotEmpty()) {
                val file = File(filePath)
                if (file.exists()) {
                    finishDownload = true
                    findViewById<HTextView>(R.id.tv_update).text = getString(R.string.install)
                }
            }
            Downloader.finishDownloadApk = false
        }
    }

    /**
     * 获取最新版本
     */
    private fun fetchUpdate() {
        MainApi.getInstance().update()
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<Update>() {
                override fun onSuccess(data: Update?) {
                    data?.let {
                        it.describe?.let { dec ->
                            if (dec.isNotEmpty()) {
                                // The server marks line breaks with "&brep;", and these are turned
                                // into real newlines before display.
                                it.describe = dec.replace("&brep;", "\n")
                            }
                        }
                        update = it
                        // versionNum is compared with a fixed threshold. Above it, the new-version
                        // title and description are shown. At or below it, the current-version
                        // title is shown instead.
                        val isNewVersion = it.versionNum > 1000010
                        if (isNewVersion) {
                            setShowVersionView(true)
                            findViewById<TextView>(R.id.tv_title).text =
                                getString(R.string.new_version, it.version)
                            findViewById<TextView>(R.id.tv_content).text = it.describe
                        } else {
                            setShowVersionView(false)
                        }
                        // A forced update hands the Update to UpdateUtils, with an empty callback,
                        // in addition to what the screen already shows.
                        if (it.forciblyUpdate == 1) {
                            val activity = this@AboutUsActivity
                            val updateUtils =
                                UpdateUtils(activity as LifecycleOwner) { }
                            updateUtils.getUpdate(it)
                        }
                    }
                }

                override fun onError(e: HttpErrorException?) {
                    e?.code
                }
            })
    }

    override fun progress(progress: Float) {

    }

    /**
     * Downloader reports completion here: the button is re-enabled with the Install label and the
     * progress poll stops.
     */
    override fun finish(downloadPath: String?) {
        findViewById<HTextView>(R.id.tv_update).isEnabled = true
        findViewById<HTextView>(R.id.tv_update).text = getString(R.string.install)
        disposable?.dispose()
    }

    /**
     * On failure the current download is removed and the button returns to the update-now label,
     * so the next tap starts over.
     */
    override fun failure() {
        downloader?.removeCurrApkDownload()
        findViewById<HTextView>(R.id.tv_update).isEnabled = true
        findViewById<HTextView>(R.id.tv_update).text = getString(R.string.str_now_update)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the download and stopping the poll keeps the 500 ms ticks from reaching this
        // screen's views after it is destroyed.
        downloader?.removeCurrApkDownload()
        disposable?.dispose()
    }

    /**
     * 设置版本更新视图
     */
    private fun setShowVersionView(isShow: Boolean) {
        // The update area is always made visible. isShow true shows the title, the content and the
        // update button and hides the current-version title. false does the reverse.
        findViewById<ScrollView>(R.id.sv_update).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_now_title).visibility = if (isShow) {
            View.GONE
        } else {
            View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_title).visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.tv_content).visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<HTextView>(R.id.tv_update).visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
