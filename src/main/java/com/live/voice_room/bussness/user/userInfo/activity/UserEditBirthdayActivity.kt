/*
 * Edits the birthday. The current value arrives as a yyyy-MM-dd intent extra and is parsed to fill
 * the age and constellation rows. PickBirthdayDialog opens 400 ms after setup and again on each
 * tap of the age row. Its callback rewrites both rows and stores the picked birthday in oldValue,
 * and finish posts that value with type 5 whether or not it changed.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.RTLUtils
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.dialog.PickBirthdayDialog
import com.live.voice_room.event.UserEditBus
import com.live.voice_room.util.DateUtil
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 生日编辑
 */
class UserEditBirthdayActivity : HActivity<HMvpPresenter<*>>() {


    companion object {
        @JvmStatic
        fun start(context: Context, value: String) {
            context.startActivity(Intent(context, UserEditBirthdayActivity::class.java).putExtra("value", value))
        }
    }

    /**
     * Birthday string the screen reports; it starts as the passed value, or empty when none was
     * passed, and each dialog pick replaces it.
     */
    private lateinit var oldValue: String

    override fun setLayoutId(): Int = R.layout.user_activity_edit_birthday

    override fun initView() {
        oldValue = intent.getStringExtra("value") ?: ""
        // Only a non-empty value is parsed, so with no birthday the rows keep the layout's text
        // until a date is picked.
        if (oldValue.isNotEmpty()){
            val simpleDateFormat: SimpleDateFormat = RTLUtils.getSimpleDateFormat("yyyy-MM-dd")
            val date = simpleDateFormat.parse(oldValue)
            calAgeAndConstellation(date)
        }

        findViewById<BarView>(R.id.ageBar).setClickNotDoubleListener {
            showDialog()
        }
        delayTime(400L) {
            showDialog()
        }
    }


    private fun showDialog() {
        PickBirthdayDialog.showDialog(this, oldValue, object : PickBirthdayDialog.OnActionListener {
            override fun getInfo(age: String, zodiac: String?, birthDay: String) {
                // The singular year string is used only for age "1" and the other form for every
                // other value, matching calAgeAndConstellation.
                findViewById<BarView>(R.id.ageBar).setRightText(
                    age + if (age.toInt() == 1) getString(R.string.year_old) else getString(
                        R.string.year_old2
                    )
                )
                findViewById<BarView>(R.id.constellationBar).setRightText(zodiac)
                oldValue = birthDay
            }
        })
    }


    private fun calAgeAndConstellation(date: Date){
        val calendar = Calendar.getInstance()
        calendar.setTime(date)
        val age = DateUtil.canAge(date)
        findViewById<BarView>(R.id.ageBar).setRightText(
            age.toString() + if (age == 1) getString(R.string.year_old) else getString(
                R.string.year_old2
            )
        )
        // Calendar.MONTH is zero-based, so one is added: a birthday of 1990-03-21 is passed as
        // month 3, day 21.
        findViewById<BarView>(R.id.constellationBar).setRightText(
            DateUtil.constellation(
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH]
            )
        )
    }

    override fun finish() {
        EventBus.getDefault().post(UserEditBus(5, oldValue))
        super.finish()
    }


}
