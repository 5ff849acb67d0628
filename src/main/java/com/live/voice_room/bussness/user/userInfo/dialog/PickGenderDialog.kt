/*
 * Bottom sheet with a non-cyclic wheel for choosing a gender, mapping between gender ids and their
 * display strings through Constant.ConstantMap.genderMap. showDialog fills genderList and sets
 * genderId and listener before the sheet is shown, because onCreate builds the wheel adapter from
 * that list and selects the row for genderId. Confirm closes the sheet, then reports the id whose
 * string matches the selected row.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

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
 *描述　：选择性别dialog
 */
class PickGenderDialog (context: Context):BottomPopupView(context) {

    interface OnActionListener{
        fun onCheck(genderId:Int)
    }

    private var genderId:Int = 0

    // Holds one display string per genderMap entry, in the map's iteration order; a wheel row
    // index is an index into this list.
    private val genderList = mutableListOf<String>()

    lateinit var listener:OnActionListener

    companion object{
        @JvmStatic
        fun showDialog(context: Context,genderId:Int,listener: OnActionListener){
            val dialog = PickGenderDialog(context)
            dialog.setGenderList()
            dialog.genderId = genderId
            dialog.listener = listener
            XPopup.Builder(context).asCustom(dialog).show()
        }
    }


    override fun onCreate() {
        super.onCreate()

        cancelTv.setOnClickListener { dismiss() }

        commitTv.setOnClickListener {
            dismiss()
            listener.onCheck(getCheckGenderId())
        }

        genderView.adapter = ArrayWheelAdapter(genderList)
        genderView.setCyclic(false)
        genderView.currentItem = getDefaultPosition(genderId)
        genderView.setLineSpacingMultiplier(1.4f)
        genderView.setDividerColor(ContextCompat.getColor(context,R.color.color_text_white_trans_8))
        genderView.setTextColorCenter(ContextCompat.getColor(context,R.color.color_text_white))
        genderView.setTextColorOut(ContextCompat.getColor(context,R.color.color_text_white_trans_60))
        genderView.setGravity(Gravity.CENTER)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_pick_gender
    }


    private fun setGenderList(){
        Constant.ConstantMap.genderMap.forEach {
            genderList.add(context.getString(it.value))
        }
    }

    // Finds the entry for genderId, then looks up the row of its string; an id absent from the map
    // selects row 0.
    private fun getDefaultPosition(genderId:Int):Int{
        Constant.ConstantMap.genderMap.forEach {
            if(it.key == genderId){
                return genderList.indexOf(context.getString(it.value))
            }
        }
        return 0
    }

    // Maps back by comparing strings, so the first entry whose string matches the selected row
    // wins, and -1 is returned if none matches.
    private fun getCheckGenderId():Int{
        Constant.ConstantMap.genderMap.forEach {
            if(context.getString(it.value) == genderList[genderView.currentItem]){
                return it.key
            }
        }
        return -1
    }

}
