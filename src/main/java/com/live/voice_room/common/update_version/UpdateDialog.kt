/*
 * Shows an app update prompt with the new version and one row per line of its description. The
 * button then drives the download and install flow. The Update bean must be set before the dialog
 * is shown because onCreate reads it; showDialog keeps that order. A forciblyUpdate of 0 makes the
 * dialog cancelable and shows the close icon; any other value, including null, does neither. The
 * caller pushes download progress in through setDownloading(LongArray), which locks the button and
 * shows a percentage. On completion it switches the button to the install text, after which a
 * click reports downloadingListener instead of updateListener.
 */
package com.live.voice_room.common.update_version

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.main.data.bean.Update

/**
 * <pre>
 *     desc   : 下载apk的弹窗
 * </pre>
 */
class UpdateDialog(context: Context) : AlertDialog(context), View.OnClickListener {
    /**
     * Read in onCreate; null gives an empty description and a non-cancelable dialog.
     */
    var update: Update? = null
    var onActionListener: OnActionListener? = null

    //非强制更新时,用户点击关闭按钮后为true
    var isWeekUpdate = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(true)
        // A null forciblyUpdate fails this check, so it is handled the same as a forced update.
        if (update?.forciblyUpdate != null && update?.forciblyUpdate == 0) {
            setCancelable(true)
        } else {
            setCancelable(false)
        }
        findViewById<TextView>(R.id.tv_version).text =
            context.getString(R.string.find_new, update?.version)
        // 更换版本号的字体
        findViewById<TextView>(R.id.tv_version).setTypeFaceDINExpBold(context.assets)
        // For example, "Fix bugs\nNew room" gives two rows; a null describe gives none.
        val contentDescribe: List<String> = update?.describe?.split("\n") ?: emptyList()
        for (it in contentDescribe) {
            val describeItem = View.inflate(context, R.layout.item_update_describe, null)
            describeItem.findViewById<TextView>(com.privador.library.R.id.tv_content).text = it
            findViewById<LinearLayout>(R.id.describeLL).addView(describeItem)
        }
        if (update?.forciblyUpdate != null && update?.forciblyUpdate == 0) {
            findViewById<ImageView>(R.id.cancelIv).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cancelIv).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.cancelIv).setOnClickListener(this)
        findViewById<HTextView>(R.id.tv_update).setClickNotDoubleListener(this)
        val params = window!!.attributes
        window!!.attributes = params
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cancelIv -> {
                isWeekUpdate = true
                onActionListener?.notUpdateListener()
            }
            R.id.tv_update -> {
                // Assumes the top activity is an HActivity; the cast throws otherwise. Request id
                // 7652 is only passed through to the callbacks.
                val activity = ActivityManager.instance.getTopActivity() as HActivity<*>
                activity.requestPermission(7652, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                    object : HActivity.OnRequestPermissionListener {
                        override fun onPermissionSuccess(requestId: Int) {
                            // The button shows the install text only after setFinishDownload, so
                            // this text check decides between the install path and the
                            // start-download path.
                            if (findViewById<HTextView>(R.id.tv_update).text == context.getString(R.string.install)) {
                                onActionListener?.downloadingListener()
                            } else {
                                onActionListener?.updateListener()
                            }
                        }

                        override fun onPermissionFailure(
                            requestId: Int,
                            isProhibitPermission: Boolean
                        ) {
                            // When true, only a toast appears; otherwise a tips dialog offers
                            // Cancel and a settings button.
                            if (isProhibitPermission) {
                                ToastUtil.showMsg(activity.getString(R.string.request_permission_fail))
                            } else {
                                TipsDialog.Builder()
                                    .setTips(activity.getString(R.string.request_permission_fail))
                                    .addBtn(activity.getString(R.string.cancel))
                                    .addBtn(activity.getString(R.string.to_setting))
                                    .create(activity)
                                    .setOnBtnClickListener {
                                        // Button index 0 is Cancel; any other index opens the
                                        // app's details settings.
                                        if (it != 0) {
                                            AppUtil.launchAppDetailsSettings(activity)
                                        }
                                    }
                            }
                        }
                    })

            }
        }
    }

    /**
     * Sets cancelability before onCreate runs; onCreate applies the same rule again once the
     * layout is built.
     */
    fun setUpdateBean(update: Update) {
        this.update = update
        if (update.forciblyUpdate == 0) {
            setCancelable(true)
        } else {
            setCancelable(false)
        }
    }

    fun setDownloading() {
    }

    /**
     * Re-enables the button that setDownloading disabled, so the install click can go through.
     */
    fun setFinishDownload() {
        findViewById<HTextView>(R.id.tv_update).isEnabled = true
        findViewById<HTextView>(R.id.tv_update).text = context.getString(R.string.install)
    }

    /**
     * 设置 正在下载
     *
     * @param datas 已下载大小, 总大小, 下载状态
     */
    fun setDownloading(datas: LongArray): Boolean {
        // Per the doc above, index 0 is bytes downloaded, 1 is the total and 2 is the status; -1,
        // -1, 0 is treated as no data, and the UI is left untouched.
        if (datas[0] == -1L && datas[1] == -1L && datas[2] == 0L) {

            return false
        }
        // Keeps the button locked while a download is in progress so it cannot be clicked again.
        findViewById<HTextView>(R.id.tv_update).isEnabled = false
        // For example, 512 of 1024 bytes gives (0.5 * 100).toInt() = 50.
        val progress = (datas[0] / datas[1].toFloat() * 100).toInt()
        // Returns true only on completion, either from the status or from progress reaching 100;
        // the caller can use this to stop polling.
        return if (datas[2].toInt() == DownloadManager.STATUS_SUCCESSFUL || progress >= 100) {
            setFinishDownload()
            true
        } else {
            setDownloading(progress)
            false
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun setDownloading(progress: Int) {
        // Right-to-left layouts put the percent sign before the number, e.g. "%50" rather than
        // "50%".
        if (RTLUtils.isRTL()) {
            findViewById<HTextView>(R.id.tv_update).text =
                context.getString(R.string.downloading) + " %" + progress
        } else {
            findViewById<HTextView>(R.id.tv_update).text =
                context.getString(R.string.downloading) + " " + progress + "%"
        }
    }

    /**
     * Every dismissal routed through dismiss() also notifies the listener, after the window is
     * gone.
     */
    override fun dismiss() {
        super.dismiss()
        onActionListener?.onDismiss()
    }

    /**
     * Dialog actions reported back to the caller: a start-download click, an install click after
     * the download finished, a close-icon click and dismissal.
     */
    interface OnActionListener {
        fun updateListener()
        fun downloadingListener()
        fun notUpdateListener()
        fun mustUpdateListener()
        fun onDismiss()
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, update: Update, listener: OnActionListener?): UpdateDialog {
            // The bean and listener are assigned before show(), so onCreate and the first clicks
            // see both.
            val updateDialog = UpdateDialog(context)
            updateDialog.setUpdateBean(update)
            updateDialog.onActionListener = listener
            updateDialog.show()
            return updateDialog
        }
    }
}
