/*
 * Shows home-page rank lists as a vertical banner that users cannot swipe, where each slide
 * previews the top three avatars of one rank. A caller picks a group with getRank, which stores
 * the type in currType and fetches BannerRank. If the reply still matches currType, initData
 * rebuilds the shared itemNewList and the list is handed back to the banner. RankAdapter reads
 * that same list and uses each IndexRank's type as its view type and to pick the slide's title,
 * colors, flags and the lucky-rank pulse animation. Tapping a slide, after a login check, opens
 * MainRankNewActivity on a different rank type than the one shown.
 */
package com.live.voice_room.main.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setTypeFaceAlibabaPuHuiTi
import com.live.voice_room.R
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BannerRank
import com.live.voice_room.main.view.activity.MainRankNewActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

//首页榜单轮播
class MainRankNewView : Banner<MainRankNewView.IndexRank, MainRankNewView.RankAdapter> {
    constructor(context: Context) : super(context)
    /**
     * Only this constructor calls init. Kotlin runs the property initializers, including
     * itemNewList and bankAdapter, before this body, so init already sees an empty list.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * Type of the latest getRank request. initData branches on it, and a reply for any other type
     * is dropped.
     */
    private var currType = rankPopulType //当前数据：人气/土豪
    /**
     * Single list shared by the adapter and setDatas; initData clears and refills it in place.
     */
    private val itemNewList: MutableList<IndexRank> = mutableListOf()

    private fun init() {
        // Ties the banner to the host activity's lifecycle when the context is a FragmentActivity;
        // other contexts get no observer.
        context.let {
            if (it is FragmentActivity) {
                this.addBannerLifecycleObserver(it)
            }
        }
        // Users cannot swipe; slides change only through the banner itself.
        viewPager2.isUserInputEnabled = false
        // Layout preview uses a fixed 12 px radius; at runtime 12 dp is converted to pixels.
        if (isInEditMode) {
            setBannerRound(12f)
        } else {
            setBannerRound(ViewUtil.dip2px(12.0f).toFloat())
        }
        setOrientation(VERTICAL)
        bankAdapter = RankAdapter(itemNewList)
        setAdapter(bankAdapter)

        // Nothing happens unless the login check passes. Each slide opens a different rank than it
        // shows: a popularity slide (1) opens type 3 and a charm slide (4) opens type 1. Lucky
        // slides (5) match no branch and do nothing.
        setOnBannerListener {item,_ ->
            if (UserUtil.isLoginToDialog()) {
                when (item.type) {
                    rankPopulType -> MainRankNewActivity.startActivity(context, rankHaoQiType)
                    rankShenHaoType -> MainRankNewActivity.startActivity(context, rankCharmType)
                    rankHaoQiType -> MainRankNewActivity.startActivity(context, rankShenHaoType)
                    rankCharmType -> MainRankNewActivity.startActivity(context, rankPopulType)
                }
            }
        }
    }

