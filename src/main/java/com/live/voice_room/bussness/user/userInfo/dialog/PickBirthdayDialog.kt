/*
 * Bottom sheet with a date wheel for picking a birthday, which works out the age and zodiac sign
 * as the date changes. showDialog must set oldValue and listener before the sheet is shown,
 * because onCreate reads oldValue to place the wheel and Confirm calls the listener. Every wheel
 * change, and the starting date at the end of onCreate, runs calAgeAndConstellation so that age,
 * zodiac and birthDay stay in step. Confirm sends these values only when Utils.compare accepts the
 * date against today.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.util.DataPickView
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.user_dialog_pick_birthday.view.*
import java.util.Calendar
import java.util.Date

/**
 *描述　：选择星座和年龄dialog
 */
class PickBirthdayDialog(
    context: Context,
) : BottomPopupView(context){

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_pick_birthday
    }

    private lateinit var oldValue: String
    private var age :String = "20"
    private var birthDay:String? = null
    private var zodiac:String? = null

    interface OnActionListener{
        fun getInfo(age:String,zodiac:String?,birthDay:String)
    }

    lateinit var listener:OnActionListener

    companion object{
        /**
         * @param oldValue birthday
         */
        @JvmStatic
        fun showDialog(context: Context,oldValue:String,listener: OnActionListener){
            val dialog = PickBirthdayDialog(context)
            dialog.oldValue = oldValue
            dialog.listener = listener
            XPopup.Builder(context)
                .asCustom(dialog)
                .show()
        }
    }
    override fun onCreate() {
        super.onCreate()
        datePickView.setCheckTime(oldValue)
        datePickView.setOnDateChangeListener(object :DataPickView.OnDateChangeListener{
            override fun onDateChange(date: Date) {
                calAgeAndConstellation(date)
            }
        })
        cancelTv.setOnClickListener {
            dismiss()
        }
        commitTv.setOnClickListener {
            // When no date string was computed, oldValue goes back with whatever age and zodiac
            // currently hold.
            if (birthDay !=null && birthDay!!.isNotEmpty()){
                //选择的生日为今天以前才有效
                if (Utils.compare(birthDay,Utils.getTodayStr())){
                    listener.getInfo(age,zodiac,birthDay!!)
                    dismiss()
                }else{
                    // A rejected date keeps the sheet open and shows a centered message.
                    ToastUtil.showMsgCenter(R.string.birthday_time_invalid)
                }
            }else{
                listener.getInfo(age,zodiac,oldValue)
                dismiss()
            }

        }
        // Seeds the fields from the wheel's starting date, so Confirm without scrolling still
        // sends a computed age and zodiac.
        calAgeAndConstellation(datePickView.getDate())
    }

    /**
     * 计算星座和年龄
     */
    private fun calAgeAndConstellation(date: Date) {
        // Calendar.MONTH is zero-based, so the month passed to constellation below is shifted by
        // one; for example, March reads as 2 and is passed as 3.
        val c = Calendar.getInstance()
        c.time = date
        birthDay = DateUtil.getYMD(date.time, true)//得到生日
        //计算星座
        val constellation = com.live.voice_room.util.DateUtil.constellation(c[Calendar.MONTH] + 1, c[Calendar.DATE])
        //计算年龄
        age = com.live.voice_room.util.DateUtil.canAge(date).toString()
        zodiac = constellation
    }
}
