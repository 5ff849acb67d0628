/*
 * Shows a centered popup that asks the user to confirm applying to a labour union. showDialog
 * builds the popup and stores the union id, name and success callback on it before XPopup shows
 * it. onCreate then puts the name in the title, and the OK button sends the id. Confirming calls
 * LiveApi.applyGuild with that id and 1. On success the popup closes and the callback runs.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

class LabourUnionApplyDialog(context: Context) : CenterPopupView(context) {

    private var labourId: Int = 0
    private var labourName: String = ""

    override fun getImplLayoutId(): Int = R.layout.user_dialog_labour_union_apply

    override fun onCreate() {
        super.onCreate()

        // labourName is read here, so it must already be set when the popup is created; showDialog
        // sets it inside apply, before show.
        findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.apply_labour_union) + " " + labourName

        findViewById<TextView>(R.id.tv_cancel).setClickNotDoubleListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_ok).setClickNotDoubleListener {
            // setClickNotDoubleListener filters rapid repeat taps, but each tap it lets through
            // sends a new applyGuild request.
            applyAddLabour()
        }
    }

    private var mListener: (() -> Unit)? = null

    @SuppressLint("CheckResult")
    private fun applyAddLabour() {
        LiveApi.getInstance()
            .applyGuild(labourId, 1)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(bean: Any?) {
                    // The popup is dismissed before the callback runs, so the caller's handler
                    // runs while the popup is already closing.
                    dismiss()
                    mListener?.invoke()
                }

                override fun onError(e: HttpErrorException) {

                }
            })
    }

    companion object {
        fun showDialog(context: Context, labourId: Int, labourName: String, mListener: (() -> Unit)?) {
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(
                    LabourUnionApplyDialog(context).apply {
                        this.labourId = labourId
                        this.labourName = labourName
                        this.mListener = mListener
                    }
                )
                .show()
        }
    }

}
