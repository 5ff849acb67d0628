/*
 * Bottom popup with a single wheel for choosing an income filter, which goes back to the caller as
 * a numeric id through OnActionListener. showDialog fills the label list, stores the starting id
 * and the listener, and then shows the popup. onCreate builds the wheel from the list and moves it
 * to the starting position. On confirm, the selected label is turned back into an id by comparing
 * it with string resources, so setTypeList and getCheckTypeId must use the same resources.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.content.Context
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.user_dialog_pick_gender.view.*

/**
 * 收益分栏-过滤
 *
 */
class SetTypeDialog(context: Context) : BottomPopupView(context) {
    // Labels in wheel order. showDialog fills this through setTypeList before onCreate builds
    // the adapter from it.
    private val typeList = mutableListOf<String>()
    private var typeId: Int = 0
    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_pick_gender
    }

    override fun onCreate() {
        super.onCreate()
        cancelTv.setOnClickListener { dismiss() }
        // listener is lateinit, so it must be assigned, as showDialog does, before a confirm tap
        // or this throws.
        commitTv.setOnClickListener {
            dismiss()
            // The id is read after dismiss, but from the wheel's currentItem, which still holds
            // the selection.
            listener.onCheck(getCheckTypeId())
        }

        genderView.adapter = ArrayWheelAdapter(typeList)
        genderView.setCyclic(false)
        // typeId is set in showDialog before onCreate, so the wheel opens at that filter.
        genderView.currentItem = getDefaultPosition(typeId)
        genderView.setLineSpacingMultiplier(1.4f)
        genderView.setDividerColor(ContextCompat.getColor(context, R.color.color_text_white_trans_8))
        genderView.setTextColorCenter(ContextCompat.getColor(context, R.color.white))
        genderView.setTextColorOut(ContextCompat.getColor(context, R.color.color_text_white_trans_60))
        genderView.setGravity(Gravity.CENTER)
        // The title is blanked, so only the wheel and the two buttons show text.
        titleTv.text = ""
    }


    // showDialog calls this once; a second call would append a second copy of every label to the
    // wheel.
    private fun setTypeList() {
        typeList.add(context.getString(R.string.in_come_all))
        typeList.add(context.getString(R.string.in_come_gift))
        typeList.add(context.getString(R.string.in_come_guard))
        typeList.add(context.getString(R.string.in_come_radio))
        typeList.add(context.getString(R.string.noble))
        typeList.add(context.getString(R.string.square_income))
    }

    // Looks up typeId's label in Constant.ConstantMap.genderMap and returns its position here.
    // An id missing from the map gives 0. A label missing from the list gives -1 from indexOf.
    private fun getDefaultPosition(typeId: Int): Int {
        Constant.ConstantMap.genderMap.entries.forEach {
            if (it.key == typeId) {
                return typeList.indexOf(context.getString(it.value))
            }
        }
        return 0
    }

    private fun getCheckTypeId(): Int {
        // The match is by label text, not by position, so reordering setTypeList keeps the ids
        // correct. For example, the in_come_radio label maps to 3 wherever it sits. A label
        // matching no branch gives 0.
        return when (typeList[genderView.currentItem]) {
            context.getString(R.string.in_come_all) -> 0
            context.getString(R.string.in_come_gift) -> 1
            context.getString(R.string.in_come_guard) -> 2
            context.getString(R.string.in_come_radio) -> 3
            context.getString(R.string.noble) -> 4
            context.getString(R.string.square_income) -> 5
            context.getString(R.string.in_come_lucky) -> 8
            context.getString(R.string.in_come_pay_room) -> 9
            context.getString(R.string.in_come_call) -> 10
            else -> 0
        }
    }

    companion object {
        fun showDialog(context: Context, typeId: Int, listener: OnActionListener) {
            val dialog = SetTypeDialog(context)
            dialog.setTypeList()
            // typeId and the list are both in place before show, because onCreate reads them when
            // the popup is built.
            dialog.typeId = typeId
            dialog.listener = listener

            XPopup.Builder(context)
                .asCustom(dialog)
                .show()

        }
    }

    lateinit var listener: OnActionListener

    interface OnActionListener {
        fun onCheck(typeId: Int)

    }

}
