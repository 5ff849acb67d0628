/*
 * Shows a centered popup that mirrors a download tracked by DownloadAssetManager. onCreate
 * registers a listener whose callbacks are posted onto this view, then paints the manager's
 * current state once, so the dialog is correct before the next callback arrives. setState sends
 * state 1, 2 or 3 to one of three painters that update the progress bar, the status text and the
 * action button. The button's tag holds the mode the painters leave behind: "1" means a tap closes
 * the dialog, and "2" means a tap restarts the download. dismiss unregisters the listener so the
 * manager stops calling into a closed view.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.main.DownloadAssetManager
import com.live.voice_room.main.widget.DownloadProgressView
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class DownloadAssetDialog(context: Context) : CenterPopupView(context) {
    /**
     * Kept so dismiss can remove the same listener instance that onCreate added; it stays null
     * until onCreate runs.
     */
    private var downloadListener: DownloadAssetManager.OnAssetDownloadListener? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_download_asset

    override fun onCreate() {
        super.onCreate()

        findViewById<HTextView>(R.id.handleTv).setOnClickListener {
            // Ignores a rapid second tap, so one burst of taps cannot start a retry and then
            // dismiss straight away.
            if (NotClickDoubleUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }

            // A null tag (no painter has run yet, for example after an unknown state) or "1"
            // closes the dialog; only "2", set by downloadFailure, reaches the retry branch.
            if (findViewById<HTextView>(R.id.handleTv).tag == null ||
                findViewById<HTextView>(R.id.handleTv).tag.toString() == "1") {
                dismiss()
            } else {
                // Puts the button back into close mode before retrying, so a tap during the new
                // attempt dismisses instead of restarting again.
                findViewById<HTextView>(R.id.handleTv).tag = "1"
                findViewById<HTextView>(R.id.handleTv).text = context.getString(R.string.show)
                DownloadAssetManager.instance.againDownload()
            }
        }

        DownloadAssetManager.instance.addDownloadListener(
            object : DownloadAssetManager.OnAssetDownloadListener {
                override fun downloadState(
                    state: Int,
                    progress: Float,
                    netSpeed: Long,
                    currProgressSize: Int,
                    totalSize: Int
                ) {
                    // post queues the update on this view's message queue, so the view changes run
                    // on the UI thread whichever thread the manager reports from.
                    post {
                        setState(state, progress, netSpeed, currProgressSize, totalSize)
                    }
                }
            }.also { downloadListener = it }
        )
        // Paints the current state at once with a speed of 0, because no speed is known until the
        // first callback.
        setState(
            DownloadAssetManager.instance.currState,
            DownloadAssetManager.instance.progress,
            0,
            DownloadAssetManager.instance.currProgressSize,
            DownloadAssetManager.instance.totalSize
        )
    }

    override fun dismiss() {
        // Skipped if onCreate never ran, since then no listener was registered.
        downloadListener?.let {
            DownloadAssetManager.instance.removeDownloadListener(it)
        }
        super.dismiss()
    }

    /**
     * Any state code other than 1, 2 or 3 leaves the views and the button tag unchanged.
     */
    private fun setState(
        state: Int,
        progress: Float,
        netSpeed: Long,
        currProgressSize: Int,
        totalSize: Int
    ) {
        // 1: success, 2: failure, 3: in progress
        when(state) {
            1 -> {
                downloadSuccess()
            }
            2 -> {
                downloadFailure(progress)
            }
            3 -> {
                downloadProgress(progress, netSpeed, currProgressSize, totalSize)
            }
            else -> {}
        }
    }

    private fun downloadSuccess() {
        // Forces the bar to full (1f), whatever progress was last reported.
        findViewById<DownloadProgressView>(R.id.downloadProgress).setProgress(1f)
        findViewById<AppCompatTextView>(R.id.progressTv).text = context.getString(R.string.download_finish)
        findViewById<HTextView>(R.id.handleTv).tag = "1"
        findViewById<HTextView>(R.id.handleTv).text = context.getString(R.string.show)
    }

    /**
     * Leaves the bar at the progress reached before the failure; tag "2" arms the retry branch of
     * the button.
     */
    private fun downloadFailure(progress: Float) {
        findViewById<DownloadProgressView>(R.id.downloadProgress).setProgress(progress)
        findViewById<HTextView>(R.id.handleTv).tag = "2"
        findViewById<HTextView>(R.id.handleTv).text = context.getString(R.string.try_again)
        findViewById<AppCompatTextView>(R.id.progressTv).text = context.getString(R.string.download_asset_failure)
    }

    private fun downloadProgress(progress: Float, netSpeed: Long, currProgressSize: Int, totalSize: Int) {
        findViewById<DownloadProgressView>(R.id.downloadProgress).setProgress(progress)
        // Example: progress 0.456 shows "45%" because toInt truncates; both sizes are inserted as
        // plain numbers in whatever unit the manager reports.
        findViewById<AppCompatTextView>(R.id.progressTv).text = context.getString(R.string.download_info_num
            , "${(progress * 100f).toInt()}%", "$currProgressSize", "$totalSize"
            , Utils.networkSpeedFormat(netSpeed)
        )
        // While the download runs, the button only closes the dialog; dismiss does nothing to the
        // download beyond removing the listener.
        findViewById<HTextView>(R.id.handleTv).tag = "1"
        findViewById<HTextView>(R.id.handleTv).text = context.getString(R.string.show)
    }

    companion object {
        /**
         * Builds a new dialog on every call, so two calls show two dialogs, each with its own
         * listener.
         */
        fun showDialog(context: Context) {
            val dialog = DownloadAssetDialog(context)
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }
}
