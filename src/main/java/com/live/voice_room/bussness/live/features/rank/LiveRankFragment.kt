/*
 * Shows a paged rank list for the current live room, with the top three entries in a header view
 * and the rest in a RecyclerView list numbered from 4. initView reads the fragment arguments,
 * builds the list adapter and wires pull-to-refresh and load-more to getRankData, and lazyData
 * starts the first load through the refresh layout. getRankData requests one page for the room: a
 * refresh splits the result between header and list and resets paging, while load-more appends to
 * the list. The fields page and totalDiamond carry state between requests, and rankTypeVp decides
 * both the accent color and whether mystery users are masked.
 */
package com.live.voice_room.bussness.live.features.rank

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRankList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.util.Utils

/**
 * 各类排行榜
 */
class LiveRankFragment : HFragment<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.fragment_live_rank

    /**
     * Called on every bind and header build: rankTypeVp 1 picks color_main_1, and any other value
     * picks the splendor rank color.
     */
    private fun getMainColor(): Int {
        return if (rankTypeVp == 1) {
            ContextCompat.getColor(getMContext(), R.color.color_main_1)
        } else {
            ContextCompat.getColor(getMContext(), R.color.common_splendor_rank_color)
        }
    }

    /**
     * Sent as the first argument of the rank request; only the value 0 masks entries whose
     * mysteryFlag is 2, and only 1 switches the accent color.
     */
    private var rankTypeVp = 0
    /**
     * Updated only on a refresh whose properties are non-null, so otherwise the header shows the
     * total from the last refresh, or 0 before any.
     */
    private var totalDiamond = 0
    /**
     * Also the full-page threshold: a response shorter than this disables load-more.
     */
    private val size = 15 //默认展示一页15条
    /**
     * Next page to request on load-more. A refresh loads page 1 and sets this to 2, and each
     * appended page adds one, so after refresh plus two load-mores it is 4.
     */
    private var page = 1 //默认展示1页
    /**
     * Forwarded unchanged to the rank request; defaults to 1 when no argument is given.
     */
    private var rankType = 1
    private lateinit var rankAdapter: BaseQuickAdapter<LiveRankList.Rank, BaseViewHolder>


    override fun initView(view: View) {
        // Without arguments both values fall back to their defaults, 1 for rankType and 0 for
        // rankTypeVp.
        rankType = arguments?.getInt("rankType", 1) ?: 1
        rankTypeVp = arguments?.getInt("rankTypeVp", 0) ?: 0
        rankAdapter =
            object : BaseQuickAdapter<LiveRankList.Rank, BaseViewHolder>(R.layout.item_live_rank_item) {
                override fun convert(holder: BaseViewHolder, item: LiveRankList.Rank) {
                    val positionLabelTv = holder.getView<TextView>(R.id.positionLabelTv)
                    val currencyTv = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.currencyTv)
                    positionLabelTv.setTypeFaceDINExpBold(context.assets)
                    currencyTv.setTypeFaceDINExpBold(context.assets)
                    positionLabelTv.setTextColor(getMainColor())
                    //前三名在头部展示，列表从第4名开始
                    positionLabelTv.text = (rankAdapter.data.indexOf(item) + 4).toString()
                    currencyTv.setTextColor(getMainColor())
                    currencyTv.text = Utils.getFormatNumber(item.diamondNum)
                    currencyTv.visibility = View.VISIBLE

                    // Masked entries get the mystery avatar and hidden-person name, and their
                    // click listener is cleared because holders are recycled and could still hold
                    // a previous user's listener.
                    if (item.mysteryFlag == 2 && rankTypeVp == 0) {
                        ImageUtil.loadCircleImg(
                            context,
                            holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.headerImg),
                            R.mipmap.ic_mystery_man_avatar
                        )
                        holder.setText(R.id.nameTv, getString(R.string.str_hide_person))
                        holder.getView<View>(com.chunfeng.live.cavs.R.id.headerImg).setOnClickListener(null)
                    } else {
                        ImageUtil.loadCircleImg(
                            context,
                            holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.headerImg),
                            item.headimgUrl
                        )
                        holder.setText(R.id.nameTv, item.nickname)
                        // The avatar click opens the user info dialog for this row's user id.
                        holder.getView<View>(com.chunfeng.live.cavs.R.id.headerImg).setOnClickListener {
                            UserInfoNewDialog.showDialog(getMContext(), item.userId, false)
                        }
                    }
                }

            }

        requireView().findViewById<RecyclerView>(R.id.rankRv).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rankRv).adapter = rankAdapter

        // Refresh always restarts from page 1, while load-more continues from the stored page.
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getRankData(true)
                }

                override fun onLoadMore() {
                    getRankData(false)
                }

            })
    }


    override fun lazyData() {
        // The first data load happens here through the refresh layout instead of in initView.
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout).autoRefreshLayout()
    }

    /**
     * 初始化头布局数据
     */
    private fun initHeaderView(results: List<LiveRankList.Rank>?) {
        // Null results come from the empty-data error path; existing headers are removed before a
        // placeholder header is built.
        if (results == null) {
            rankAdapter.removeAllHeaderView()
        }
        // A new header is inflated on every call, so all three slots are rebuilt from the given
        // results.
        val headerView = View.inflate(context, R.layout.widget_live_rank_header, null)
        val totalLayout = headerView.findViewById<LinearLayout>(R.id.totalLayout)
        val totalTv = headerView.findViewById<TextView>(R.id.totalTv)
        val oneCurrencyTv = headerView.findViewById<TextView>(R.id.oneCurrencyTv)
        val secondCurrencyTv = headerView.findViewById<TextView>(R.id.secondCurrencyTv)
        val threeCurrencyTv = headerView.findViewById<TextView>(R.id.threeCurrencyTv)
        totalTv.setTypeFaceDINExpBold(context?.assets)
        oneCurrencyTv.setTypeFaceDINExpBold(context?.assets)
        secondCurrencyTv.setTypeFaceDINExpBold(context?.assets)
        threeCurrencyTv.setTypeFaceDINExpBold(context?.assets)
        totalTv.setTextColor(getMainColor())
        totalTv.text = Utils.getFormatNumber(totalDiamond)
        totalLayout.visibility = View.VISIBLE
        oneCurrencyTv.visibility = View.VISIBLE
        secondCurrencyTv.visibility = View.VISIBLE
        threeCurrencyTv.visibility = View.VISIBLE
        // Only positions 0, 1 and 2 have branches; each fills one podium slot from the matching
        // results index.
        for (position in 0..3) {
            when (position) {
                0 -> {
                    oneCurrencyTv.setTextColor(getMainColor())
                    // A slot shows the placeholder avatar, no-person text and "0" when results has
                    // no entry for it. With two results, slots one and two are filled and slot
                    // three shows the placeholder.
                    if (results.isNullOrEmpty()) {
                        ImageUtil.loadCircleImg(
                            context,
                            headerView.findViewById<ImageView>(R.id.oneImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.oneNameTv).text =
                            getMContext().getString(R.string.no_person)
                        oneCurrencyTv.text = "0"
                    } else {
                        val mysteryFlag = results[position].mysteryFlag
                        // Same masking rule as the list rows: mysteryFlag 2 is masked only when
                        // rankTypeVp is 0.
                        if (mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.oneImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.oneNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.oneImg).setOnClickListener(null)
                        } else {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.oneImg),
                                results[position].headimgUrl
                            )
                            headerView.findViewById<TextView>(R.id.oneNameTv).text =
                                results[position].nickname
                            // The lambda captures position 0 here, so the click always reads the
                            // first result of this header's list.
                            headerView.findViewById<View>(R.id.oneImg).setOnClickListener {
                                UserInfoNewDialog.showDialog(
                                    getMContext(),
                                    results[position].userId,
                                    false
                                )
                            }
                        }
                        oneCurrencyTv.text = Utils.getFormatNumber(results[position].diamondNum)
                    }
                }
                1 -> {
                    secondCurrencyTv.setTextColor(getMainColor())
                    // The second slot needs at least two results.
                    if (results.isNullOrEmpty() || results.size <= 1) {
                        ImageUtil.loadCircleImg(
                            context,
                            headerView.findViewById<ImageView>(R.id.secondImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.secondNameTv).text =
                            getMContext().getString(R.string.no_person)
                        secondCurrencyTv.text = "0"
                    } else {
                        val mysteryFlag = results[position].mysteryFlag
                        if (mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.secondImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.secondNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.secondImg).setOnClickListener(null)
                        } else {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.secondImg),
                                results[position].headimgUrl
                            )
                            headerView.findViewById<TextView>(R.id.secondNameTv).text =
                                results[position].nickname
                            // The lambda captures position 1, reading the second result.
                            headerView.findViewById<View>(R.id.secondImg).setOnClickListener {
                                UserInfoNewDialog.showDialog(
                                    getMContext(),
                                    results[position].userId,
                                    false
                                )
                            }
                        }
                        secondCurrencyTv.text = Utils.getFormatNumber(results[position].diamondNum)
                    }
                }
                2 -> {
                    threeCurrencyTv.setTextColor(getMainColor())
                    // The third slot needs at least three results.
                    if (results.isNullOrEmpty() || results.size <= 2) {
                        ImageUtil.loadCircleImg(
                            context,
                            headerView.findViewById<ImageView>(R.id.threeImg),
                            R.mipmap.live_ic_tuhao2
                        )
                        headerView.findViewById<TextView>(R.id.threeNameTv).text =
                            getMContext().getString(R.string.no_person)
                        threeCurrencyTv.text = "0"
                    } else {
                        val mysteryFlag = results[position].mysteryFlag
                        if (mysteryFlag == 2 && rankTypeVp == 0) {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.threeImg),
                                R.mipmap.ic_mystery_man_avatar
                            )
                            headerView.findViewById<TextView>(R.id.threeNameTv).text =
                                getString(R.string.str_hide_person)
                            headerView.findViewById<View>(R.id.threeImg).setOnClickListener(null)
                        } else {
                            ImageUtil.loadCircleImg(
                                context,
                                headerView.findViewById<ImageView>(R.id.threeImg),
                                results[position].headimgUrl
                            )
                            headerView.findViewById<TextView>(R.id.threeNameTv).text =
                                results[position].nickname
                            // The lambda captures position 2, reading the third result.
                            headerView.findViewById<View>(R.id.threeImg).setOnClickListener {
                                UserInfoNewDialog.showDialog(
                                    getMContext(),
                                    results[position].userId,
                                    false
                                )
                            }
                        }
                        threeCurrencyTv.text = Utils.getFormatNumber(results[position].diamondNum)
                    }
                }
            }
        }
        // The new header goes into the adapter's first header slot, above the list rows.
        rankAdapter.setHeaderView(headerView, 0)
    }


    private fun getRankData(isRefresh: Boolean) {
        // Refresh always asks for page 1; load-more asks for the stored next page.
        val startPage = if (isRefresh) 1 else page
        LiveApi.getInstance().getLiveRankList(
            rankTypeVp,
            rankType,
            LiveRoomManager.getInstance().roomId,
            startPage,
            size
        )
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<LiveRankList>() {
                // Errors with codes 2 and 3 are treated as states rather than failures and show no
                // toast.
                override fun onError(e: HttpErrorException) {
                    // Returns early when the fragment's view is gone, since every step below
                    // touches views through requireView.
                    view?.findViewById<View>(R.id.refreshLayout) ?: return
                    requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)
                        .finishRefreshLayout()
                    when (e.code) {
                        // Empty data clears the list and rebuilds the header with placeholders in
                        // all three slots; the total line keeps the last totalDiamond.
                        2 -> {//空数据
                            isShowEmpty(true)
                            initHeaderView(null)
                            rankAdapter.data.clear()
                            rankAdapter.notifyDataSetChanged()
                        }
                        // Last page: load-more is turned off and the list already shown stays as
                        // it is.
                        3 -> {//最后一页
                            requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)
                                .enableLoadMore(false)
                        }
                        else -> {
                            // Any other code only shows the error message and leaves the list and
                            // paging unchanged.
                            ToastUtil.showMsg(e.message)
                        }
                    }
                }

                override fun onSuccess(t: LiveRankList) {
                    // Same view check as in onError before updating any views.
                    view?.findViewById<View>(R.id.refreshLayout) ?: return
                    isShowEmpty(false)
                    requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)
                        .finishRefreshLayout()
                    if (isRefresh) {
                        // The total is replaced only when the response carries properties.
                        t.properties?.let { totalDiamond = it.diamondTotal }
                        page = 2
                        // The first page is split. With 10 results, indices 0 to 2 fill the header
                        // and indices 3 to 9 become list rows numbered 4 to 10.
                        if (t.result!!.size > 3) {
                            initHeaderView(t.result!!.subList(0, 3))
                            rankAdapter.setList(t.result!!.subList(3, t.result!!.size))
                        } else {
                            // Three or fewer results fit in the header, so the list is emptied and
                            // missing slots show placeholders.
                            initHeaderView(t.result!!)
                            rankAdapter.data.clear()
                            rankAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Load-more pages are appended whole to the list, so their rows continue
                        // the numbering after the first page.
                        page++
                        rankAdapter.addData(t.result!!)
                    }
                    // Load-more stays on only for a full page. A refresh returning 15 results
                    // keeps it on, even though three of them went to the header, while 9 results
                    // turn it off.
                    requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)
                        .enableLoadMore(t.result!!.size >= size)
                }
            })
    }

    private fun isShowEmpty(isShow: Boolean) {
    }
}
