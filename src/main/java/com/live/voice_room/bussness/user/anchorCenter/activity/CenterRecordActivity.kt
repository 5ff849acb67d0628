/*
 * Shows a paged list of either income records or diamond exchange records, chosen by an Intent
 * extra, with year-month header rows between entries and a total above the list. initView picks
 * the record type and its starting date range, then getData sends the matching paged request. Each
 * success writes rows into the shared recordList, and RecordAdapter renders that list plus one
 * footer row. The paging fields (page, totalPage) and the date range fields are shared by the
 * scroll listener, both request methods and the filter handler. A DateFilterBean posted on
 * EventBus resets paging and reloads, so the activity stays registered from initView until
 * onDestroy.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.DateFilterBean
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ExchangeDetailsBean
import com.live.voice_room.bussness.user.anchorCenter.data.bean.IncomeDetail
import com.live.voice_room.bussness.user.anchorCenter.data.bean.TimeDate
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.util.Utils
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import kotlinx.android.synthetic.main.user_activity_center_record_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//收益明细 : 兑换明细
class CenterRecordActivity : HActivity<HMvpPresenter<*>>() {

    companion object {

        /**
         * start Activity
         */
        fun start(context: Context, detailsType: Int) {
            // The extra key must match the one read in initView. Any value other than
            // DETAILS_TYPE_EXCHANGE takes the income branches, because the code only ever compares
            // against DETAILS_TYPE_EXCHANGE.
            val intent = Intent(context, CenterRecordActivity::class.java)
            intent.putExtra("DetailsType", detailsType)
            context.startActivity(intent)
        }

        const val DETAILS_TYPE_INCOME: Int = 0
        const val DETAILS_TYPE_EXCHANGE: Int = 1
    }

    /**
     * Read once in initView. It decides the title, the default date range, which request is sent
     * and the label of the total.
     */
    private var detailsType: Int = 0
    /**
     * Last filter type taken from DateFilterBean. setupExchangeRecord adds month headers only when
     * this equals FILTER_DAY. The filter-clearing branch resets it to 0.
     */
    var filterType = 0
    override fun setLayoutId() = R.layout.user_activity_center_record_detail
    var recordAdapter: RecordAdapter? = null
    /**
     * Rows in display order, mixing TimeDate headers with IncomeDetail.Info or
     * ExchangeDetailsBean.Result entries. The adapter picks the row type from the runtime class of
     * each element.
     */
    var recordList = ArrayList<Any>()
    /**
     * The next page to request, starting at 1. Each request post-increments it, so while a request
     * is running it is one past the page that was asked for.
     */
    var page = 1
    var size = 10
    /**
     * Starts at Int.MAX_VALUE so the page > totalPage guard lets the first request through, and
     * each success replaces it with the server's value. Example: with totalPage 3, requesting page
     * 3 leaves page at 4, so later calls return early and the footer shows no_more.
     */
    var totalPage = Int.MAX_VALUE
    /**
     * Date range sent as yyyy-MM-dd text. Empty strings send no range.
     */
    var startTime = ""
    var endTime = ""
    /**
     * Income type taken from the filter and sent only with income requests.
     */
    var setType = "0"

    override fun initView() {

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // The swipe-back edge is one eighth of the screen width, for example 135px on a
        // 1080px-wide screen.
        swipeBackLayout?.edgeSize = ViewUtil.getScreenWidth() / 8

        detailsType = intent.getIntExtra("DetailsType", DETAILS_TYPE_INCOME)
        recyclerView.adapter = RecordAdapter().also { recordAdapter = it }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Each time scrolling stops, the next page is requested. The page > totalPage
                // guard in both request methods turns these calls into no-ops once the last page
                // has been requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getData(startTime, endTime, setType)
                }
            }

        })
        iv_date.setOnClickListener {
            RecordFilterActivity.start(this, detailsType)
        }

        if (detailsType == DETAILS_TYPE_EXCHANGE) {
            titleBar.setTitle(getString(R.string.exchange_record))
            // getDayTime also sets startTime and endTime to today, so exchange records start out
            // limited to the current day.
            tv_time.text = getDayTime()
        } else {
            val simpleDateFormat = RTLUtils.getSimpleDateFormat("yyyy-MM-dd")
            val c = Calendar.getInstance()
            // Income defaults to the current calendar month, running from getActualMinimum to
            // getActualMaximum of DAY_OF_MONTH, for example day 1 to day 30 in a 30-day month.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH))
            startTime = simpleDateFormat.format(c.getTime())
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
            endTime = simpleDateFormat.format(c.getTime())
            // c still holds the month's last day, which is in the same month, so the label shows
            // the current year-month.
            tv_time.text = CommonDateFormatUtil.getFormatYM(c.time.time)
        }

        getData(startTime, endTime, setType)

    }


    private fun getData(startTime: String, endTime: String, type: String) {

        if (detailsType == DETAILS_TYPE_EXCHANGE) {
            getDiamondExchangeList(startTime, endTime)
        } else {
            // A non-empty end date gets 23:59:59 appended so the request covers that whole day,
            // for example "yyyy-MM-dd 23:59:59". An empty end date is passed on unchanged, so it
            // still means no range.
            getIncomeData(startTime, if (TextUtils.isEmpty(endTime)) endTime else "$endTime 23:59:59", type)
        }

    }

    private fun getIncomeData(startTime: String, endTime: String, type: String) {

        // Stops here once the last known page has already been requested.
        if (page > totalPage) {
            return
        }

        // page is post-incremented, so the request uses the current page and page already holds
        // the next one. requestPage keeps the page this request asked for, which onSuccess checks.
        val requestPage = page++
        CenterApi.getInstance().income_list(startTime, endTime, requestPage, size, type)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<IncomeDetail>() {
                override fun onSuccess(incomeDetail: IncomeDetail) {

                    // requestPage == 1 means this response is page 1, so it replaces the list
                    // instead of appending to it.
                    if (requestPage == 1) {
                        recordList.clear()
                        totalPage = Int.MAX_VALUE
                    }

                    if (incomeDetail.result != null) {
                        // setupIncomeRecord writes headers and entries straight into recordList;
                        // this addAll only adds what it returns.
                        recordList.addAll(setupIncomeRecord(incomeDetail))
                    }
                    recordAdapter?.notifyDataSetChanged()

                    totalPage = incomeDetail.totalPage

                    // The label and total are refreshed on every page. Only income shows the
                    // currency symbol.
                    tv_total_text.text = getString(R.string.income)
                    tv_symbol.visibility = View.VISIBLE
                    tv_total_income.text = Utils.getFormatNumber1(incomeDetail.properties.incomeExcDiamondTotal, ",##0")

                }

                override fun onError(e: HttpErrorException) {
                    // An empty-list state is handled like an empty result: the rows are cleared,
                    // paging goes back to page 1 and the total shows 0. Other error codes leave
                    // the list as it is.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        recordList.clear()
                        page = 1
                        totalPage = Int.MAX_VALUE
                        recordAdapter?.notifyDataSetChanged()
                        tv_total_text.text = getString(R.string.income)
                        tv_symbol.visibility = View.VISIBLE
                        tv_total_income.text = "0"
                    }
                }
            })

    }

    private fun getDiamondExchangeList(startTime: String, endTime: String) {
        if (page > totalPage) {
            return
        }
        // Same post-increment paging as getIncomeData.
        val requestPage = page++
        CenterApi.getInstance().getDiamondExchangeList(startTime, endTime, requestPage, size)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<ExchangeDetailsBean>() {
                override fun onSuccess(exchangeDetails: ExchangeDetailsBean) {
                    // As in the income case, requestPage == 1 means the first page arrived. The
                    // divider is shown again before any range filter hides it.
                    if (requestPage == 1) {
                        view_line.visibility = View.VISIBLE
                        recordList.clear()
                        totalPage = Int.MAX_VALUE
                    }
                    exchangeDetails.result?.let { setupExchangeRecord(it) }
                    recordAdapter?.notifyDataSetChanged()

                    totalPage = exchangeDetails.totalPage
                    // The totals change only when properties is present. Otherwise the previous
                    // totals stay on screen.
                    exchangeDetails.properties?.let {
                        tv_total_text.text = getString(R.string.center_exchange_diamond)
                        tv_symbol.visibility = View.GONE
                        tv_total_income.text = Utils.getFormatNumber1(it.sumExchangeDiamond, ",##0")
                    }
                }

                override fun onError(e: HttpErrorException) {
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        view_line.visibility = View.VISIBLE
                        recordList.clear()
                        page = 1
                        totalPage = Int.MAX_VALUE
                        recordAdapter?.notifyDataSetChanged()
                        tv_total_text.text = getString(R.string.center_exchange_diamond)
                        tv_symbol.visibility = View.GONE
                        tv_total_income.text = "0"
                    }
                }
            })
    }

    /**
     * For each entry, scans all of recordList for a TimeDate with the same year-month string and
     * adds one before the entry only if none exists. This gives each month a single header, even
     * across pages, at the cost of one full scan per entry. Entries keep the server's order, so a
     * header appears where its month first shows up.
     */
    fun setupIncomeRecord(incomeDetail: IncomeDetail): List<Any> {
        val resultList: MutableList<Any> = LinkedList()
        for (info in incomeDetail.result) {
            val date = CommonDateFormatUtil.getFormatYM(info.createTime)
            var isCreateDate = false
            for (`object` in recordList) {
                if (`object` is TimeDate) {
                    if (`object`.date == date) {
                        isCreateDate = true
                        break
                    }
                }
            }
            if (!isCreateDate) {
                val timeDate = TimeDate()
                timeDate.date = date
                recordList.add(timeDate)
            }
            recordList.add(info)
        }
        return resultList
    }

    /**
     * Uses the same header scan as setupIncomeRecord, but adds headers only under the FILTER_DAY
     * filter type. Under any other filter type the entries are appended with no headers.
     */
    fun setupExchangeRecord(list: List<ExchangeDetailsBean.Result>) {
        for (info in list) {
            val date = CommonDateFormatUtil.getFormatYM(info.exchangeTime)
            var isCreateDate = false
            for (`object` in recordList) {
                if (`object` is TimeDate) {
                    if (`object`.date == date) {
                        isCreateDate = true
                        break
                    }
                }
            }
            if (!isCreateDate && filterType == DateFilterBean.FILTER_DAY) {
                val timeDate = TimeDate()
                timeDate.date = date
                recordList.add(timeDate)

                //筛选过后不显示收益与兑换时的分割线
                view_line.visibility = View.GONE
            }
            recordList.add(info)
        }
    }

    /**
     * 过滤筛选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dateFilterBean: DateFilterBean) {
        // Resetting paging here makes the next response carry requestPage 1, so it replaces the
        // list instead of adding to it.
        page = 1
        totalPage = Int.MAX_VALUE
        setType = dateFilterBean.incomeType
        filterType = dateFilterBean.filterType
        // Every filter other than FILTER_NULL must carry both dates, because the !! throws on
        // null.
        if (dateFilterBean.filterType != DateFilterBean.FILTER_NULL) {
            startTime = dateFilterBean.startDate!!.ymd
            endTime = dateFilterBean.endDate!!.ymd
        }
        // Filter type 0 shows the start day, 1 shows a start and end day range, and 2 shows the
        // start year-month. Any other value is handled as clearing the filter.
        when (dateFilterBean.filterType) {
            0 -> tv_time.text = CommonDateFormatUtil.getFormatYMD(dateFilterBean.startDate!!.getTimestamp())
            1 -> tv_time.text = CommonDateFormatUtil.getFormatYMD(dateFilterBean.startDate!!.getTimestamp()) + " - " + CommonDateFormatUtil.getFormatYMD(dateFilterBean.endDate!!.getTimestamp())
            2 -> tv_time.text = CommonDateFormatUtil.getFormatYM(dateFilterBean.startDate!!.getTimestamp())
            else -> {
                // Clearing the filter sends exchange back to today's range through getDayTime.
                // Income gets an empty range, labelled as all time.
                filterType = 0
                startTime = ""
                endTime = ""
                if (detailsType == DETAILS_TYPE_EXCHANGE) {
                    tv_time.text = getDayTime()
                } else {
                    tv_time.text = getString(R.string.in_come_all_time)
                }
            }

        }

        getData(startTime, endTime, setType)
    }

    /**
     * Besides returning today's date formatted for display, this sets startTime and endTime to
     * today's yyyy-MM-dd. Both come from the same timestamp, so the label and the range always
     * agree.
     */
    private fun getDayTime(): String {
        val timestamp = System.currentTimeMillis()
        val simpleDateFormat = RTLUtils.getSimpleDateFormat("yyyy-MM-dd")
        val date = Date(timestamp)
        startTime = simpleDateFormat.format(date)
        endTime = startTime
        return CommonDateFormatUtil.getFormatYMD(timestamp)
    }

    inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type codes used only inside this adapter. They only need to be distinct.
         */
        private val dateType = 0
        private val contentType = 1
        private val noMoreType = 2
        private val exchangeType = 3

        override fun getItemViewType(position: Int): Int {
            // Position recordList.size is the extra footer row from getItemCount. An element of
            // any unrecognised class also renders as a footer.
            if (position == recordList.size) {
                return noMoreType
            }
            val `object` = recordList[position]
            if (`object` is TimeDate) {
                return dateType
            } else if (`object` is IncomeDetail.Info) {
                return contentType
            }
            return if (`object` is ExchangeDetailsBean.Result) {
                exchangeType
            } else {
                noMoreType
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            if (viewType == dateType) {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.user_item_center_detail_date, parent, false)
                viewHolder = DateViewHolder(view)
            } else if (viewType == contentType) {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.user_item_center_detail, parent, false)
                viewHolder = IncomeViewHolder(view)
            } else if (viewType == exchangeType) {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.user_item_center_exchange_details, parent, false)
                viewHolder = ExchangeViewHolder(view)
            } else {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.user_item_no_more, parent, false)
                viewHolder = NoMoreViewHolder(view)
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The view type is recomputed from the position. It matches the holder that
            // onCreateViewHolder built, since both come from getItemViewType.
            val viewType = getItemViewType(position)
            if (viewType == dateType) {
                val dateViewHolder: DateViewHolder = holder as DateViewHolder
                val `object` = recordList[position] as TimeDate
                dateViewHolder.onBindViewHolder(`object`)
            } else if (viewType == contentType) {
                val contentViewHolder: IncomeViewHolder = holder as IncomeViewHolder
                val `object` = recordList[position] as IncomeDetail.Info
                contentViewHolder.onBindViewHolder(`object`)
            } else if (viewType == noMoreType) {
                val noMoreViewHolder: NoMoreViewHolder = holder as NoMoreViewHolder
                noMoreViewHolder.onBindViewHolder()
            } else if (viewType == exchangeType) {
                val exchangeViewHolder: ExchangeViewHolder = holder as ExchangeViewHolder
                val `object` = recordList[position] as ExchangeDetailsBean.Result
                exchangeViewHolder.onBindViewHolder(`object`)
            }
        }

        /**
         * Ids equal positions, so a row's id changes whenever rows are inserted above it.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * One more than the data count to make room for the footer, so the count is 1 even when
         * the list is empty.
         */
        override fun getItemCount() = recordList.size + 1
    }

    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvDate: TextView = view.findViewById(R.id.tv_date)
        fun onBindViewHolder(timeDate: TimeDate) {
            // Tries to read date as a numeric timestamp and show it as a localized year-month. If
            // parsing or formatting throws, the stored string is shown unchanged.
            try {
                tvDate.text = CommonDateFormatUtil.getFormatChinaYM(timeDate.date.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
                tvDate.text = timeDate.date
            }
        }
    }

    /**
     * 兑换明细view
     */
    inner class ExchangeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val exchangeDetailsTimeTv: TextView = view.findViewById(R.id.exchangeDetailsTimeTv)
        private val exchangeDetailsBalanceTv: TextView = view.findViewById(R.id.exchangeDetailsBalanceTv)
        private val exchangeDetailsNumTv: TextView = view.findViewById(R.id.exchangeDetailsNumTv)

        fun onBindViewHolder(result: ExchangeDetailsBean.Result) {
            // Exchange rows show only the day of the month and the time.
            val format = "dd日 HH:mm"
            exchangeDetailsTimeTv.text = DateUtil.getFormatTime(result.exchangeTime, format)
            // diamondBalance is turned into text before the ",##0" pattern groups it with commas.
            exchangeDetailsBalanceTv.text = getString(R.string.square_my_diamond, Utils.getFormatNumber1("" + result.diamondBalance, ",##0"))
            exchangeDetailsNumTv.text = result.exchangeDiamondNum
        }

    }

    inner class IncomeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivHead: ImageView = view.findViewById(com.chunfeng.live.cavs.R.id.iv_head)
        private val tvGift: TextView = view.findViewById(R.id.tv_gift)
        private val tvComeFrom: TextView = view.findViewById(R.id.tv_come_from)
        private val tvRatio: TextView = view.findViewById(R.id.tv_ratio)
        private val tvMoney: TextView = view.findViewById(com.chunfeng.live.cavs.R.id.tv_money)
        private val tvDate: TextView = view.findViewById(R.id.tv_date)
        fun onBindViewHolder(info: IncomeDetail.Info) {
            // incomeType 3 and the default case both append describe, each with a different prefix
            // string. incomeType 8 shows a fixed label.
            when (info.incomeType) {
                3 -> tvGift.text = getString(R.string.income_info2) + info.describe
                8 -> tvGift.text = getString(R.string.lucky_income)
                else -> tvGift.text = getString(R.string.income_info1) + info.describe
            }
            // When mysteryFlag is 2 the sender is hidden: fixed hidden-person text and a bundled
            // avatar replace the nickname and the loaded image.
            if (info.mysteryFlag == 2) {
                tvComeFrom.text = getString(R.string.income_info2) + getString(R.string.str_hide_person)
                ivHead.setImageResource(R.mipmap.ic_mystery_man_avatar)

            } else {
                tvComeFrom.text = getString(R.string.income_info2) + info.relationNickname
                ImageUtil.loadCircleImg(this@CenterRecordActivity, ivHead, Utils.handleImg(info.relationHeadimgUrl))
            }
            tvMoney.text = "+ " + Utils.getFormatNumber1(info.incomeExcDiamondNum, ",##0")
            tvRatio.text = getString(R.string.income_ratio) + info.shareRatio + "%"
            tvDate.text = CommonDateFormatUtil.getFormatChinaMDHM(info.createTime)
        }
    }

    inner class NoMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)
        private val llNoMore: View = view.findViewById(com.chunfeng.live.cavs.R.id.ll_no_more)
        fun onBindViewHolder() {
            // An empty list shows the empty-state layout instead of the text. Otherwise the text
            // reads no_more once page has passed totalPage, and loading before that.
            if (recordList.isEmpty()) {
                tvText.visibility = View.GONE
                llNoMore.visibility = View.VISIBLE
            } else {
                tvText.visibility = View.VISIBLE
                llNoMore.visibility = View.GONE
                if (page > totalPage) {
                    tvText.setText(R.string.no_more)
                } else {
                    tvText.setText(R.string.loading)
                }
            }
        }
    }

    /**
     * Matches the registration in initView, so EventBus no longer holds the destroyed activity or
     * delivers filter events to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
