/*
 * Lets the user pick a day range or a single month and an income category, then posts the choice
 * as a DateFilterBean on the default EventBus and closes. Taps on the tabs and pickers set the
 * shared type field, and the date dialog reports back through onDateSelected, which uses type to
 * decide whether the date fills startTime, endTime or monthTime. The title bar's right button
 * calls rightOnClick, which turns those fields and setType into the filter. The date dialog can
 * only be opened by the pickers, and isClick stops a second dialog from opening while one is
 * showing.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.BarView
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.user.anchorCenter.data.bean.DateFilterBean
import com.live.voice_room.bussness.user.anchorCenter.dialog.SetTypeDialog
import com.live.voice_room.common.data.DateBean
import com.live.voice_room.common.widget.mypicker.DatePickerDialog
import com.live.voice_room.util.DateUtil
import com.live.voice_room.util.Utils
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

/**
 * Launched through start, which puts the DetailsType extra that initView reads.
 */
class RecordFilterActivity : HActivity<HMvpPresenter<*>>(), TitleBar.OnClickRightListener, View.OnClickListener, DatePickerDialog.OnDateSelectedListener {
    /**
     * Which record list the filter is for; the exchange type hides the income-category row.
     */
    private var detailsType = 0
    private var dateDialog: Dialog? = null
    private var startTime: DateBean? = null
    private var endTime: DateBean? = null
    private var monthTime: DateBean? = null
    /**
     * Picker target and mode: 1 is the start day (and the day tab), 2 is the end day, 3 is the
     * month (tab or picker).
     */
    private var type = 1
    /**
     * True from when the date dialog is shown until it is dismissed; showDateDialog returns early
     * while it is set.
     */
    private var isClick = false
    private lateinit var currDateFilterBean: DateFilterBean
    /**
     * Income category id from SetTypeDialog, 0 to 10. It starts at 0, the id that shows the
     * in_come_all label, and is sent as a string in every filter.
     */
    private var setType = 0
    override fun setLayoutId(): Int {
        return R.layout.user_activity_center_record_filter
    }

    override fun initView() {
        // With no extra the screen acts as the income filter.
        detailsType = intent.getIntExtra("DetailsType", CenterRecordActivity.DETAILS_TYPE_INCOME)
        currDateFilterBean = DateFilterBean()
        titleBar.setOnClickRightListener(this)
        if (detailsType == CenterRecordActivity.DETAILS_TYPE_EXCHANGE) {
            findViewById<View>(R.id.bv_type).visibility = View.GONE
        }
        //初始化时间选择
        findViewById<View>(R.id.tv_select_by_day).setOnClickListener(this)
        findViewById<View>(R.id.tv_select_by_month).setOnClickListener(this)
        findViewById<View>(R.id.bv_start_time).setOnClickListener(this)
        findViewById<View>(R.id.bv_end_time).setOnClickListener(this)
        findViewById<View>(R.id.bv_month_time).setOnClickListener(this)
        findViewById<View>(R.id.bv_type).setOnClickListener(this)
    }

