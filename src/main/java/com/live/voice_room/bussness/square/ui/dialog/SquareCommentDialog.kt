/*
 * Shows a bottom input popup for commenting on a square post, optionally as a private comment
 * carrying a diamond amount. One of the two showDialog factories fills the fields before the popup
 * is shown, because getImplLayoutId and onCreate read them. isPrivate picks the layout, and
 * isRequest decides whether publishing posts to SquareApi or only hands the text to the listener.
 * The publish button checks the input, hides the keyboard, then calls either onPublishComment or
 * the listener.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HEditText
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class SquareCommentDialog(context: Context) : BottomPopupView(context) {

    /**
     * Both factories set this before show, and every successful send ends in sendMessageSuccess.
     */
    private lateinit var onActionListener: OnActionListener
    private var isPrivate = false
    private var squareId: Int = 0
    /**
     * Defaults to true, so the first factory always posts to the server; only the second factory
     * can turn it off.
     */
    private var isRequest = true
    private var hint: String? = null

    interface OnActionListener {
        fun sendMessageSuccess(comments: String)
    }

    companion object {
        fun showDialog(
            context: Context,
            squareId: Int,
            isPrivate: Boolean,
            onActionListener: OnActionListener
        ) {
            val dialog = SquareCommentDialog(context)
            dialog.onActionListener = onActionListener
            dialog.isPrivate = isPrivate
            dialog.squareId = squareId
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoOpenSoftInput(true)
                .asCustom(dialog)
                .show()
        }

        /**
         * Leaves squareId at 0 and isPrivate false. With isRequest false the dialog neither posts
         * nor dismisses itself, and the returned instance lets the caller close it.
         */
        fun showDialog(
            context: Context,
            isRequest: Boolean,
            hint: String?,
            onActionListener: OnActionListener
        ): SquareCommentDialog {
            val dialog = SquareCommentDialog(context)
            dialog.onActionListener = onActionListener
            dialog.isRequest = isRequest
            dialog.hint = hint
            XPopup.Builder(context)
                .hasShadowBg(false)
                .autoOpenSoftInput(true)
                .asCustom(dialog)
                .show()

            return dialog
        }

    }


    override fun getImplLayoutId(): Int {
        return if (isPrivate) {
            R.layout.square_dialog_private_comment
        } else {
            R.layout.square_dialog_comment
        }
    }

    override fun onCreate() {
        super.onCreate()
        val sendNotifyTv = findViewById<HTextView>(R.id.publishTv)
        // Selected marks the empty-input state. The text watcher below keeps it in step with the
        // trimmed text, and it starts selected because the field opens blank.
        sendNotifyTv.isSelected = true
        if (isPrivate) {
            RTLUtils.setImageResource(context, findViewById<ImageView>(R.id.iv_private_icon), R.mipmap.ic_square_private_flag)
        }
        // The custom hint is used only in listener mode and only when non-empty, so a null or ""
        // hint keeps the layout's own hint.
        if (!isRequest) {
            hint?.let {
                if (it.isNotEmpty()) {
                    findViewById<HEditText>(R.id.inputEt).hint = it
                }
            }
        }
        findViewById<HTextView>(R.id.publishTv).setClickNotDoubleListener {
            // Checks run in this order, and the first that fails shows its toast and stops.
            // Juvenile mode blocks private comments, blank trimmed text is refused, and a private
            // comment needs a diamond amount above 0; for example, an empty diamond field reads as
            // 0 and is rejected.
            if (isPrivate && UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickNotDoubleListener
            }
            if (etValue.isEmpty()) {
                ToastUtil.showMsg(context.getString(R.string.cannot_send_empty_message))
                return@setClickNotDoubleListener
            }
            if (isPrivate && getPrivateMoney() <= 0) {
                ToastUtil.showMsg(context.getString(R.string.private_comment_money_error))
                return@setClickNotDoubleListener
            }
            CommonUtil.hiddenSoftInput2(context,inputEt)
            CommonUtil.hiddenSoftInput2(context,diamondEt)
            val comments = inputEt.text.toString().trim()
            // In listener mode the popup stays open; in request mode it closes only after the
            // server accepts.
            if (isRequest) {
                onPublishComment(comments)
            } else {
                onActionListener.sendMessageSuccess(comments)
            }
        }
        findViewById<HEditText>(R.id.inputEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                sendNotifyTv.isSelected = inputEt.text.toString().trim().isEmpty()
            }
        })
    }


    /**
     * Blank input counts as 0; otherwise the trimmed text is parsed as an Int.
     */
    private fun getPrivateMoney(): Int {
        return diamondEt.text.toString().trim().let {
            if (it.isEmpty()) 0 else it.toInt()
        }
    }

    private val etValue: String
        get() = inputEt.text.toString().trim()

    private val inputEt: HEditText
        get() = findViewById(R.id.inputEt)

    private val diamondEt: HEditText
        get() = findViewById(R.id.diamondEt)

    /**
     * 发布评论
     */
    private fun onPublishComment(comments: String) {
        // The fourth argument is 1 for private and 2 for public, and the diamond amount is read
        // again from the field at send time.
        SquareApi.getInstance()
            .squareCommentAdd(
                squareId,
                1,
                comments,
                if (isPrivate) 1 else 2,
                getPrivateMoney(),
                0L,
                0L
            )
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException?) {
                    // Error codes 1 and 2 show no toast; any other error shows its message and
                    // leaves the popup open so the user can try again.
                    if (e?.code != 1 && e?.code != 2) {
                        ToastUtil.showMsg(e?.message)
                    }
                }

                // Dismisses first, then shows the toast, then passes on the same trimmed text the
                // request sent.
                override fun onSuccess(t: Any?) {
                    dismiss()
                    ToastUtil.showMsgCenter(R.string.comment_success)
                    onActionListener.sendMessageSuccess(comments)
                }
            })
    }

}
