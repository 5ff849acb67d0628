/*
 * Shows a ranking panel over a sibling view: the user picks one of three periods and the panel
 * fills a list with KoiRank entries fetched from ActivityKoiApi. Construction inflates the layout,
 * wires the back button and the three period buttons, installs the row binder and starts a first
 * load. Each period switch or showView call updates queryType or scene and calls getData. getData
 * clears the list and increments requestSeq, so only the newest response updates the list or the
 * empty state. showView and hideView toggle this view and the parent's mainRootView in opposite
 * directions.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HLinearLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.KoiRank
import com.live.voice_room.util.Utils

class BoxRankView : ConstraintLayout {

    //1今天2昨天3一周
    private var queryType = 1

    /**
     * Passed as the second argument of record. showView overwrites it before reloading; assigning
     * it directly only takes effect on the next getData call.
     */
    var scene = 1

    /**
     * Each getData call increments this, and its callbacks drop themselves if it has moved on. For
     * example, tapping yesterday while today's request (seq 1) is pending sets it to 2, so today's
     * late response is ignored.
     */
    private var requestSeq = 0

    /**
     * Delegates with a null attribute set. The context must be non-null, because the delegated
     * constructor asserts it with !!.
     */
    constructor(context: Context?) : this(context, null)
    /**
     * Generates Java overloads for the defaulted style argument, and every constructor path ends
     * in init.
     */
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context!!, attrs, defStyleAttr) {
        init()
    }


    /**
     * Runs once per instance. It turns off pull-to-refresh and load-more, then shows the refresh
     * state and requests queryType 1 with the current scene.
     */
    private fun init() {
        inflate(context, R.layout.live_box_view_rank, this)

        findViewById<ImageView>(R.id.fl_back).setOnClickListener { hideView() }

        findViewById<ImageButton>(R.id.tv_today).setOnClickListener { setToday() }

        findViewById<ImageButton>(R.id.tv_yesterday).setOnClickListener { setYesterday() }

        findViewById<ImageButton>(R.id.tv_week).setOnClickListener { setWeek() }

        //刷新
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).enableRefresh(false)
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        // Binds one KoiRank per row of live_box_view_rank_item; the rank shown comes from the
        // item's position, not from a field of the item.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).setTDataManager(object : HRefreshRecyclerLayout.DataManager<KoiRank>() {
            override fun getItemLayoutId(): Int = R.layout.live_box_view_rank_item

            override fun convertView(baseViewHolder: BaseViewHolder, t: KoiRank) {
                // indexOf matches by equals and returns the first hit, so equal entries share the
                // first one's rank. An item absent from the adapter data gets -1 and is shown as
                // rank 0.
                val index = findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.data.indexOf(t)
                baseViewHolder.getView<TextView>(R.id.tv_index).text = (index + 1).toString()
                baseViewHolder.getView<TextView>(R.id.tv_name).text = t.nickname
                baseViewHolder.getView<TextView>(R.id.diamondTv).apply {
                    // The diamond icon is sized to 12dp square and drawn at the start side of the
                    // amount text.
                    val drawable = ContextCompat.getDrawable(this@BoxRankView.context, R.mipmap.diamond)!!
                    drawable.setBounds(0, 0, ViewUtil.dip2px(12f), ViewUtil.dip2px(12f))

                    setCompoundDrawablesRelative(drawable, null, null, null)
                    text = Utils.getFormatNumber(t.winDiamondTotal)
                }

                //如果是前三名
                if (index < 3) {
                    baseViewHolder.getView<View>(R.id.rootView).setBackgroundResource(R.mipmap.ic_live_box_rank_item_bg_three)
                    baseViewHolder.getView<TextView>(R.id.tv_index).visibility = View.GONE
                    baseViewHolder.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                    baseViewHolder.getView<TextView>(R.id.tv_index).setTextColor(Color.parseColor("#FFEF85"))
                    when (index) {
                        0 -> {
                            baseViewHolder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.ic_live_box_rank_1)
                            baseViewHolder.getView<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#EEBA53"))
                            baseViewHolder.getView<TextView>(R.id.diamondTv).setTextColor(Color.parseColor("#EEBA53"))
                        }
                        1 -> {
                            baseViewHolder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.ic_live_box_rank_2)
                            baseViewHolder.getView<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#74E4FF"))
                            baseViewHolder.getView<TextView>(R.id.diamondTv).setTextColor(Color.parseColor("#74E4FF"))
                        }
                        else -> {
                            // Reached for index 2, and also for -1 since the outer check only
                            // tests below 3.
                            baseViewHolder.getView<ImageView>(R.id.iv_rank).setImageResource(R.mipmap.ic_live_box_rank_3)
                            baseViewHolder.getView<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#BC7D5E"))
                            baseViewHolder.getView<TextView>(R.id.diamondTv).setTextColor(Color.parseColor("#BC7D5E"))
                        }
                    }
                } else {
                    baseViewHolder.getView<View>(R.id.rootView).setBackgroundResource(R.mipmap.ic_live_box_rank_item_bg)
                    baseViewHolder.getView<TextView>(R.id.tv_index).visibility = View.VISIBLE
                    baseViewHolder.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                    baseViewHolder.getView<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#ffffff"))
                    baseViewHolder.getView<TextView>(R.id.diamondTv).setTextColor(Color.parseColor("#ffffff"))
                }
            }
        })

        // Shows the loading state first; both callbacks of getData end it with
        // finishRefreshLayout.
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).autoRefreshLayout()
        getData()

    }

    /**
     * Emptying the list first keeps the previous period's rows from showing while the new request
     * runs. The captured seq ties the callbacks to this call.
     */
    private fun getData() {
        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).adapter.setList(null)
        val seq = ++requestSeq
        ActivityKoiApi.getInstance()
            .record(queryType, scene)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<KoiRank>>() {
                override fun onError(e: HttpErrorException) {
                    // Ignores responses from superseded requests so they cannot overwrite a newer
                    // period's result.
                    if (seq != requestSeq) return
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout) ?: return
                    findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)?.run {
                        finishRefreshLayout()
                        // Code 2 shows the empty image, code 3 turns off load-more (already off
                        // since init), and any other code shows the error message as a toast.
                        when (e.code) {
                            2 -> {
                                isShowEmpty(true)
                            }
                            3 -> {
                                findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).enableLoadMore(false)
                            }
                            else -> {
                                ToastUtil.showMsg(e.message)
                            }
                        }
                    }
                }

                override fun onSuccess(t: List<KoiRank>) {
                    if (seq != requestSeq) return
                    // A non-empty result hides the empty image, shows the title row and replaces
                    // the list. An empty list, or a missing refresh layout, ends the refresh and
                    // shows the empty image instead.
                    if (!(findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout) == null || t.isEmpty())) {
                        isShowEmpty(false)
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout).run {
                            finishRefreshLayout()
                            replaceData(t)
                        }
                    } else {
                        findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)?.finishRefreshLayout()
                        isShowEmpty(true)
                    }
                }
            })
    }

    /**
     * Gives today the shared highlight background and its selected image and resets the other two
     * buttons, then reloads with queryType 1.
     */
    private fun setToday() {
        findViewById<ImageButton>(R.id.tv_today).setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)
        findViewById<ImageButton>(R.id.tv_yesterday).setBackgroundResource(0)
        findViewById<ImageButton>(R.id.tv_week).setBackgroundResource(0)

        findViewById<ImageButton>(R.id.tv_today).setImageResource(R.mipmap.ic_live_box_today_s)
        findViewById<ImageButton>(R.id.tv_yesterday).setImageResource(R.mipmap.ic_live_box_yesday)
        findViewById<ImageButton>(R.id.tv_week).setImageResource(R.mipmap.ic_live_box_week)

        queryType = 1

        getData()
    }

    /**
     * Same pattern as setToday, highlighting yesterday and reloading with queryType 2.
     */
    private fun setYesterday() {
        findViewById<ImageButton>(R.id.tv_today).setBackgroundResource(0)
        findViewById<ImageButton>(R.id.tv_yesterday).setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)
        findViewById<ImageButton>(R.id.tv_week).setBackgroundResource(0)

        findViewById<ImageButton>(R.id.tv_today).setImageResource(R.mipmap.ic_live_box_today)
        findViewById<ImageButton>(R.id.tv_yesterday).setImageResource(R.mipmap.ic_live_box_yesday_s)
        findViewById<ImageButton>(R.id.tv_week).setImageResource(R.mipmap.ic_live_box_week)

        queryType = 2

        getData()
    }

    /**
     * Same pattern, highlighting the week button and reloading with queryType 3.
     */
    private fun setWeek() {
        findViewById<ImageButton>(R.id.tv_today).setBackgroundResource(0)
        findViewById<ImageButton>(R.id.tv_yesterday).setBackgroundResource(0)
        findViewById<ImageButton>(R.id.tv_week).setBackgroundResource(R.mipmap.ic_live_box_rank_day_bg)

        findViewById<ImageButton>(R.id.tv_today).setImageResource(R.mipmap.ic_live_box_today)
        findViewById<ImageButton>(R.id.tv_yesterday).setImageResource(R.mipmap.ic_live_box_yesday)
        findViewById<ImageButton>(R.id.tv_week).setImageResource(R.mipmap.ic_live_box_week_s)

        queryType = 3

        getData()
    }

    /**
     * Keeps the empty image and the title row in opposite visibility.
     */
    private fun isShowEmpty(isShow: Boolean) {
        findViewById<ImageView>(R.id.emptyView).isVisible = isShow
        findViewById<HLinearLayout>(R.id.ll_title).isVisible = isShow.not()
    }

    /**
     * Sets scene before getData so the request uses it. The parent must be a View that contains
     * mainRootView, which is hidden while this panel is visible.
     */
    fun showView(scene: Int) {
        this.scene = scene
        visibility = View.VISIBLE
        getData()

        (parent as View).findViewById<ConstraintLayout>(R.id.mainRootView).visibility = View.GONE
    }

    /**
     * Undoes showView's visibility swap. A request still pending is not cancelled and will still
     * fill the hidden list.
     */
    private fun hideView() {
        visibility = View.GONE
        (parent as View).findViewById<ConstraintLayout>(R.id.mainRootView).visibility = View.VISIBLE
    }
}
