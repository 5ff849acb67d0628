/*
 * Shows a bottom popup that offers album, camera and, in some modes, delete actions for a picture,
 * and passes the tapped action to an OnActionListener. Each companion factory builds the popup,
 * assigns the listener, sets at most one mode flag and shows it through XPopup.Builder. onCreate
 * then reads those flags to choose the title, whether the delete row is shown and the button
 * labels, so the flags must be set before show. Each action button dismisses the popup and then
 * calls the matching listener method, while cancel only dismisses.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PickImageDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * When true, the sheet is titled with the album string and the delete row is hidden. When
     * false, the title is replace-or-delete and the delete row is shown.
     */
    var isPick = false
    var isCertification = false

    // 申请主播图片模式
    private var isApplyAnchor = false

    /**
     * Must be assigned before album, shoot or delete is tapped, or reading it throws
     * UninitializedPropertyAccessException. Every factory below assigns it.
     */
    lateinit var listener: OnActionListener

    override fun getImplLayoutId() = com.live.voice_room.R.layout.user_dialog_pick_image

    override fun onCreate() {
        super.onCreate()

        if (isPick) {
            findViewById<TextView>(com.live.voice_room.R.id.titleTv)
                .text = context.getString(R.string.album)
            findViewById<TextView>(com.live.voice_room.R.id.delTv)
                .visibility = View.GONE
        } else {
            findViewById<TextView>(com.live.voice_room.R.id.titleTv)
                .text = context.getString(R.string.replaceOrDelete)
            findViewById<TextView>(com.live.voice_room.R.id.delTv)
                .visibility = View.VISIBLE
        }

        findViewById<TextView>(com.live.voice_room.R.id.delTv).setClickNotDoubleListener(this)
        findViewById<TextView>(com.live.voice_room.R.id.albumTv).setClickNotDoubleListener(this)
        findViewById<TextView>(com.live.voice_room.R.id.shootTv).setClickNotDoubleListener(this)
        findViewById<HTextView>(com.live.voice_room.R.id.cancelTv).setClickNotDoubleListener(this)

        // Runs after the isPick branch, so it overrides that branch: the title and delete row are
        // hidden whatever isPick is, and both action labels are replaced.
        if (isCertification) {
            findViewById<TextView>(com.live.voice_room.R.id.titleTv).visibility =
                View.GONE
            findViewById<TextView>(com.live.voice_room.R.id.delTv).visibility =
                View.GONE
            findViewById<TextView>(com.live.voice_room.R.id.albumTv).text =
                context.getString(R.string.take_photo_upload)
            findViewById<TextView>(com.live.voice_room.R.id.shootTv).text =
                context.getString(R.string.album_upload)
        }

        // 申请主播隐藏内容
        if (isApplyAnchor) {
            // Same overrides as the certification block, applied when the popup is opened through
            // showApplyAnchor.
            findViewById<TextView>(com.live.voice_room.R.id.titleTv).visibility =
                View.GONE
            findViewById<TextView>(com.live.voice_room.R.id.delTv).visibility =
                View.GONE
            findViewById<TextView>(com.live.voice_room.R.id.albumTv).text =
                context.getString(R.string.take_photo_upload)
            findViewById<TextView>(com.live.voice_room.R.id.shootTv).text =
                context.getString(R.string.album_upload)
        }
    }

    /**
     * Callbacks are chosen by view id, not by the label text set in onCreate. Clicks on any other
     * id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.live.voice_room.R.id.albumTv -> {
                dismiss()
                listener.toAlbum()
            }
            com.live.voice_room.R.id.shootTv -> {
                dismiss()
                listener.toShoot()
            }
            com.live.voice_room.R.id.delTv -> {
                dismiss()
                listener.toDelete()
            }
            com.live.voice_room.R.id.cancelTv -> {
                dismiss()
            }
        }
    }

    interface OnActionListener {
        fun toAlbum()
        fun toShoot()
        fun toDelete()
    }

    companion object {
        @JvmStatic
        fun showDialog(context: Context, listener: OnActionListener) {

            // isPick = false keeps the delete row visible, so this is the only factory that offers
            // deletion.
            val window = PickImageDialog(context)
            window.listener = listener
            window.isPick = false

            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }

        @JvmStatic
        fun showDialogNotDelete(context: Context, listener: OnActionListener) {
            val window = PickImageDialog(context)
            window.listener = listener
            window.isPick = true

            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }


        @JvmStatic
        fun showCertification(context: Context, listener: OnActionListener) {
            // isPick stays false here, but the certification block in onCreate hides the delete
            // row anyway.
            val window = PickImageDialog(context)
            window.listener = listener
            window.isCertification = true

            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }

        // 申请主播图片
        @JvmStatic
        fun showApplyAnchor(context: Context, listener: OnActionListener) {
            val window = PickImageDialog(context)
            window.listener = listener
            window.isApplyAnchor = true

            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }
    }
}
