/*
 * Shows a blocking dialog in a transparent style that neither back nor a tap outside can cancel.
 * The only way out is the confirm button, which dismisses the dialog and then calls
 * CommonUtil.rebootSelf with its context.
 */
package com.live.voice_room.main.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.privador.library.util.common.CommonUtil
import com.live.voice_room.R

class PatchDialog constructor(context: Context) : AlertDialog(context, R.style.TransparentDialog) {
    private lateinit var confirmTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_patch_update)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        confirmTv = findViewById(R.id.confirm_tv)
        confirmTv.setOnClickListener {
            dismiss()
            CommonUtil.rebootSelf(context)
        }

    }

    fun showDialog() {
        // A call made while the dialog is already showing does nothing.
        if (!isShowing)
            show()
    }


}
