/*
 * A dialog fragment that shows one prop purchase and reports the user's choice. showDialog sets
 * payNum, propVo and callback before show, so onViewCreated can draw the icon, the name with its
 * count and the total price. Both buttons go through answer, which dismisses the dialog and passes
 * the result on only once.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo

/**
 * Confirms a prop purchase: the prop, the count and the diamonds it costs. The callback gets 1 on
 * confirm and 0 on cancel.
 */
class PropPayDialog : BaseDialogFragment() {

    private var payNum = 0
    private var propVo: PropVo? = null
    private var callback: ((Int) -> Unit)? = null
    /**
     * The first answer sets this, so a second tap on either button cannot run the callback again.
     */
    private var answered = false

    override fun getImplLayoutId(): Int = R.layout.dialog_prop_pay

    override fun setDialogLayout() {
        // The dialog is the screen width less 80dp wide, and its height fits the content.
        dialog?.window?.setLayout(ViewUtil.getScreenWidth() - ViewUtil.dip2px(80f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isBgTransparent(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a prop, the image and both texts keep their layout defaults.
        val prop = propVo
        if (prop != null) {
            ImageUtil.loadImg(context, view.findViewById<ImageView>(R.id.iv_prop_img), prop.iconFile)
            view.findViewById<TextView>(R.id.tv_name).text = prop.goodsName + "* " + payNum
            // The product is taken in Long so a large count does not overflow Int; for example, 3
            // props at 100 diamonds show 300.
            view.findViewById<TextView>(R.id.tv_price).text =
                getString(R.string.price_diamond_format, (payNum.toLong() * prop.diamond).toString())
        }
        view.findViewById<View>(R.id.tv_cancel).setClickNotDoubleListener { answer(0) }
        view.findViewById<View>(R.id.tv_confirm).setClickNotDoubleListener { answer(1) }
    }

    private fun answer(result: Int) {
        if (answered) return
        answered = true
        // The dialog is dismissed before the callback runs.
        dismissAllowingStateLoss()
        callback?.invoke(result)
    }

    companion object {
        fun showDialog(context: Context?, payNum: Int, propVo: PropVo, callback: (Int) -> Unit) {
            // With no context, no dialog is shown and the callback is never called.
            if (context == null) return
            val dialog = PropPayDialog()
            dialog.payNum = payNum
            dialog.propVo = propVo
            dialog.callback = callback
            dialog.show(context, PropPayDialog::class.java.simpleName)
        }
    }
}
