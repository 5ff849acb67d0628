/*
 * Shows a one-time consent popup whose message turns the user-protocol and privacy-protocol
 * phrases into colored, underline-free links to pages in H5Activity. showDialog reads an
 * "isFirstUseApp" flag from SharedPreUtils. On first use it shows the popup, which back and
 * outside taps cannot close; otherwise it reports true to the callback at once without showing
 * anything. Agreeing reports true and clears the flag, so later calls skip the popup. Declining
 * reports false and leaves the flag set.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.widget.setSpanColor
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class UserPrivatePermissionDialog(context: Context) : CenterPopupView(context) {
    /**
     * Receives true for agree and false for decline; when it is null, the buttons only update the
     * flag as described and close.
     */
    var resultListener: ((Boolean) -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.main_dialog_user_private_permission

    override fun onCreate() {
        super.onCreate()
        val spanStr = SpannableString(context.getString(R.string.private_dialog_info))
        val userPrivateStr = context.getString(R.string.str_user_protocol)
        val privateProtocolStr = context.getString(R.string.private_protocol)
        // Each phrase is styled only if it is found. indexOf returns the first occurrence, so only
        // that one becomes a link, and a missing phrase stays plain text.
        if (spanStr.indexOf(userPrivateStr, 0) >= 0) {
            spanStr.setSpanColor(
                ContextCompat.getColor(context, R.color.color_main_1),
                spanStr.indexOf(userPrivateStr, 0),
                spanStr.indexOf(userPrivateStr, 0) + userPrivateStr.length
            )
            // Covers the same range as the color span; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge out of the link.
            spanStr.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    H5Activity.start(context, Constant.H5LinkUrl.softwareProtocol)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, spanStr.indexOf(userPrivateStr, 0), spanStr.indexOf(userPrivateStr, 0) + userPrivateStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (spanStr.indexOf(privateProtocolStr, 0) >= 0) {
            spanStr.setSpanColor(
                ContextCompat.getColor(context, R.color.color_main_1),
                spanStr.indexOf(privateProtocolStr, 0),
                spanStr.indexOf(privateProtocolStr, 0) + privateProtocolStr.length
            )
            spanStr.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the private_protocol phrase opens Constant.H5LinkUrl.userProtocol.
                    H5Activity.start(context, Constant.H5LinkUrl.userProtocol)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, spanStr.indexOf(privateProtocolStr, 0), spanStr.indexOf(privateProtocolStr, 0) + privateProtocolStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        findViewById<TextView>(R.id.infoTv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.infoTv).text = spanStr

        findViewById<HTextView>(R.id.enableTv).setOnClickListener {
            // The callback runs before the flag is written and before dismiss.
            resultListener?.invoke(true)
            setNotFirstUseApp()
            dismiss()
        }
        findViewById<HTextView>(R.id.cancelTv).setOnClickListener {
            // Declining leaves the flag untouched, so isFirstUseApp stays true and the next
            // showDialog call shows the popup again.
            resultListener?.invoke(false)
            dismiss()
        }
    }

    companion object {
        fun isFirstUseApp(): Boolean {
            // A missing key defaults to true, so a fresh install counts as first use.
            return SharedPreUtils.getInstance().getBoolean("isFirstUseApp", true)
        }

        fun setNotFirstUseApp() {
            SharedPreUtils.getInstance().putBoolean("isFirstUseApp", false)
        }

        fun showDialog(context: Context, resultListener: ((Boolean) -> Unit)? = null){
            if (isFirstUseApp()) {
                val window = UserPrivatePermissionDialog(context)
                window.resultListener = resultListener
                XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(window)
                    .show()
            } else {
                // After the first agreement, the callback gets true synchronously, so callers
                // handle both cases through one path.
                resultListener?.invoke(true)
            }
        }
    }
}