    /**
     * Only rankPopulType selects the popularity group in initData; every other value selects the
     * charm group.
     */
    fun getRank(type: Int) {
        currType = type
        MainApi.getInstance().bannerRank(currType, 0)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<BannerRank>() {
                override fun onSuccess(t: BannerRank?) {
                    // The type check drops stale replies: after getRank(1) then getRank(4), the
                    // reply for 1 arrives while currType is 4 and is ignored. A null body leaves
                    // visibility and slides as they were.
                    if (t != null && type == currType) {
                        visibility = VISIBLE
                        initData(t)
                        setDatas(itemNewList)
                    }
                }

                override fun onError(e: HttpErrorException) {
                    // Any request failure hides the whole banner until a later success shows it
                    // again.
                    visibility = GONE
                }
            })
    }

    /**
     * Slides appear in the order they are added, and any null rank is skipped, so the list holds
     * zero to three entries. For example, type 1 with shenhaoRank null gives [popularity, lucky].
     * tigerRank becomes the lucky slide in both groups.
     */
    private fun initData(t: BannerRank) {
        itemNewList.clear()
        if (currType == rankPopulType) {//人气榜 和 神豪榜
            t.popularityRank?.let {
                itemNewList.add(IndexRank(rankPopulType, it))
            }
            t.shenhaoRank?.let {
                itemNewList.add(IndexRank(rankShenHaoType, it))
            }
            t.tigerRank?.let {
                itemNewList.add(IndexRank(rankLuckyType, it))
            }
        } else { //魅力值榜 和 豪气值榜
            t.charmRank?.let {
                itemNewList.add(IndexRank(rankCharmType, it))
            }
            t.prideRank?.let {
                itemNewList.add(IndexRank(rankHaoQiType, it))
            }
            t.tigerRank?.let {
                itemNewList.add(IndexRank(rankLuckyType, it))
            }
        }
    }

    /**
     * Binds IndexRank slides from the list passed at construction, which is itemNewList.
     */
    inner class RankAdapter(mDatas: List<IndexRank>) :
        BannerAdapter<IndexRank, RankItemHolder>(mDatas) {

        /**
         * Each rank type is its own view type. Charm and HaoQi holders get a background, flags and
         * text color that are never reset for other types, and this keeps them from being reused
         * for those types.
         */
        override fun getItemViewType(position: Int): Int {
            return getRealData(position).type
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): RankItemHolder {
            // Inflating without a parent drops the root's XML layout params, so MATCH_PARENT is
            // set here; ViewPager2 requires pages that fill it.
            val view: View = android.view.View.inflate(parent.context, R.layout.main_item_rank_item, null)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = layoutParams
            return RankItemHolder(view)
        }
        /**
         * Types 1, 2 and 5 set only the title, and lucky also starts the animation. Types 3 and 4
         * also set the background, both flag images and the text color.
         */
        override fun onBindView(holder: RankItemHolder, data: IndexRank, position: Int, size: Int) {
            val rankInfoList = data.rankData
            when (data.type) {
                rankPopulType -> holder.tv_text.text = context.getString(R.string.hot_rank)
                rankShenHaoType -> holder.tv_text.text = context.getString(R.string.rich_rank)
                rankHaoQiType -> {
                    holder.fl_rank.setBackgroundResource(R.color.color_main_dialog_bg)
                    holder.flagImg.setImageResource(R.mipmap.ic_main_rank_people_flag)
                    holder.flagRightIv.setImageResource(R.mipmap.ic_main_rank_people_flag_right)
                    holder.tv_text.text = context.getString(R.string.roller_rank)
                    holder.tv_text.setTextColor(ContextCompat.getColor(
                            context,
                            R.color.color_main_1
                        )
                    )
                }

                rankCharmType -> {
                    holder.fl_rank.setBackgroundResource(R.color.color_main_dialog_bg)
                    holder.flagImg.setImageResource(R.mipmap.ic_main_rank_charm_flag)
                    holder.flagRightIv.setImageResource(R.mipmap.ic_main_rank_charm_flag_right)
                    holder.tv_text.text = context.getString(R.string.popularity_rank)
                    holder.tv_text.setTextColor(ContextCompat.getColor(
                            context,
                            R.color.color_main_1
                        )
                    )
                }

                rankLuckyType -> {
                    holder.tv_text.text = context.getString(R.string.lucky_rank)
                    val scanX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f)
                    val scanY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
                    // Cancels the holder's earlier animator before starting another, so rebinding
                    // does not leave extra endless animations running.
                    holder.anim?.cancel()
                    val anim = ObjectAnimator.ofPropertyValuesHolder(holder.animImg, scanX, scanY)
                    holder.anim = anim
                    anim.setDuration(2000)
                    // -1 repeats forever; each cycle scales animImg 1 → 1.1 → 1 over 2000 ms.
                    anim.setRepeatCount(-1)
                    anim.start()
                }
            }

            // Avatar slots 1 to 3 show list entries 0 to 2, so a list of two shows slots 1 and 2
            // and hides slot 3. mysteryFlag 2 shows the mystery avatar instead of the user's
            // image.
            if (!rankInfoList.isNullOrEmpty()) {
                val rankInfo = rankInfoList[0]
                holder.fl_person1.visibility = VISIBLE
                if (rankInfo.mysteryFlag == 2) {
                    holder.iv_head1.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageUtil.loadCircleImg(context, holder.iv_head1, Utils.handleImg(rankInfo.headimgUrl))
                }
            } else {
                // A hidden slot still gets the placeholder image, so a recycled holder does not
                // keep an earlier user's avatar.
                holder.fl_person1.visibility = GONE
                ImageUtil.loadCircleImg(context, holder.iv_head1, R.mipmap.live_ic_tuhao2)
            }

            // The isNullOrEmpty check also lets the nullable list be indexed.
            if (!rankInfoList.isNullOrEmpty() && rankInfoList.size > 1) {
                val rankInfo = rankInfoList[1]
                holder.fl_person2.visibility = VISIBLE
                if (rankInfo.mysteryFlag == 2) {
                    holder.iv_head2.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageUtil.loadCircleImg(context, holder.iv_head2, Utils.handleImg(rankInfo.headimgUrl))
                }
            } else {
                holder.fl_person2.visibility = GONE
                ImageUtil.loadCircleImg(context, holder.iv_head2, R.mipmap.live_ic_tuhao2)
            }

            if (!rankInfoList.isNullOrEmpty() && rankInfoList.size > 2) {
                val rankInfo = rankInfoList[2]
                holder.fl_person3.visibility = VISIBLE
                if (rankInfo.mysteryFlag == 2) {
                    holder.iv_head3.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    ImageUtil.loadCircleImg(context, holder.iv_head3, Utils.handleImg(rankInfo.headimgUrl))
                }
            } else {
                holder.fl_person3.visibility = GONE
                ImageUtil.loadCircleImg(context, holder.iv_head3, R.mipmap.live_ic_tuhao2)
            }
        }
    }

    /**
     * Looks up the slide's views once per holder and keeps the lucky animator so later binds can
     * cancel it.
     */
    inner class RankItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var view: View
        var fl_rank: View                    //布局根部
        var tv_text: TextView                //标题
        var flagImg: ImageView               //左上角标识
        var flagRightIv: ImageView           //右上角标识
        var iv_head1: ImageView              //第一个头像
        var iv_head2: ImageView              //第二个头像
        var iv_head3: ImageView              //第三个头像
        var fl_person1: FrameLayout          //第一个头像布局
        var fl_person2: FrameLayout          //第二个头像布局
        var fl_person3: FrameLayout          //第三个头像布局
        var animImg: View?                   //lucky动画背景
        var anim: ObjectAnimator? = null     //lucky动画

        init {
            view=itemView
            // fl_rank and animImg are resolved through a different R class than the other views.
            fl_rank = itemView.findViewById(com.chunfeng.live.cavs.R.id.fl_rank)
            tv_text = itemView.findViewById(R.id.tv_text)
            // The title font is set once when the holder is created, not on each bind.
            tv_text.setTypeFaceAlibabaPuHuiTi(context.assets)
            flagImg = itemView.findViewById(R.id.flagImg)
            flagRightIv = itemView.findViewById(R.id.flagRightIv)
            iv_head1 = itemView.findViewById(R.id.iv_head1)
            iv_head2 = itemView.findViewById(R.id.iv_head2)
            iv_head3 = itemView.findViewById(R.id.iv_head3)
            fl_person1 = itemView.findViewById(R.id.fl_person1)
            fl_person2 = itemView.findViewById(R.id.fl_person2)
            fl_person3 = itemView.findViewById(R.id.fl_person3)
            animImg = itemView.findViewById(com.chunfeng.live.cavs.R.id.animImg)
        }
    }

    /**
     * type is one of the rank constants and drives view type, styling and click target. rankData
     * may be null or hold fewer than three entries.
     */
    data class IndexRank(var type: Int, var rankData: List<BannerRank.RankData>?)

    /**
     * Set by init; after that it refers to the same adapter passed to setAdapter.
     */
    private var bankAdapter: RankAdapter? = null

    /**
     * Rank constants 1 to 5 are shared by IndexRank.type, getRank and
     * MainRankNewActivity.startActivity.
     */
    companion object {
        const val rankPopulType = 1 //人气榜
        const val rankShenHaoType = 2 //神豪榜
        const val rankHaoQiType = 3 //豪气榜
        const val rankCharmType = 4 //魅力榜
        const val rankLuckyType = 5 //幸运榜

        const val headerVideoType = 1 //视频房
        const val headerVoiceType = 2 //语音房
    }
}
