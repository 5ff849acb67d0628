/*
 * Shows a ranking page: the first three ranked users fill fixed podium views, and every later
 * entry goes into a scrolling list. initView reads the page and data type from the fragment
 * arguments, picks the background and accent styling for that page type, and builds the list
 * adapter. lazyData and tagShowFragment both call getData, which requests the ranking and splits
 * the result between the podium and the adapter. The styling fields written in initView are read
 * later by the adapter's convert. Each entry's live icon and avatar are wired by updateFollowUI
 * and OpenUser.
 */
package com.live.voice_room.main.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.MainRank
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

import java.util.LinkedList

class MainRankFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Sent as the first rankList argument and used to choose styling; types 1 and 2 tint the sign
     * icon, while types 3 and 4 swap in a different icon image.
     */
    private var currPageType = 1
    private var currDataType = 1

    private lateinit var rankAdapter: BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>

    /**
     * Despite its name, this holds a color int for page types 1 and 2 but a mipmap resource id for
     * types 3 and 4; convert branches on currPageType to use it as one or the other. Any other
     * page type leaves it at 0.
     */
    private var littleListImgColor=0
    private var pageTypeColor=0

    companion object {
        /**
         * The values are stored in the arguments bundle under the same keys that initView reads
         * back, so they survive the fragment being recreated.
         */
        fun getInstance(pageType: Int, dataType: Int): MainRankFragment {
            val fragment = MainRankFragment()
            val bundle = Bundle()
            bundle.putInt("pageType", pageType)
            bundle.putInt("dataType", dataType)
            fragment.arguments = bundle
            return fragment
        }

        const val typeDay: Int = 1
        const val typeWeek: Int = 2
        const val typeMonth: Int = 3
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_rank
    }

    override fun initView(views: View) {

        // Bundle.getInt returns 0 for a missing key, so the fallback of 3 only applies when no
        // arguments bundle was set at all.
        currPageType = arguments?.getInt("pageType") ?: 3
        currDataType = arguments?.getInt("dataType") ?: 1
        // A page type outside 1 to 4 leaves both colors at 0 and keeps the layout's default
        // background.
        when (currPageType) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.rankBgImg).setImageResource(R.mipmap.ic_rank_bg_123)
                littleListImgColor = Color.parseColor("#DDFD5F")
                pageTypeColor = Color.parseColor("#DDFD5F")
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.rankBgImg).setImageResource(R.mipmap.ic_rank_bg2_123)
                littleListImgColor = Color.parseColor("#78FBC1")
                pageTypeColor = Color.parseColor("#78FBC1")
            }
            3 -> {
                // This is a drawable id, not a color; the adapter passes it to setImageResource
                // for page types 3 and 4.
                littleListImgColor = R.mipmap.bd_ic_renqi_small
                pageTypeColor = Color.parseColor("#ffff0074")
            }
            4 -> {
                littleListImgColor = R.mipmap.bd_ic_shenhao_small
                pageTypeColor = Color.parseColor("#FF6E01")
            }


        }
        // Rows here start from the fourth ranked entry, because getData removes the first three
        // entries before calling setList.
        rankAdapter = object :
            BaseQuickAdapter<MainRank.RankInfo, BaseViewHolder>(R.layout.main_rank_item_rank) {
            override fun convert(holder: BaseViewHolder, item: MainRank.RankInfo) {
                item.run {
                    holder.setText(R.id.tv_number, getFormatDiamond(diamondNum))
                    holder.getView<TextView>(R.id.tv_number).setTextColor(pageTypeColor)
                    // This condition must match the branches in initView; passing a color to
                    // setImageResource, or a resource id to setColorFilter, would give the wrong
                    // image or tint.
                    if (currPageType == 3 || currPageType == 4) {
                        holder.getView<ImageView>(R.id.iv_sign).setImageResource(littleListImgColor)
                    } else {
                        holder.getView<ImageView>(R.id.iv_sign).setColorFilter(littleListImgColor)
                    }

                    // A mysteryFlag of 2 marks a hidden user, who gets a placeholder avatar and
                    // name. The click listener is cleared because view holders are recycled, and a
                    // previous row's OpenUser would otherwise stay attached.
                    if (mysteryFlag == 2) {
                        ImageUtil.loadCircleImg(mContext, holder.getView(R.id.hiv_head), R.mipmap.ic_mystery_man_avatar)
                        holder.setText(R.id.tv_name, getString(R.string.str_hide_person))
                        holder.getView<View>(R.id.rootView).setOnClickListener(null)
                    } else {
                        ImageUtil.loadCircleImg(mContext, holder.getView(R.id.hiv_head), Utils.handleImg(this.headimgUrl))
                        holder.setText(R.id.tv_name, nickname)
                        holder.getView<View>(R.id.rootView).setOnClickListener(
                            OpenUser(
                                userId,
                                mysteryFlag == 2
                            )
                        )
                    }

                    holder.setText(R.id.tv_rank, rankNum.toString())

                    val liveTypeIv = holder.getView<AppCompatImageView>(R.id.liveTypeIv)
                    // The head view is passed as null here, so list rows never get the 3dp padding
                    // that podium avatars receive when the user is not live.
                    updateFollowUI(liveTypeIv, null, this)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(mContext))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(rankAdapter)
    }

    override fun lazyData() {
        getData()
    }

    /**
     * The data is only refetched when the list is empty. Since the list only gets entries after
     * the top three, a ranking with three or fewer entries, or a failed load, triggers a new
     * request every time this fragment is shown.
     */
    override fun tagShowFragment() {
        super.tagShowFragment()
        if (rankAdapter.data.size <= 0)
            getData()
    }

    /**
     * cycleSign is passed through to rankList unchanged, and defaults to 1 when callers omit it.
     */
    fun getData(cycleSign: Int = 1) {
        MainApi.getInstance().rankList(currPageType, currDataType, cycleSign)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<MainRank?>() {
                // The result is copied into a LinkedList so that removeAt(0) can pop entries one
                // at a time into podium slots 1, 2 and 3. For example, 5 entries put ranks 1 to 3
                // on the podium and 2 rows in the list.
                override fun onSuccess(rank: MainRank?) {
                    val data = LinkedList<MainRank.RankInfo>()
                    // When the response or its result is null, the podium views keep whatever they
                    // showed before, while the empty list below still clears the adapter and shows
                    // the empty state.
                    if (rank != null && rank.result != null) {
                        data.addAll(rank.result!!)
                        // 设置第一名数据
                        var num1 = if (data.size > 0) data.removeAt(0) else null
                        if (num1 != null) {
                            val isMysteryFlag = num1.mysteryFlag == 2
                            if (isMysteryFlag) {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head1), R.mipmap.ic_mystery_man_avatar)
                                requireView().findViewById<TextView>(R.id.tv_name1).text = getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head1), Utils.handleImg(num1.headimgUrl))
                                requireView().findViewById<TextView>(R.id.tv_name1).text = num1.nickname
                            }
                            requireView().findViewById<TextView>(R.id.tv_number1).text = getFormatDiamond(num1.diamondNum)

                            val headView = requireView().findViewById<HImageView>(R.id.hiv_head1)
                            val liveTypeIv = requireView().findViewById<ImageView>(R.id.liveTypeIv1)
                            updateFollowUI(liveTypeIv, headView, num1)

                            // Both the avatar and the name open the profile, and these listeners
                            // replace any set by an earlier load.
                            headView.setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                            requireView().findViewById<TextView>(R.id.tv_name1).setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                        } else {
                            ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head1), R.mipmap.live_ic_tuhao2)
                            requireView().findViewById<TextView>(R.id.tv_name1).text = getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tv_number1).text = ""
                            // This must be hidden explicitly because the filled branch may have
                            // made it visible on an earlier load.
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv1).visibility = View.GONE
                            val padding = ViewUtil.dip2px(3.0f)
                            requireView().findViewById<HImageView>(R.id.hiv_head1).setPaddingRelative(padding, padding, padding, padding)
                        }

                        // 设置第二名数据
                        num1 = if (data.size > 0) data.removeAt(0) else null
                        // Same filling as slot 1, for the second entry, using the views suffixed
                        // 2.
                        if (num1 != null) {
                            val isMysteryFlag = num1.mysteryFlag == 2
                            if (isMysteryFlag) {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head2), R.mipmap.ic_mystery_man_avatar)
                                requireView().findViewById<TextView>(R.id.tv_name2).text = getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head2), Utils.handleImg(num1.headimgUrl))
                                requireView().findViewById<TextView>(R.id.tv_name2).text = num1.nickname
                            }
                            requireView().findViewById<TextView>(R.id.tv_number2).text = getFormatDiamond(num1.diamondNum)

                            val headView = requireView().findViewById<HImageView>(R.id.hiv_head2)
                            val liveTypeIv = requireView().findViewById<ImageView>(R.id.liveTypeIv2)
                            updateFollowUI(liveTypeIv, headView, num1)

                            headView.setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                            requireView().findViewById<TextView>(R.id.tv_name2).setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                        } else {
                            ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head2), R.mipmap.live_ic_tuhao2)
                            requireView().findViewById<TextView>(R.id.tv_name2).text = getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tv_number2).text = ""
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv2).visibility = View.GONE
                            val padding = ViewUtil.dip2px(3.0f)
                            requireView().findViewById<HImageView>(R.id.hiv_head2).setPaddingRelative(padding, padding, padding, padding)
                        }

                        // 设置第三名数据
                        num1 = if (data.size > 0) data.removeAt(0) else null
                        // Same filling as slot 1, for the third entry, using the views suffixed 3.
                        if (num1 != null) {
                            val isMysteryFlag = num1.mysteryFlag == 2
                            if (isMysteryFlag) {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head3), R.mipmap.ic_mystery_man_avatar)
                                requireView().findViewById<TextView>(R.id.tv_name3).text = getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head3), Utils.handleImg(num1.headimgUrl))
                                requireView().findViewById<TextView>(R.id.tv_name3).text = num1.nickname
                            }
                            requireView().findViewById<TextView>(R.id.tv_number3).text = getFormatDiamond(num1.diamondNum)

                            val headView = requireView().findViewById<HImageView>(R.id.hiv_head3)
                            val liveTypeIv = requireView().findViewById<ImageView>(R.id.liveTypeIv3)
                            updateFollowUI(liveTypeIv, headView, num1)

                            headView.setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                            requireView().findViewById<TextView>(R.id.tv_name3).setOnClickListener(OpenUser(num1.userId, isMysteryFlag))
                        } else {
                            ImageUtil.loadCircleImg(mContext, requireView().findViewById(R.id.hiv_head3), R.mipmap.live_ic_tuhao2)
                            requireView().findViewById<TextView>(R.id.tv_name3).text = getString(R.string.no_person)
                            requireView().findViewById<TextView>(R.id.tv_number3).text = ""
                            requireView().findViewById<AppCompatImageView>(R.id.liveTypeIv3).visibility = View.GONE
                            val padding = ViewUtil.dip2px(3.0f)
                            requireView().findViewById<HImageView>(R.id.hiv_head3).setPaddingRelative(padding, padding, padding, padding)
                        }
                    }

                    // Only the remaining entries are counted here, so a ranking of exactly three
                    // shows a full podium together with the empty state.
                    showEmptyView(data.size == 0)
                    rankAdapter.setList(data)
                }

                // Errors are ignored, so all views keep their previous contents and the adapter is
                // left unchanged.
                override fun onError(e: HttpErrorException) {

                }

            })
    }

    /**
     * The click listener is attached even when the icon ends up hidden. Clicks on a hidden user's
     * icon do nothing; otherwise userFollowTag is used as the roomId of the room to enter.
     */
    private fun updateFollowUI(liveTypeIv: ImageView, headview: View?, item: MainRank.RankInfo) {
        liveTypeIv.setOnClickListener {
            if (item.mysteryFlag == 2) {
                return@setOnClickListener
            }
            LiveStartHelperNew.enterLiveActivity(mContext, LiveStartConfigBuilder().apply {
                roomId = item.userFollowTag
            })
        }
        // 跟随直播的人
        val isFollowPersonOfLive = item.userFollowTag > 0
        // A positive userFollowTag means the user is live, which shows the live icon. Zero or
        // negative hides the icon and insets the avatar by 3dp when one is given.
        if (isFollowPersonOfLive) {
            liveTypeIv.visibility = View.VISIBLE
            ImageUtil.loadImg(mContext, liveTypeIv, R.mipmap.icon_liveing)
        } else {
            liveTypeIv.visibility = View.GONE
            if (headview != null) {
                val padding = ViewUtil.dip2px(3.0f)
                headview.setPaddingRelative(padding, padding, padding, padding)
            }
        }
    }


    /**
     * When true, the state view is switched to STATE_EMPTY; when false, it is only hidden.
     */
    fun showEmptyView(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<ViewState>(R.id.ll_no_more).setState(ViewState.STATE_EMPTY)
        } else {
            requireView().findViewById<ViewState>(R.id.ll_no_more).visibility = View.GONE
        }
    }

    /**
     * The amount is converted to its decimal string and passed to Utils.getFormatNumber for
     * display.
     */
    fun getFormatDiamond(diamond: Long): String {
        return Utils.getFormatNumber(diamond.toString())
    }


    /**
     * The listener captures the id and the hidden flag when it is created, so it does not change
     * if the row is later rebound.
     */
    inner class OpenUser(var id: Long, var isMysteryMan: Boolean = false) : View.OnClickListener {
        override fun onClick(view: View) {
            // Does nothing for the signed-in user's own id or for hidden users; any other id opens
            // that user's main page.
            if (id == UserUtil.userId || isMysteryMan) return
            UserMainActivity.start(mContext, id)
        }
    }
}
