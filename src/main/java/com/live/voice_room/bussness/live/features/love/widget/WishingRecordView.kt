/*
 * Shows a paged list of wishing lottery records, each with gift name, time, lottery count and win
 * count. show() makes the panel visible and reloads page 1, and the refresh layout's load callback
 * calls getData for later pages. getData requests recordList with the current page and size. On
 * success it replaces or appends rows and advances page; on error, codes 2 and 3 get special
 * handling. The back button hides the panel and notifies the listener.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HLinearLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.features.love.data.ActivityLoveApi
import com.live.voice_room.bussness.live.features.love.data.bean.LoveRecord
import com.live.voice_room.common.CommonDateFormatUtil
import kotlinx.android.synthetic.main.view_wishing_love_dialog_record.view.*

class WishingRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    // Both this method and the property setter below assign the same field; the JvmName annotation
    // renames the generated setter so its JVM signature does not clash with setListener.
    fun setListener(v: LoveNewMainDialog.OnWishingBackListener?) { listener = v }
    @set:JvmName("listenerSetValue")
    var listener: LoveNewMainDialog.OnWishingBackListener? = null


    // The layout must be inflated before initUI, because the synthetic view references look up the
    // inflated children by id.
    init {
        inflate(getContext(), R.layout.view_wishing_love_dialog_record, this)
        initUI()
    }
    // The next page to request on load-more; it only advances after a successful response.
    private var page = 1
    // The page size, which also serves as the threshold for deciding whether more pages may exist.
    private var size = 20
    private fun initUI() {
        // The panel hides itself before the listener is told, so the callback sees it already
        // gone.
        wishingReturnIv.setOnClickListener {
            visibility = View.GONE
            listener?.onClickBack()
        }
        refreshRecyclerView.enableLoadMore(true)
        // The layout's refresh flag goes straight to getData, which decides whether to restart at
        // page 1.
        refreshRecyclerView.setOnLoadDataListener { isRefresh -> getData(isRefresh) }
        refreshRecyclerView.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<LoveRecord.Record>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_love_wishing_widget_record_item
            }

            override fun convertView(baseViewHolder: BaseViewHolder, result: LoveRecord.Record) {
                val giftNameTv = baseViewHolder.getView<TextView>(R.id.giftNameTv)
                giftNameTv.setText(result.giftName)
                baseViewHolder.setText(
                    com.chunfeng.live.cavs.R.id.timeTv, CommonDateFormatUtil.getFormatHMYMD(result.createTime)
                )
                val countTv = baseViewHolder.getView<TextView>(R.id.countTv)
                val resultTv = baseViewHolder.getView<TextView>(R.id.resultTv)
                // The lottery number is formatted into a string resource and parsed as HTML, so
                // any markup in that resource renders styled.
                countTv.setText(
                    HtmlCompat.fromHtml(
                        getContext().getString(
                            R.string.str_wishing_love_lottery_format,
                            result.lotteryNum
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
                resultTv.setText(result.winNum.toString() + getContext().getString(R.string.a))
            }

        })
    }

    fun show() {
        visibility = View.VISIBLE
        getData(true)
    }

    private fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1 regardless of the stored page.
        val tempPage = if (isRefresh) 1 else page
        ActivityLoveApi.getInstance().recordList(tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<LoveRecord>() {
                override fun onError(e: HttpErrorException) {
                    // The refresh and load indicators are finished on both the error and success
                    // paths so they never stay spinning.
                    refreshRecyclerView.finishRefreshLayout()
                    when (e.code) {
                        // no records at all
                        2 -> {
                            tvTitleLayout.visibility = GONE
                            ll_no_more.visibility = VISIBLE
                            if (refreshRecyclerView.adapter.data.size > 0) {
                                refreshRecyclerView.adapter.setList(null)
                            }
                        }

                        // no further pages
                        3 -> {
                            // Only load-more is turned off; the rows already loaded stay.
                            refreshRecyclerView.enableLoadMore(false)
                        }

                        else -> ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(loveRecord: LoveRecord) {
                    refreshRecyclerView.finishRefreshLayout()
                    // Null and empty results both show the empty state and hide the title row.
                    if (isRefresh) {
                        if (loveRecord.result != null) {
                            if (loveRecord.result!!.isNotEmpty()) {
                                tvTitleLayout.visibility = VISIBLE
                                ll_no_more.visibility = GONE
                            } else {
                                tvTitleLayout.visibility = GONE
                                ll_no_more.visibility = VISIBLE
                            }
                        } else {
                            tvTitleLayout.visibility = GONE
                            ll_no_more.visibility = VISIBLE
                        }
                        // Page 1 has just loaded, so the next load-more asks for page 2. A refresh
                        // then one load-more leaves page at 3.
                        page = 2
                        refreshRecyclerView.replaceData(loveRecord.result)
                    } else {
                        page++
                        refreshRecyclerView.addData(loveRecord.result)
                    }
                    // Load-more stays enabled only after a full page. With size 20, a result of 20
                    // rows enables it, while 7 rows or a null result disables it.
                    refreshRecyclerView.enableLoadMore((loveRecord.result?.size ?: 0) >= size)
                }
            })


    }
}
