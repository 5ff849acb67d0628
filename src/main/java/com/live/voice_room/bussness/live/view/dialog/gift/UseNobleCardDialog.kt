/*
 * A dialog fragment that shows a noble card image chosen by noble type, with the gift name beneath
 * it, and closes from a single button. showDialog sets both fields before show, and onViewCreated
 * reads them to fill the views.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R

class UseNobleCardDialog : BaseDialogFragment() {
    private var mNobleType = 0
    private var mGiftName = ""
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_use_noble_card
    }

    override fun setDialogLayout() {
        // The window is given a fixed size of 268dp by 334dp.
        dialog?.window?.setLayout(ViewUtil.dip2px(268f), ViewUtil.dip2px(334f))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Types 1 to 5 each map to their own image. Any other value gives 0, which leaves the
        // image view without a drawable.
        val resId = when (mNobleType) {
            1 -> R.mipmap.noble_11
            2 -> R.mipmap.noble_22
            3 -> R.mipmap.noble_33
            4 -> R.mipmap.noble_44
            5 -> R.mipmap.noble_55
            else -> 0
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_noble_img).setImageResource(resId)
        requireView().findViewById<AppCompatTextView>(R.id.tv_noble_type).text = mGiftName
        requireView().findViewById<View>(R.id.iv_know).setClickNotDoubleListener {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun showDialog(context: Context?, nobleType: Int, giftName: String) {
            // A null context or an empty gift name means no dialog is shown.
            if (context == null || giftName.isEmpty()) return
            val dialog = UseNobleCardDialog()
            dialog.mNobleType = nobleType
            dialog.mGiftName = giftName
            dialog.show(context, UseNobleCardDialog::class.java.simpleName)
        }
    }
}
