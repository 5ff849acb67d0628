/*
 * Presents a bottom sheet with a date wheel and returns the picked Date through a callback.
 * showDialog stores the preselected string, the dateType and the callback before the fragment is
 * shown. onViewCreated then builds the wheel for that type, applies the preselection, and wires
 * the cancel and save buttons. Type 1 shows year, month and day; type 2 shows year and month only.
 * Save turns the wheel's text back into a Date with WheelTime.dateFormat and hands it to onResult
 * before dismissing.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.view.WheelTime
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import java.util.Calendar
import java.util.Date

class PickDateSelectDialog : BaseDialogFragment() {

    private lateinit var wheelTime: WheelTime
    private var isCyclic: Boolean = false

    private var onResult: (data: Date) -> Unit = {}
    /**
     * Number of rows the wheel shows at once, passed to setItemsVisible in initWheelTime.
     */
    private var mItemsVisibleCount: Int = 3

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_pick_date_select
    }

    override fun setDialogLayout() {
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(315f))
    }

    /**
     * Expected as numbers joined by "-", year first, such as "2020-05" or "2020-05-10". A string
     * with no "-" keeps the default selection.
     */
    private var mSelDate = ""
    private var dateType = 1 //1是具体日期 2是日期,只有年月
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising

        initWheelTime()
        // This must come after initWheelTime, because setCheckTime writes to the lateinit
        // wheelTime that initWheelTime assigns. The preselected string then replaces the default
        // position.
        setCheckTime(mSelDate)

        requireView().findViewById<View>(R.id.tv_cancel).setClickNotDoubleListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<View>(R.id.tv_save).setClickNotDoubleListener {
            // wheelTime.time is the wheel's current selection as text, parsed with the same
            // library format that produced it.
            val date: Date = WheelTime.dateFormat.parse(wheelTime.time)
            onResult(date)
            dismissAllowingStateLoss()
        }
    }

    private fun setCheckTime(date: String) {
        // Each part must be a plain integer or toInt throws. For example, "2020-05" splits into
        // two parts and leads to setCheckTime(2020, 5, 0).
        if (date.contains("-")) {
            val datas = date.split("-")
            if (datas.size >= 3) { //有具体日期
                setCheckTime(datas[0].toInt(), datas[1].toInt(), datas[2].toInt())
            } else if (datas.size >= 2) { //有年月
                setCheckTime(datas[0].toInt(), datas[1].toInt(), 0)
            } else if (datas.isNotEmpty()) { //只有年
                setCheckTime(datas[0].toInt(), 1, 0)
            }
        }
    }

    /**
     * 设置控件
     */
    private fun setCheckTime(year: Int, month: Int, day: Int) {
        // The month arrives 1-based from the string and is shifted to the 0-based Calendar month
        // the wheel uses, so "2020-05-10" becomes setPicker(2020, 4, 10).
        wheelTime.setPicker(year, month - 1, day)
    }

    private fun initWheelTime() {
        when (dateType) {
            1 -> {
                wheelTime = WheelTime(
                    view?.findViewById<View>(R.id.timepicker),
                    booleanArrayOf(true, true, true, false, false, false),
                    17, 20
                )
                //默认设置少两年
                val startDate = Calendar.getInstance()
                // Calendar.set(year, month, date) through Kotlin's index operator makes the
                // earliest selectable day January 1, 1979.
                startDate[1979, 0] = 1
                val endDate = Calendar.getInstance()
                endDate.time = Date()
                // The range ends on December 31 of the current year.
                endDate[endDate[Calendar.YEAR], Calendar.DECEMBER] = 31

                //设置起始时间
                wheelTime.setRangDate(startDate, endDate)

                // The default selection is December 31 of the year two before the current one; a
                // current year Y opens at Y-2.
                wheelTime.setPicker(
                    endDate[Calendar.YEAR] - 2,
                    Calendar.DECEMBER,
                    31,
                    0,
                    0,
                    0
                )
            }

            2 -> {
                wheelTime = WheelTime(
                    view?.findViewById<View>(R.id.timepicker),
                    booleanArrayOf(true, true, false, false, false, false),
                    17, 20
                )
                //默认设置少两年
                val startDate = Calendar.getInstance()
                // Day 0 of January rolls back under Calendar's default lenient mode, so this range
                // starts on December 31, 1978.
                startDate.set(1979, 0, 0);

                val endDate = Calendar.getInstance()
                endDate.time = Date()
                // Month DECEMBER + 1 with day 0 also rolls back under leniency, so the end is
                // December 31 of the current year.
                endDate[endDate[Calendar.YEAR], Calendar.DECEMBER + 1] = 0

                //设置起始时间
                wheelTime.setRangDate(startDate, endDate)

                wheelTime.setPicker(
                    endDate[Calendar.YEAR] - 2,
                    Calendar.DECEMBER + 1,
                    0,
                    0,
                    0,
                    0
                )
            }
        }

        // wheelTime is only assigned in the two branches above, so dateType must be 1 or 2 before
        // this styling runs.
        wheelTime.setLineSpacingMultiplier(2.4f)
        // Fully transparent, so the wheel's divider lines do not show.
        wheelTime.setDividerColor(Color.parseColor("#00000000"))
        wheelTime.setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.common_tv_main1_color))
        wheelTime.setTextColorOut(ContextCompat.getColor(requireContext(), R.color.common_tv_main2_color))
        wheelTime.setCyclic(isCyclic)
        wheelTime.setItemsVisible(mItemsVisibleCount)
        wheelTime.setLabels(
            getString(R.string.timepicker_year),
            getString(R.string.timepicker_month),
            getString(R.string.timepicker_day),
            "",
            "",
            ""
        )
        wheelTime.isCenterLabel(false)
    }

    companion object {
        fun showDialog(
            context: Context?,
            selDate: String,
            dateType: Int = 1,
            onResult: (data: Date) -> Unit
        ) {
            // With no context the dialog is never shown and onResult is never called.
            if (context == null)
                return

            PickDateSelectDialog()
                .apply {
                    this.onResult = onResult
                    this.mSelDate = selDate
                    this.dateType = dateType
                }.show(context, PickDateSelectDialog::class.java.simpleName)

        }
    }
}