    /**
     * Switching between day and month mode toggles visibility and sets type to match the tab.
     * Start, end and month values picked earlier are kept.
     */
    override fun onClick(v: View?) {
        // Views are matched by identity against freshly looked-up views, so each branch matches
        // only the view with that id.
        if (v === findViewById<View>(R.id.tv_select_by_day)) {
            findViewById<TextView>(R.id.tv_select_by_day)
                .setBackgroundResource(R.drawable.shape_record_sel_bg)
            findViewById<TextView>(R.id.tv_select_by_day)
                .setTextColor(ContextCompat.getColor(this, R.color.color_main_bg_1))
            findViewById<TextView>(R.id.tv_select_by_month).background = null
            findViewById<TextView>(R.id.tv_select_by_month)
                .setTextColor(ContextCompat.getColor(this, R.color.color_main_1))
            findViewById<View>(R.id.bv_start_time).visibility = View.VISIBLE
            findViewById<View>(R.id.bv_end_time).visibility = View.VISIBLE
            findViewById<View>(R.id.bv_month_time).visibility = View.GONE
            // Only the tab look and the type change here; the filter reads the picked dates later,
            // in rightOnClick.
            type = 1
        } else if (v === findViewById<View>(R.id.tv_select_by_month)) {
            findViewById<TextView>(R.id.tv_select_by_month)
                .setBackgroundResource(R.drawable.shape_record_sel_bg)
            findViewById<TextView>(R.id.tv_select_by_month)
                .setTextColor(ContextCompat.getColor(this, R.color.color_main_bg_1))
            findViewById<TextView>(R.id.tv_select_by_day).background = null
            findViewById<TextView>(R.id.tv_select_by_day)
                .setTextColor(ContextCompat.getColor(this, R.color.color_main_1))
            findViewById<View>(R.id.bv_start_time).visibility = View.GONE
            findViewById<View>(R.id.bv_end_time).visibility = View.GONE
            findViewById<View>(R.id.bv_month_time).visibility = View.VISIBLE
            type = 3
        } else if (v === findViewById<View>(R.id.bv_start_time)) {
            type = 1
            // The picker opens on today's date, built as a "yyyy-MM-dd" string and split into
            // numbers.
            val day = Utils.transferLongToDate("yyyy-MM-dd", System.currentTimeMillis())
            showDateDialog(DateUtil.getDateForString(day))
        } else if (v === findViewById<View>(R.id.bv_end_time)) {
            type = 2
            val day = Utils.transferLongToDate("yyyy-MM-dd", System.currentTimeMillis())
            showDateDialog(DateUtil.getDateForString(day))
        } else if (v === findViewById<View>(R.id.bv_month_time)) {
            type = 3
            // The month picker opens on day 1 of the current month, from the "yyyy-MM" string plus
            // "-1".
            showDateDialog(
                DateUtil.getDateForString(
                    Utils.transferLongToDate(
                        "yyyy-MM",
                        System.currentTimeMillis()
                    ) + "-1"
                )
            )
        } else if (v == findViewById<View>(R.id.bv_type)) {
            // The callback saves the chosen id and shows its label on the row. An id outside 0 to
            // 10 is still saved, but the label is left unchanged.
            SetTypeDialog.showDialog(this, 0, object : SetTypeDialog.OnActionListener {
                override fun onCheck(typeId: Int) {
                    setType = typeId
                    when (typeId) {
                        0 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_all)
                        }
                        1 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_gift)
                        }
                        2 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_guard)
                        }
                        3 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_radio)
                        }
                        4 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.noble)
                        }
                        5 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.square_income)
                        }
                        6 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.pay_income)
                        }
                        7 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.reply_income)
                        }
                        8 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_lucky)
                        }
                        9 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_pay_room)
                        }
                        10 -> {
                            findViewById<BarView>(R.id.bv_type).rightText =
                                getString(R.string.in_come_call)
                        }

                    }
                }

            })
        }
    }

    override fun rightOnClick(v: View, position: Int) {
        val filterBean: DateFilterBean
        // The month range wins only while type is 3, set by the month tab or month picker. The
        // day tab or a start or end picker sets type back to 1 or 2, so the day range is used even
        // if a month was picked.
        if (type == 3 && monthTime != null) {
            //月份
            filterBean = DateFilterBean()
            // Month filter: the start is the picked month as given by the dialog, and the end is
            // the last day of that month.
            filterBean.filterType = DateFilterBean.FILTER_MONTH //按月
            filterBean.startDate = monthTime
            val ca = Calendar.getInstance()
            // This calls Calendar.set(year, month, date). The month string is 1-based, so one is
            // subtracted for Calendar's 0-based month. The day is set to 1 first, so the maximum
            // is read for the intended month.
            ca[filterBean.startDate!!.year.toInt(), filterBean.startDate!!.month.toInt() - 1] = 1
            // For example, a picked month of "2" becomes Calendar month 1, and the end day is 28,
            // or 29 in a leap year.
            ca[Calendar.DAY_OF_MONTH] = ca.getActualMaximum(Calendar.DAY_OF_MONTH)
            val cYear = ca[Calendar.YEAR].toString()
            // Adds one back so the end month is 1-based like the start. These strings are not
            // zero-padded.
            val cMonth = (ca[Calendar.MONTH] + 1).toString()
            val cDay = ca[Calendar.DAY_OF_MONTH].toString()
            filterBean.endDate = DateBean(cYear, cMonth, cDay)
            filterBean.incomeType = setType.toString()
        } else if (startTime != null && endTime != null) {
            //日期
            filterBean = DateFilterBean()
            //不是同一天
            val flag =
                !(!TextUtils.isEmpty(startTime!!.year) && !TextUtils.isEmpty(startTime!!.month) && !TextUtils.isEmpty(
                    startTime!!.day
                ) && startTime!!.year == endTime!!.year && startTime!!.month == endTime!!.month && startTime!!.day == endTime!!.day) //按天
            // Picks between two filter types: 1 when the days differ (or a start part is empty), 0
            // when start and end are the same non-empty day.
            filterBean.filterType = if (flag) 1 else 0
            filterBean.startDate = startTime
            filterBean.endDate = endTime
            filterBean.incomeType = setType.toString()
        } else {
            // With no month in month mode and no full day range, the filter carries only the
            // income category.
            filterBean = DateFilterBean()
            filterBean.filterType =  DateFilterBean.FILTER_NULL
            filterBean.incomeType = setType.toString()
        }
        // A day filter whose start is later than its end is refused: a toast is shown and the
        // screen stays open without posting.
        if (filterBean.filterType == DateFilterBean.FILTER_DAY && startTime!!.getTimestamp() > endTime!!.getTimestamp()) {
            ToastUtil.showMsgCenter(R.string.date_invalid)
            return
        }
        // Whoever listens for DateFilterBean on the default bus gets the filter. The activity then
        // finishes, so each confirm posts at most once.
        EventBus.getDefault().post(filterBean)
        finish()
    }

    override fun onDateSelected(dates: DateBean) {
        var year = dates.year
        var month = dates.month
        var day = dates.day
        // The padding is for display only; the stored DateBean keeps the unpadded strings. For
        // example, month "3" and day "7" show as 03 and 07.
        if (month.length == 1) {
            month = "0" + month
        }
        if (day.length == 1) {
            day = "0" + day
        }
        // The target comes from type as last set by onClick. Picking with type 1 always fills the
        // start date.
        when (type) {
            1 -> {
                startTime = dates
                findViewById<BarView>(R.id.bv_start_time).setRightText(
                    if (RTLUtils.isRTL()) day + "-" + month + "-" + year else year + "-" + month + "-" + day
                )
            }
            2 -> {
                endTime = dates
                findViewById<BarView>(R.id.bv_end_time).setRightText(
                    if (RTLUtils.isRTL()) day + "-" + month + "-" + year else year + "-" + month + "-" + day
                )
            }
            3 -> {
                monthTime = dates
                findViewById<BarView>(R.id.bv_month_time).setRightText(
                    if (RTLUtils.isRTL()) month + "-" + year else year + "-" + month
                )
            }
        }
    }

    /**
     * Cancelling keeps whatever dates were already picked.
     */
    override fun onCancel() {}

    /**
     * 选择日期
     */
    private fun showDateDialog(date: List<Int>) {
        // Stops a second dialog from being created if a picker is tapped again while one is open.
        if (isClick) return
        val builder = DatePickerDialog.Builder(this)
        // The date list is read in the order year, month, day, and each part is passed minus one
        // as the starting selection. The maximums are taken from DateUtil's current year and
        // today's date, so later dates are capped.
        builder.setSelectYear(date[0] - 1)
            .setSelectMonth(date[1] - 1)
            .setSelectDay(date[2] - 1).setMaxYear(DateUtil.year)
            .setMaxMonth(DateUtil.getDateForString(DateUtil.today)[1])
            .setMaxDay(DateUtil.getDateForString(DateUtil.today)[2])
            .setOnDateSelectedListener(this)
        // In month mode the day column is hidden, so the result only gives a meaningful year and
        // month.
        if (type == 3) { //选择月份，隐藏天
            builder.setHideDay()
        }
        dateDialog = builder.create()
        // The show and dismiss listeners set and clear isClick, so the guard lasts exactly as long
        // as the dialog is visible.
        dateDialog!!.setOnShowListener { dialog: DialogInterface? -> isClick = true }
        dateDialog!!.setOnDismissListener { dialog: DialogInterface? -> isClick = false }
        dateDialog!!.show()
    }

    companion object {
        /**
         * Sends detailsType under the same "DetailsType" key that initView reads.
         */
        fun start(context: Context, detailsType: Int) {
            val intent = Intent(context, RecordFilterActivity::class.java)
            intent.putExtra("DetailsType", detailsType)
            context.startActivity(intent)
        }
    }
}
