/*
 * Shows the koi ranking list with today, yesterday and week tabs. Each tab sets queryType to 1, 2
 * or 3 and calls getData. getData clears the list and requests ActivityKoiApi.record(queryType,
 * scene), then fills refreshLayout or shows the empty view. requestSeq tags each request so that
 * only the newest response is applied when tabs switch quickly. showView sets scene, reloads,
 * hides the sibling mainRootView and offers the guide dialog; hideView restores mainRootView.
 */
package com.live.voice_room.bussness.live.features.koi.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.koi.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiRank
import kotlinx.android.synthetic.main.live_koi_rank.view.*

class KoiRankView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context!!, attrs, defStyleAttr) {
    // 1 = today, 2 = yesterday, 3 = week, set only by the tab methods.
    private var queryType = 1
    // Sent with every request; assigning it directly does not reload, whereas showView assigns it
    // and then reloads.
    var scene = 1
    // Incremented on each getData; callbacks carrying an older number are ignored.
    private var requestSeq = 0

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.live_koi_rank, this)
        if(RTLUtils.isRTL()){
            RTLUtils.setImageResource(context, iv_empty, R.mipmap.koi_no_data)
        }
        if(RTLUtils.isRTL()){
            iv_back.setText("")
        }
        iv_back.setOnClickListener { hideView() }
        tv_today.setOnClickListener { setToday() }
        tv_yesterday.setOnClickListener { setYesterday() }
        tv_week.setOnClickListener { setWeek() }
        // Pull-to-refresh and load-more are both off, so rows arrive only through getData.
        refreshLayout.enableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setTDataManager(object :
            HRefreshRecyclerLayout.DataManager<KoiRank>() {
            override fun getItemLayoutId(): Int {
                return R.layout.live_koi_rank_item
            }

            override fun convertView(helper: BaseViewHolder, itemData: KoiRank) {
                // The rank comes from the item's index in adapter data, found by a linear indexOf
                // on every bind. Items that compare equal all get the first match's index.
                val position = refreshLayout.adapter.data.indexOf(itemData)
                // The rank shown is 1-based: position 0 displays "1".
                helper.getView<TextView>(R.id.tv_index).text = (position + 1).toString()
                helper.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_name).text = itemData.nickname
                val diamond = helper.getView<TextView>(R.id.diamondTv)

                // In RTL the diamond becomes a 10dp end drawable next to the bare number;
                // otherwise the number is followed by the localized diamond word.
                if(RTLUtils.isRTL()){
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.diamond)
                    drawable!!.setBounds(0,0,ViewUtil.dip2px(10f),ViewUtil.dip2px(10f))
                    diamond.setCompoundDrawablesRelative(null,null,drawable,null)
                    diamond.text = "${itemData.winDiamondTotal}"
                }else{
                    diamond.text = "${itemData.winDiamondTotal}${context.getString(R.string.diamond)}"
                }

                // Positions 0, 1 and 2 hide the number and show koi_rank_1, koi_rank_2 or
                // koi_rank_3 with a yellow name; later rows show the number with a white name.
                if (position < 3) {
                    //前三名
                    helper.getView<TextView>(R.id.tv_index).visibility = View.GONE
                    helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.tv_index)
                        .setTextColor(Color.parseColor("#FFEF85"))
                    when (position) {
                        0 -> helper.getView<ImageView>(R.id.iv_rank)
                            .setImageResource(R.mipmap.koi_rank_1)
                        1 -> helper.getView<ImageView>(R.id.iv_rank)
                            .setImageResource(R.mipmap.koi_rank_2)
                        else -> helper.getView<ImageView>(R.id.iv_rank)
                            .setImageResource(R.mipmap.koi_rank_3)
                    }
                    helper.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_name).setTextColor(Color.parseColor("#ffffef85"))
                } else {
                    //其余
                    helper.getView<TextView>(R.id.tv_index).visibility = View.VISIBLE
                    helper.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                    helper.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_name).setTextColor(Color.parseColor("#ffffff"))
                }
                //隔行显示不同背景
                if (position % 2 == 0) {
                    // Even positions (rows 1, 3, 5…) get a 0.1-alpha stripe and odd ones are
                    // transparent.
                    helper.getView<View>(R.id.view).alpha = 0.1f
                } else {
                    helper.getView<View>(R.id.view).alpha = 0f
                }
            }
        })
        // The refresh animation is started here and stopped by finishRefreshLayout in either
        // callback.
        refreshLayout.autoRefreshLayout()


        if (!isInEditMode) {
            // This first request runs with the default scene 1; a later showView issues a new
            // request and the older response is dropped by the sequence check.
            getData()
        }

    }

    private fun getData() {
        // Old rows disappear immediately, so an error leaves an empty list without touching the
        // empty view.
        refreshLayout.adapter.data.clear()
        refreshLayout.adapter.notifyDataSetChanged()
        // Captured per request so each callback can tell whether it is still the latest.
        val seq = ++requestSeq
        ActivityKoiApi.getInstance().record(queryType, scene)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<KoiRank>>() {
                override fun onSuccess(data: List<KoiRank>) {
                    // A response from a superseded request is ignored entirely, including
                    // finishing the refresh.
                    if (seq != requestSeq) return
                    // An empty result hides the list header and shows the empty view instead of an
                    // empty list.
                    if (refreshLayout == null || data.isEmpty()) {
                        refreshLayout?.finishRefreshLayout()
                        isShowEmpty(true)
                        return
                    }
                    isShowEmpty(false)
                    refreshLayout.finishRefreshLayout()
                    refreshLayout.replaceData(data)
                }

                override fun onError(e: HttpErrorException) {
                    if (seq != requestSeq) return
                    if (refreshLayout == null) {
                        return
                    }
                    refreshLayout.finishRefreshLayout()
                    // Code 2 shows the empty view, code 3 turns load-more off, and any other code
                    // shows the server message as a toast.
                    when (e.code) {
                        2 -> isShowEmpty(true)
                        3 -> refreshLayout.enableLoadMore(false)
                        else -> ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    // The selected tab gets its select background and dark #113F2E text, and the other two go
    // white. Then the list reloads for that range.
    fun setToday() {
        tv_today.setBackgroundResource(R.drawable.koi_week_select_bg)
        tv_yesterday.setBackgroundResource(R.drawable.koi_yesterday_unselect_bg)
        tv_week.setBackgroundResource(R.drawable.koi_week_unselect_bg)
        tv_today.setTextColor(Color.parseColor("#113F2E"))
        tv_yesterday.setTextColor(Color.parseColor("#FFFFFF"))
        tv_week.setTextColor(Color.parseColor("#FFFFFF"))
        queryType = 1
        getData()
    }

    fun setYesterday() {
        tv_today.setBackgroundResource(R.drawable.koi_today_unselect_bg)
        tv_yesterday.setBackgroundResource(R.drawable.koi_yesterday_select_bg)
        tv_week.setBackgroundResource(R.drawable.koi_week_unselect_bg)
        tv_today.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yesterday.setTextColor(Color.parseColor("#113F2E"))
        tv_week.setTextColor(Color.parseColor("#FFFFFF"))
        queryType = 2
        getData()
    }

    fun setWeek() {
        tv_today.setBackgroundResource(R.drawable.koi_today_unselect_bg)
        tv_yesterday.setBackgroundResource(R.drawable.koi_yesterday_unselect_bg)
        tv_week.setBackgroundResource(R.drawable.koi_today_select_bg)
        tv_today.setTextColor(Color.parseColor("#FFFFFF"))
        tv_yesterday.setTextColor(Color.parseColor("#FFFFFF"))
        tv_week.setTextColor(Color.parseColor("#113F2E"))
        queryType = 3
        getData()
    }

    // emptyView and ll_title are always toggled opposite each other.
    private fun isShowEmpty(isShow: Boolean) {
        emptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        ll_title.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    // scene is stored before getData so the request uses it, while queryType keeps the last
    // selected tab. The parent must contain a ConstraintLayout with id mainRootView.
    fun showView(scene: Int) {
        this.scene = scene
        visibility = View.VISIBLE
        getData()
        (parent as View).findViewById<ConstraintLayout>(com.chunfeng.live.cavs.R.id.mainRootView).visibility = View.GONE
        // The guide appears on every showView until UserUtil reports a stored guide value.
        KoiGuideNewDialog.showDialog(context)
    }

    // This only swaps visibility; it does not touch the list or the pending request.
    fun hideView() {
        visibility = View.GONE
        (parent as View).findViewById<ConstraintLayout>(com.chunfeng.live.cavs.R.id.mainRootView).visibility = View.VISIBLE
    }
}
