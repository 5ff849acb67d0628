/*
 * Shows the result of a prop purchase or exchange in a fixed-size dialog. It shows the bought item
 * with its count, an optional gifted item, and one action button whose text depends on the
 * business type. showDialog sets the fields on a new instance before showing it, and onViewCreated
 * reads them to fill the views. The button dismisses the dialog first and then runs the callback.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.features.box.view.activity.PropShopFragment
import com.live.voice_room.bussness.live.view.widget.AnimPlayView

class PropPayResultDialog : BaseDialogFragment() {

    companion object {
        val TAG: String = PropPayResultDialog::class.java.simpleName
        fun showDialog(
            context: Context?,
            bussType: Int,
            payNum: Int,
            propVo: PropVo? = null,
            propExchangeVo: PropExchangeVo?,
            onClickCallback: () -> Unit
        ) {
            if (context == null) return
            PropPayResultDialog().also {
                it.bussType = bussType
                it.payNum = payNum
                it.mPropVo = propVo
                it.propExchangeVo = propExchangeVo
                it.onClickCallback = onClickCallback
            }.show(context, TAG)
        }
    }

    private var mPropVo: PropVo? = null
    private var payNum = 0
    private var propExchangeVo: PropExchangeVo? = null
    /**
     * Lucky box is the default business type, and it picks the charge text for the button.
     */
    private var bussType: Int = PropShopFragment.PROP_LUCKY_BOX
    private var onClickCallback: () -> Unit = {}

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_prop_pay_result
    }

    override fun setDialogLayout() {
        // Width is the screen width minus 80 dp, and height is fixed at 306 dp.
        dialog?.window?.setLayout(ViewUtil.getScreenWidth() - ViewUtil.dip2px(80f), ViewUtil.dip2px(306f))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPropVo?.let {
            requireView().findViewById<AnimPlayView>(R.id.animPlayViewOne).run {
                // Plays the animation file when it has content, and otherwise falls back to the
                // icon file.
                playAnim(it.animationFile?.takeIf { it.isNullOrEmpty().not() } ?: it.iconFile, Int.MAX_VALUE, false, -1L)
            }
            // Shows name and count, so "Rose" with payNum 3 reads "Rose* 3".
            requireView().findViewById<AppCompatTextView>(R.id.tv_name_one).text = it.goodsName + "* " + payNum
        }
        // Hides every view of the second item when there is no exchange data or it has no gift
        // response.
        if (propExchangeVo?.goodsGiveResp?.takeIf { it != null } == null) {// 隐藏打赏视图
            requireView().findViewById<HImageView>(R.id.iv_prop_img_two).visibility = View.GONE
            requireView().findViewById<AnimPlayView>(R.id.animPlayViewTwo).visibility = View.GONE
            requireView().findViewById<HTextView>(R.id.tv_give).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_name_two).visibility = View.GONE
        }
        propExchangeVo?.goodsGiveResp?.let {
            requireView().findViewById<AnimPlayView>(R.id.animPlayViewTwo).run {
                // Same fallback as the first item, from the gift animation file to the gift file,
                // with its name and count in the same "name* count" form.
                playAnim(it.giveGiftAnimationFile?.takeIf { it.isNullOrEmpty().not() } ?: it.giveGiftFile, Int.MAX_VALUE, false, -1L)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_name_two).text = it.giveGiftName + "* " + it.giveGiftNum
        }
        // Lucky box shows the charge text, and any other business type shows the confession text.
        requireView().findViewById<AppCompatTextView>(R.id.tv_go_charge).text = getString(if (bussType == PropShopFragment.PROP_LUCKY_BOX) R.string.str_prop_go_charge else R.string.str_prop_go_confession)
        requireView().findViewById<View>(R.id.tv_go_charge).setClickNotDoubleListener {
            // Dismisses allowing state loss, so closing works even after the state has been saved,
            // and then runs the callback.
            dismissAllowingStateLoss()
            onClickCallback()
        }
    }
}
