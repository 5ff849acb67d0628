/*
 * Shows a paged list of a user's fans for one rank period, with each row's medal or number,
 * avatar, diamond count, wealth badge and name. initView reads the rank type and user id from the
 * arguments, builds the row adapter, and connects pull-to-refresh and load-more to getData.
 * lazyData and tagShowFragment start the first load, or retry it when the list is empty. getData
 * resets pageNo on refresh, then replaces or appends rows and advances pageNo until it reaches the
 * server's totalPage, so refresh and load-more share that one counter.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.language.SupportLanguageUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class FansRankFragment : HFragment<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_fans_rank
    }
    private lateinit var rankAdapter :BaseQuickAdapter<FansRankListResult.FansBean, BaseViewHolder>
    /**
     * Defaults to the daily rank until initView reads the arguments.
     */
    private var rankType = rankTypeDay
    private var userId:Long = 0
    /**
     * Page that the next getData call requests; it is reset to 1 on refresh and moved forward
     * after every page except the last.
     */
    var pageNo = 1


    override fun initView(views: View) {
        // Bundle.getInt returns 0 (the total rank) when the key is missing, so the daily fallback
        // applies only when there are no arguments at all.
        rankType=arguments?.getInt("rankType")?:rankTypeDay
        userId=arguments?.getLong("userId")?:0
        rankAdapter = object : BaseQuickAdapter<FansRankListResult.FansBean, BaseViewHolder>(R.layout.user_item_fans_rank) {
            override fun convert(holder: BaseViewHolder, item: FansRankListResult.FansBean) {
                // Rows are recycled, so the rank text and medal visibility are reset before a
                // position is chosen; otherwise a reused row could keep a medal or an old number.
                holder.setText(R.id.tv_rank, "")
                holder.setGone(R.id.iv_rank, false)
                // Positions 0 to 2 show medal images; later rows hide the medal and show position
                // plus one, so position 3 shows "4".
                when (getItemPosition(item)) {
                    0->holder.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_1)
                    1->holder.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_2)
                    2->holder.setImageResource(R.id.iv_rank, R.mipmap.icon_rank_3)
                    else->{
                        holder.setGone(R.id.iv_rank, true)
                        holder.setText(R.id.tv_rank, (getItemPosition(item) + 1).toString())
                    }
                }
                // A mysteryFlag of 2 gives a placeholder avatar, a hidden-person name, a hidden
                // wealth badge and taps that do nothing.
                val isMysteryFlag = item.mysteryFlag == 2
                if (isMysteryFlag) {
                    holder.getView<AppCompatImageView>(R.id.iv_rank_head).setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageUtil.loadCircleImg(mContext, holder.getView<ImageView>(R.id.iv_rank_head), item.headImg)
                }
                holder.setText(R.id.tv_rank_num, Utils.getFormatNumber(item.diamondNum))
                holder.setVisible(com.chunfeng.live.cavs.R.id.wealthLayout, !isMysteryFlag)

                val wealth = GetWealthInfo.get(item.wealthLevel)
                // English shows "LV." plus the level, so level 5 becomes "LV.5"; other languages
                // show the wealth title.
                holder.setText(com.chunfeng.live.cavs.R.id.tv_wealth, if (SupportLanguageUtil.isEnglishLng(context)) "LV." + wealth.level else wealth.title.toString())
                holder.setBackgroundResource(com.chunfeng.live.cavs.R.id.tv_wealth, wealth.bg)
                holder.setImageResource(com.chunfeng.live.cavs.R.id.iv_wealth, wealth.medal)
                val rankNameTV = holder.getView<RedNameTextView>(R.id.tv_rank_name)
                if (isMysteryFlag) {
                    rankNameTV.setRedName(getString(R.string.str_hide_person), false)
                } else {
                    rankNameTV.setRedName(item.userName, item.userId != item.numId)
                }
                // Name and avatar both open the user's profile, except for the signed-in user's
                // own row or a hidden user.
                setClickNotDoubleListener(rankNameTV) {
                    if (item.userId != UserUtil.getUserId() && !isMysteryFlag) {
                        UserMainActivity.start(mContext, item.userId)
                    }
                }
                setClickNotDoubleListener(holder.getView<View>(R.id.iv_rank_head)) {
                    if (item.userId != UserUtil.getUserId() && !isMysteryFlag) {
                        UserMainActivity.start(mContext, item.userId)
                    }
                }
            }
        }

        // The adapter is attached here because getData writes rows straight into rankAdapter.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=rankAdapter
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :HRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }

        })

    }

    /**
     * Loads the first page when the fragment becomes visible for the first time.
     */
    override fun lazyData() {
       getData(true)
    }

    /**
     * Requests the first page again if the list is still empty when shown, such as after a failed
     * first load.
     */
    override fun tagShowFragment() {
        super.tagShowFragment()
        val data = rankAdapter.data
        if (data.size<=0){
            getData(true)
        }
    }

    fun getData(isRefresh:Boolean){
        // Load-more keeps pageNo, which the previous success already moved to the next page.
        if (isRefresh)pageNo=1
        // Asks for 10 rows per page, and the request is tied to this fragment's lifecycle.
        UserApi.getInstance().getFansRankList(userId,rankType,pageNo,10).`as`(RxUtil.bindLifecycle(this)).subscribe(object :HttpObserver<FansRankListResult>(){
            override fun onError(e: HttpErrorException) {
                // A failure stops the spinner and leaves pageNo unchanged, so a retry asks for the
                // same page; the empty view appears only when a refresh fails with no rows shown.
                requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).finishRefreshLayout()
                if (isRefresh){
                    if (rankAdapter.data.size==0){
                        requireView().findViewById<LinearLayout>(R.id.ll_no_more).visibility=View.VISIBLE
                    }
                }
            }

            override fun onSuccess(t: FansRankListResult) {
                requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).finishRefreshLayout()
                val result = t.result
                if (isRefresh){
                    // A refresh drops the old rows before the first page is added.
                    rankAdapter.data.clear()
                    rankAdapter.notifyDataSetChanged()
                    if (result.isNotEmpty()){
                        rankAdapter.addData(result)
                        requireView().findViewById<LinearLayout>(R.id.ll_no_more).visibility=View.GONE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.ll_no_more).visibility=View.VISIBLE
                    }
                }else{
                    rankAdapter.addData(result)
                }

                // pageNo still holds the page just loaded; with totalPage 3, loading page 3 turns
                // load-more off, while page 2 moves pageNo to 3.
                if(pageNo == t.totalPage){
                    //已加载完成
                    requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).enableLoadMore(false)
                }else{
                    pageNo++
                    requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).enableLoadMore(true)
                }
            }
        })
    }



    companion object{
        /**
         * These values are sent as rankType to getFansRankList.
         */
        const val rankTypeTotal = 0
        const val rankTypeDay = 1
        const val rankTypeWeek = 2
        const val rankTypeMonth = 3


        /**
         * Puts both values in the arguments so initView can read them when the fragment is
         * recreated.
         */
        fun getInstance(rankType:Int,userId:Long):FansRankFragment{
            val fragment = FansRankFragment()
            val bundle=Bundle()
            bundle.putInt("rankType",rankType)
            bundle.putLong("userId",userId)
            fragment.arguments=bundle
            return fragment
        }
    }
}
