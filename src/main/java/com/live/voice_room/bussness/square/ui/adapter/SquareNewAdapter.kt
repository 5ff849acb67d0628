/*
 * Binds a mixed list of square feed entries to RecyclerView rows: tag strips, post cards in list
 * and detail form, empty placeholders, a count header and comment rows, with one layout chosen by
 * each item's itemType. For posts, convert either applies only the watch or reward payload refresh
 * and returns, or does a full bind that hides every media sub-view and then shows the one matching
 * square.type. The shared field playingVoiceIndex records which adapter position owns the current
 * voice clip; the voice listener, stopVoice, pauseVoice, stopVoiceOnly, sendVoiceStateBus and
 * updateVoiceStateView all read it to update that item's voice_status and its on-screen view.
 * Server actions (view counts, popup rewards, paid unlocks, comment like, delete and report) go
 * through SquareApi, and their observers are handed this adapter so they can refresh rows. The
 * reward popup keeps the chosen amount in money until its give button sends it.
 */
package com.live.voice_room.bussness.square.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.Tags
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.VoiceStateVo
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity
import com.live.voice_room.bussness.square.ui.activity.SquareCouponsNewActivity
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity
import com.live.voice_room.bussness.square.ui.dialog.GoddessCertificationDialog
import com.live.voice_room.bussness.square.ui.widget.SquareItemGiftView
import com.live.voice_room.bussness.square.ui.widget.SquareItemImgView
import com.live.voice_room.bussness.square.ui.widget.SquareItemRewardView
import com.live.voice_room.bussness.square.ui.widget.SquareItemVideoView
import com.live.voice_room.bussness.square.ui.widget.SquareItemVoiceNewView
import com.live.voice_room.bussness.square.util.AudioPlayerAdvanced
import com.live.voice_room.bussness.square.util.NumberFormatUril
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.ExpandTextView
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.greenrobot.eventbus.EventBus

class SquareNewAdapter(recyclerView: RecyclerView) : BaseMultiItemQuickAdapter<SquareItem, BaseViewHolder>(null) {
    /**
     * Registers one layout per SquareItem type constant; convert switches on the same constants,
     * so a new row type needs both a registration here and a branch there.
     */
    init {
        addItemType(SquareItem.tag, R.layout.square_item_tag)
        addItemType(SquareItem.dynamicItem, R.layout.square_item_dynamic_item)
        addItemType(SquareItem.empty, R.layout.square_item_empty)
        addItemType(SquareItem.dynamicDetails, R.layout.square_item_dynamic_details)
        addItemType(SquareItem.number, R.layout.square_item_number)
        addItemType(SquareItem.text, R.layout.square_item_text)
        addItemType(SquareItem.empty_, R.layout.square_item_empty_)
        addItemType(SquareItem.empty_dismiss, R.layout.square_item_empty_dismiss)
    }

    /**
     * Stores the id that comment rows pass, as a Long, to SquareCommentDetailActivity when their
     * reply area is tapped; it stays 0 until this is called.
     */
    fun setId(squareId: Int) {
        this.squareId = squareId
    }

    //音频播放的 position
    var playingVoiceIndex = -1
    /**
     * Set to false at the start of startNumAnim; while it is false, each counting step starts a
     * new scale pulse on the diamond icon. AnimListener is handed this adapter when each pulse
     * starts.
     */
    internal var isAnim = false

    /**
     * popupWindow 打赏金币
     */
    internal var popWindowRewards: PopupWindow? = null

    /**
     * Reward amount picked in the popup: reset to 100 each time the popup opens, changed by the
     * three amount buttons, and sent as the money of a type 3 update when give is tapped.
     */
    private var money: Int = 100

    private var squareId = 0

    //是否是我的广场页面
    private var isMySquarePage = false;

    /**
     * The default argument means a call with no value switches empty rows back to the general
     * empty message rather than the personal one.
     */
    fun isMySquarePage(isMySquarePage: Boolean = false) {
        this.isMySquarePage = isMySquarePage
    }

    /**
     * Delegates with the shared empty payload list, so the payload branch is skipped and every row
     * gets a full bind.
     */
    override fun convert(holder: BaseViewHolder, item: SquareItem) {
        convert(holder, item, emptyList)
    }

    /**
     * Both overloads end here; a non-empty payload list only refreshes post counters, while an
     * empty one rebuilds the whole row for its item type.
     */
    override fun convert(baseViewHolder: BaseViewHolder, squareItem: SquareItem, payloads: List<Any>) {
        when (squareItem.itemType) {
            SquareItem.tag -> {
                // Each bind builds a new horizontal LinearLayoutManager and a fresh TagAdapter
                // filled with tags.tags, so a recycled row never keeps the tags of the item it
                // showed before.
                val tags: Tags = squareItem as Tags
                val tagRecyclerView = baseViewHolder.getView<RecyclerView>(R.id.squareTagRecycleView)
                tagRecyclerView.setLayoutManager(
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                )
                val tagAdapter = TagAdapter()
                tagAdapter.addData(tags.tags)
                tagRecyclerView.setAdapter(tagAdapter)
            }

            // List and detail post rows share this binding; they differ only in that list rows
            // open the detail page on tap and detail rows force the text open.
            SquareItem.dynamicItem, SquareItem.dynamicDetails -> {
                val square: Square = squareItem as Square
                val itemBottomMenuLL = baseViewHolder.getView<LinearLayout>(R.id.itemBottomMenuLL)
                val commentNumTv = baseViewHolder.getView<AppCompatTextView>(R.id.commentNumTv)

                val tv_diamond = baseViewHolder.getView<AppCompatTextView>(com.chunfeng.live.cavs.R.id.tv_diamond)
                val ivDiamond = baseViewHolder.getView<AppCompatImageView>(R.id.iv_diamond_item)

                val tv_rewards = baseViewHolder.getView<AppCompatTextView>(R.id.tv_rewards)
                val tv_watch = baseViewHolder.getView<AppCompatTextView>(R.id.tv_watch)
                val liveTypeIv = baseViewHolder.getView<AppCompatImageView>(R.id.liveTypeIv)
                val squareItemVideoWatchNumTv = baseViewHolder.getView<AppCompatTextView>(R.id.videoWatchNumTv)
                // Hidden first on every bind; it is shown again only by the video branch when
                // status is "2" or by a watch payload for a non-voice post.
                squareItemVideoWatchNumTv.visibility = View.GONE

                // The live badge uses userFollowTag as the room id; a value above 0 shows the
                // badge, otherwise it goes INVISIBLE and keeps its space in the layout.
                liveTypeIv.setOnClickListener {
                    LiveStartHelperNew.enterLiveActivity(
                        context,
                        LiveStartConfigBuilder().apply { setRoomId(square.userFollowTag) }
                    )
                }
                val isLiving = square.userFollowTag > 0
                if (isLiving) {
                    liveTypeIv.visibility = View.VISIBLE
                    ImageUtil.loadImg(context, liveTypeIv, R.mipmap.icon_liveing)
                } else {
                    liveTypeIv.visibility = View.INVISIBLE
                }
                //更新观看人数 或者 打赏人数
                if (payloads.isNotEmpty()) {
                    for (payload in payloads) {
                        if (NOTIFY_ITEM_WATCH == payload) {
                            //根据不同类型更新观看人数
                            if (square.type == "2") {
                                tv_watch.visibility = View.VISIBLE
                                tv_watch.text =
                                    context.getString(R.string.square_listen, NumberFormatUril.formatUnit(square.seeNum))
                                squareItemVideoWatchNumTv.visibility = View.GONE
                            } else {
                                squareItemVideoWatchNumTv.visibility = View.VISIBLE
                                squareItemVideoWatchNumTv.text =
                                    context.getString(R.string.square_watch, square.seeNum)
                                tv_watch.visibility = View.GONE
                            }
                        } else if (NOTIFY_ITEM_REWARD == payload) {
                            //更新打赏人数
                            tv_rewards.text = context.getString(
                                R.string.square_reward_1,
                                NumberFormatUril.formatUnit(square.givePersonNum)
                            )
                        }
                    }
                    // Returning here leaves every other view as the last full bind set it, so a
                    // payload only makes sense for a row that was already fully bound; the live
                    // badge above is still refreshed.
                    return
                }
                // Only list rows open the detail page on tap; openDynamicDetail applies the paid,
                // locked and review checks before anything opens.
                if (squareItem.itemType == SquareItem.dynamicItem) {
                    baseViewHolder.getView<View>(R.id.rl_main).setClickNotDoubleListener { openDynamicDetail(square) }
                }
                // Only status "2" shows the bottom menu and uses a 16dp bottom spacer; every other
                // status hides the menu and uses 25dp.
                val isCheckSuc = square.status == "2"
//                视频状态非审核通过隐藏评论转发点赞收礼等
                val mLayoutParams =
                    (baseViewHolder.getView<View>(R.id.space_bottom).layoutParams as ConstraintLayout.LayoutParams)
                mLayoutParams.height = ViewUtil.dip2px(if (isCheckSuc) 16.0f else 25.0f)
                baseViewHolder.getView<View>(R.id.space_bottom).layoutParams = mLayoutParams
                itemBottomMenuLL.visibility = if (isCheckSuc) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // Tapping the avatar enters the live room roomId when roomStatu is 1; otherwise it
                // opens the author's profile, except for the current user's own posts, where the
                // tap does nothing.
                var ivHead = baseViewHolder.getView<AppCompatImageView>(com.chunfeng.live.cavs.R.id.iv_head)
                ImageUtil.loadCircleImg(context, ivHead, square.headImg)
                ivHead.setClickNotDoubleListener {
                    if (square.roomStatu == 1) {
                        LiveStartHelperNew.enterLiveActivity(
                            context,
                            LiveStartConfigBuilder().apply { setRoomId(square.roomId) }
                        )
                    } else {
                        if (square.userId == UserUtil.getUserId()) {
                            return@setClickNotDoubleListener
                        }
                        UserMainActivity.start(
                            context,
                            square.userId
                        )
                    }
                }

                // The more button is wired to ConvertClickListener, which receives both the post
                // and this adapter.
                baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.iv_more).setClickNotDoubleListener(
                    ConvertClickListener(square, this)
                )

                baseViewHolder.getView<AppCompatTextView>(com.chunfeng.live.cavs.R.id.tv_name)
                    .also { baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_name, square.nickName) }
                baseViewHolder.getView<AppCompatTextView>(com.chunfeng.live.cavs.R.id.tv_time)
                    .also { baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_time, square.getCreateTime()) }

                val iv_woman = baseViewHolder.getView<AppCompatImageView>(com.chunfeng.live.cavs.R.id.iv_woman)
                // For goddess posts, the name and the badge both open the certification dialog;
                // for others both listeners are cleared, so a recycled holder does not keep a
                // listener set for an earlier goddess post.
                val womanCertification = View.OnClickListener { GoddessCertificationDialog.showDialog(context) }
                if (square.isGoddess) {
                    iv_woman.visibility = View.VISIBLE
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_name)
                        .setClickNotDoubleListener(womanCertification)
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.iv_woman)
                        .setClickNotDoubleListener(womanCertification)
                } else {
                    iv_woman.visibility = View.GONE
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_name).setOnClickListener(null)
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.iv_woman).setOnClickListener(null)
                }

                val tv_valid = baseViewHolder.getView<AppCompatTextView>(R.id.tv_valid)
                // Status "1" shows the tv_valid label; any other status hides it.
                if (square.status == "1") {
                    tv_valid.visibility = View.VISIBLE
                } else {
                    tv_valid.visibility = View.GONE
                }

                var currentText = ""
                val tvInfo = baseViewHolder.getView<ExpandTextView>(com.chunfeng.live.cavs.R.id.tv_info)
                val divideView = baseViewHolder.getView<View>(R.id.squareDivideView)
                // Resets the minimum height each bind because type "4" raises it to 56dp, and a
                // recycled holder would otherwise keep that height.
                baseViewHolder.getView<ExpandTextView>(com.chunfeng.live.cavs.R.id.tv_info).minimumHeight = 0
                currentText = square.content2
                // An empty content2 hides both the text and its divider; otherwise the text is
                // set, detail rows open it fully, and ContentClickListener gets the view, text,
                // item, adapter and post.
                if (currentText.isEmpty()) {
                    divideView.visibility = View.GONE
                    tvInfo.visibility = View.GONE
                } else {
                    divideView.visibility = View.VISIBLE
                    tvInfo.visibility = View.VISIBLE
                    tvInfo.currentText = currentText
                    if (squareItem.itemType == SquareItem.dynamicDetails) {
                        tvInfo.isExpand = true
                    }
                    tvInfo.setClickListener(ContentClickListener(tvInfo, currentText, squareItem, this, square))
                }

                val hotTopicTv = baseViewHolder.getView<AppCompatTextView>(R.id.hotTopicTv)
                // A non-empty labelName is shown as "#" plus the name; the click listener is
                // attached either way and opens the topic page with labelId converted to Int.
                if (!TextUtils.isEmpty(square.labelName)) {
                    hotTopicTv.visibility = View.VISIBLE
                    hotTopicTv.text = "#${square.labelName}"
                } else {
                    hotTopicTv.visibility = View.GONE
                }
                hotTopicTv.setClickNotDoubleListener {
                    val labelId = square.labelId
                    SquareTopicDetailNewActivity.start(context, labelId.toInt(), square.labelName)
                }

                // Hidden on every full bind; the voice branch shows it again for approved posts.
                tv_watch.visibility = View.GONE
                tv_rewards.text = context.getString(
                    R.string.square_reward_1,
                    NumberFormatUril.formatUnit(square.givePersonNum)
                )

                // Blocks with a toast when isGived is 2, money parses above 0 and the viewer is
                // not the author; otherwise a logged-in user (or one who logs in through the
                // dialog) opens the coupons page for this post id.
                val rankClickListener = View.OnClickListener {
                    if (square.isGived == 2 && square.money.toInt() > 0 && square.getUserId() != UserUtil.getUserId()) {
                        ToastUtil.showMsg(context.getString(R.string.need_pay_see))
                        return@OnClickListener
                    }
                    if (UserUtil.isLoginToDialog()) SquareCouponsNewActivity.startActivity(context, square.id.toInt())
                }
                tv_rewards.setClickNotDoubleListener(rankClickListener)
                // incomeNum is a string, and the icon choice compares it exactly with "0"; a value
                // such as "00" would pick the sparkling icon.
                val diamond = square.incomeNum
                tv_diamond.text = NumberFormatUril.formatUnitBillon(diamond)

                val diamondIconRes = if (diamond == "0") R.mipmap.sq_diamond
                else R.mipmap.ic_diamond_sparkling_60x60
                //收到打赏
                if (diamond == "0") {
                    ImageUtil.loadImg(
                        context, ivDiamond, diamondIconRes
                    )
                } else {
                    ImageUtil.loadImg(
                        context, ivDiamond, diamondIconRes
                    )
                }
                // The diamond icon and its count share this listener: after the login check it
                // opens the reward popup anchored under the count text.
                val rewardClickListener = View.OnClickListener {
                    if (UserUtil.isLoginToDialog()) initPopWindow(square, tv_diamond)
                }
                ivDiamond.setClickNotDoubleListener(rewardClickListener)
                tv_diamond.setClickNotDoubleListener(rewardClickListener)

                commentNumTv.text = NumberFormatUril.formatUnit(square.commentNum)

                // All media sub-views are hidden before the type switch, so a recycled holder
                // shows only the view for this post's type; an unknown type leaves all of them
                // hidden.
                val squareItemImgView = baseViewHolder.getView<SquareItemImgView>(R.id.square_img_view)
                squareItemImgView.visibility = View.GONE
                val squareVoiceProgressView =
                    baseViewHolder.getView<SquareItemVoiceNewView>(R.id.squareVoiceProgressView)
                squareVoiceProgressView.visibility = View.GONE
                val squareItemVideoView = baseViewHolder.getView<SquareItemVideoView>(R.id.square_video_view)
                val squareItemVideoCl = baseViewHolder.getView<ConstraintLayout>(R.id.squareVideoCl)
                squareItemVideoCl.visibility = View.GONE
                val squareGiftView = baseViewHolder.getView<SquareItemGiftView>(R.id.square_gift_view)
                squareGiftView.visibility = View.GONE
                val squareItemRewardView = baseViewHolder.getView<SquareItemRewardView>(R.id.square_reward_view)
                squareItemRewardView.visibility = View.GONE

                when (square.type) {
                    /**
                     * 图片 type:1
                     */
                    "1" -> {
                        //设置图文子view相关
                        squareItemImgView.visibility = View.VISIBLE
                        // Type "1": the image grid is bound with the post's url and ext values.
                        squareItemImgView.bindData(square.url, square.ext)
                    }
                    /**
                     * 语音 type:2
                     */
                    "2" -> {
                        // The voice view is started from the item's stored voice_status, so after
                        // scrolling a row comes back in the state the data recorded, not the state
                        // of the recycled view.
                        squareVoiceProgressView.visibility = View.VISIBLE
                        if (square.status == "2") {
                            tv_watch.visibility = View.VISIBLE
                            tv_watch.text =
                                context.getString(R.string.square_listen, NumberFormatUril.formatUnit(square.seeNum))
                        }
                        // Any Throwable from setting up the voice view is caught and discarded, so
                        // binding carries on to the paid-content check below.
                        try {
                            kotlin.run {
                                squareVoiceProgressView.initData(
                                    square.headImg,
                                    square.url,
                                    square.videoTime,
                                    initPlayState = square.voice_status
                                )
                                squareVoiceProgressView.setVoicePlayListener(
                                    object : SquareItemVoiceNewView.VoicePlayListener {
                                        override fun playStateChange(playState: Int) {
                                            // The position is looked up when the callback fires,
                                            // not at bind time, so it stays right after rows above
                                            // are inserted or removed.
                                            val showPos = getItemPosition(square)
                                            // Example: clip 3 is playing and the user starts clip
                                            // 7: item 3's voice_status becomes STOP and its view
                                            // is stopped with isStopVoice false, item 7 sends a
                                            // type 2 update if the viewer is not its author, and
                                            // playingVoiceIndex becomes 7.
                                            if (SquareItemVoiceNewView.VOICE_STATA_PLAYING == playState) {
                                                /*先停掉原来播放的 再播放新的*/
                                                if (playingVoiceIndex != -1 && playingVoiceIndex != showPos) {
                                                    //更新上一个播放的 播放状态
                                                    if (itemCount > playingVoiceIndex) {
                                                        val squareTemp: Square? = getItem(playingVoiceIndex) as? Square
                                                        squareTemp?.let {
                                                            squareTemp.voice_status = SquareItemVoiceNewView.VOICE_STATA_STOP
                                                        }
                                                    }
                                                    // Stops the view at the old playingVoiceIndex; this
                                                    // must come before playingVoiceIndex is set to the
                                                    // new position below.
                                                    setVoiceViewPauseOrStop(isPause = false, isStopVoice = false)
                                                }
                                                if (UserUtil.getUserId() != square.userId) {
                                                    update(square, square.id, 2, 0)
                                                }
                                                //记录正在播放的音频对应的 position
                                                playingVoiceIndex = showPos
                                            }
                                            // Every state change, not only a start, is copied onto
                                            // the item at playingVoiceIndex, so pause and stop
                                            // events from the current clip persist in the data for
                                            // later rebinds.
                                            if (playingVoiceIndex != -1 && itemCount > playingVoiceIndex) {
                                                val any = getItem(playingVoiceIndex)
                                                var squareTemp: Square? = null
                                                if (any is Square) {
                                                    squareTemp = any
                                                }
                                                squareTemp?.let {
                                                    squareTemp.voice_status = playState
                                                }
                                            }
                                        }
                                    })
                            }
                        } catch (e: Throwable) {
                        }
                    }
                    /**
                     * 视频 type:3
                     */
                    "3" -> {
                        // Type "3": the watch count is shown only for approved posts, and the
                        // video view gets the item's index found by searching data.
                        squareItemVideoCl.visibility = View.VISIBLE
                        if (square.status == "2") {
                            squareItemVideoWatchNumTv.visibility = View.VISIBLE
                            squareItemVideoWatchNumTv.text =
                                context.getString(R.string.square_watch, square.seeNum)
                        }
                        squareItemVideoView.bindData(square, data.indexOf(square))
                        // When this video's listener fires, any playing voice clip is stopped,
                        // then a logged-in viewer who is not the author sends a type 2 update.
                        squareItemVideoView.getVideoPlayerView().listener = com.live.voice_room.bussness.square.util.player.MyVideoPlayer.OnMyVideoListener {
                            //一键暂停其他模块的功能
                            stopVoice()

                            if (UserUtil.isLogin()) {
                                if (UserUtil.getUserId() != square.userId) {
                                    update(square, square.id, 2, 0)
                                }
                            }
                        }
                    }
                    //一个比较大内容的padding空白类型
                    "4" -> {
                        // Type "4" has no media; the text gets a 56dp minimum height and no
                        // divider.
                        tvInfo.minimumHeight = ViewUtil.dip2px(56f)
                        divideView.visibility = View.GONE
                    }
                    /**
                     * 充值礼物 type:5
                     */
                    "5" -> {
                        //充值礼物
                        squareGiftView.visibility = View.VISIBLE
                        tvInfo.visibility = View.GONE
                        squareGiftView.bindData(square)
                        divideView.visibility = View.GONE
                    }
                }
                //付费内容，还未打赏
                if (square.isGived != 1 && square.money != "0") {
                    //判断是否是自己的广场动态
                    if (square.userId != UserUtil.getUserId()) {
                        squareItemRewardView.visibility = View.VISIBLE
                        squareItemRewardView.bindData(square)
                        squareItemRewardView.setOnRewardClickListener(object :
                            SquareItemRewardView.OnRewardClickListener {
                            override fun onUpdate() {
                                // Users listed in vipUserIdList are marked as having paid locally,
                                // with no request, and the row is redrawn; juvenile mode blocks
                                // the unlock; otherwise a type 4 update sends the post's price.
                                if (vipUserIdList.contains(UserUtil.getUserId().toString())) {
                                    //点击直接显示已打赏的状态
                                    square.isGived = 1
                                    notifyItemChanged(data.indexOf(square))
                                    return
                                }
                                if (UserUtil.isOpenJuvenileMode()) {
                                    ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                                    return
                                }
                                update(square, square.id, 4, square.money.toInt())
                            }
                        })
                    }
                }
            }

            // The empty message depends on the flag set by isMySquarePage.
            SquareItem.empty -> {
                baseViewHolder.setText(
                    R.id.tv_square_empty,
                    context.getString(if (isMySquarePage) R.string.square_my_empty else R.string.square_empty)
                )
            }

            SquareItem.number -> {
                squareItem as com.live.voice_room.bussness.square.data.bean.Number
                // The count row formats Number.number into the square_num2 string.
                baseViewHolder.setText(R.id.tv_num, context.getString(R.string.square_num2, squareItem.number))
            }

            SquareItem.text -> {
                // Comment row: the heart is selected when goodstatus is "1", the reply area opens
                // comment details using the id from setId, and likes require login.
                squareItem as Text
                ImageUtil.loadCircleImg(
                    context,
                    baseViewHolder.getView(com.chunfeng.live.cavs.R.id.iv_head),
                    Utils.handleImg(squareItem.userHeadImg)
                )
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_name, squareItem.userNickName)
                baseViewHolder.setText(R.id.tv_text, squareItem.content)
                baseViewHolder.setText(R.id.tv_repay, context.getString(R.string.square_repay, squareItem.replyNum))
                baseViewHolder.setText(R.id.tv_like, squareItem.goodNum.toString())
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_time, squareItem.getTime(context))
                baseViewHolder.getView<View>(R.id.iv_heart).isSelected = squareItem.goodstatus == "1"
                baseViewHolder.getView<View>(R.id.replyLayout).setClickNotDoubleListener {
                    if (UserUtil.isLoginToDialog()) {
                        SquareCommentDetailActivity.startActivity(context, squareId.toLong(), squareItem)
                    }
                }
                // A long press opens the report or delete menu; returning true consumes the event.
                baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnLongClickListener {
                    reportOrDelHandler(squareItem)
                    true
                }
                baseViewHolder.getView<View>(R.id.ll_like).setClickNotDoubleListener {
                    if (UserUtil.isLoginToDialog()) {
                        updateLike(squareItem)
                    }
                }
            }
        }
    }


    /*暂停视频播放*/
    fun pauseVideo() {
        // Pauses GSYVideoManager's current video.
        GSYVideoManager.onPause()
    }

    fun stopVideo() {
        // Releases every video player that GSYVideoManager holds.
        GSYVideoManager.releaseAllVideos()
    }

    //仅仅停止音频播放 不停止语音view的更新
    fun stopVoiceOnly() {
        // Marks the playing item STOP and stops AudioPlayerAdvanced with false; the voice view and
        // playingVoiceIndex are left as they are.
        if (playingVoiceIndex >= 0 && data.size > playingVoiceIndex) {
            val any = data[playingVoiceIndex]
            var squareTemp: Square? = null
            if (any is Square) {
                squareTemp = any
            }
            squareTemp?.let {
                squareTemp.voice_status = SquareItemVoiceNewView.VOICE_STATA_STOP
            }
            AudioPlayerAdvanced.getInstance().stopPlay(false)
        }
    }

    /**
     * When the playing item's voice_status is anything other than 1, its view is stopped with the
     * default isStopVoice of true; exceptions are printed and ignored, and playingVoiceIndex is
     * not cleared.
     */
    fun stopVoice() {
        try {
            if (playingVoiceIndex == -1 && playingVoiceIndex < data.size) {
                return
            }
            val item = getItem(playingVoiceIndex)
            if (item is Square) {
                if (1 != item.voice_status) {
                    setVoiceViewPauseOrStop(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When the playing item's voice_status is anything other than 2, its view is paused;
     * exceptions are printed and ignored.
     */
    fun pauseVoice() {
        try {
            if (playingVoiceIndex == -1 && playingVoiceIndex < data.size) {
                return
            }
            val item = getItem(playingVoiceIndex)
            if (item is Square) {
                if (2 != item.voice_status) {
                    setVoiceViewPauseOrStop(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getViewByPosition returns null when the row has no bound holder, for example after it
     * scrolls off screen; then no view call is made and only item state changes elsewhere take
     * effect.
     */
    private fun setVoiceViewPauseOrStop(isPause: Boolean, isStopVoice: Boolean = true) {
        try {
            if (playingVoiceIndex == -1 && itemCount <= playingVoiceIndex) {
                return
            }
            val voiceView = getViewByPosition(playingVoiceIndex, R.id.squareVoiceProgressView) as? SquareItemVoiceNewView?
            if (voiceView == null) {
                return
            }
            if (isPause) {
                voiceView.pauseVoice()
            } else {
                voiceView.stopVoice(isStopVoice)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts VoiceStateVo(1, id) on the "square_voice_stop" LiveDataBus channel, but only when
     * playingVoiceIndex is in range and points at a Square.
     */
    fun sendVoiceStateBus() {
        val count = itemCount
        if (playingVoiceIndex >= 0 && playingVoiceIndex < count) {
            val squareId = (getItem(playingVoiceIndex) as? Square)?.id ?: return
            LiveDataBus.sInstance.with("square_voice_stop").value = VoiceStateVo(1, squareId)
        }
    }

    /**
     * 重置正在播放项的语音状态并停止其语音view
     */
    fun updateVoiceStateView() {
        // The item is reset only when the index is in range, while the view call below runs either
        // way and passes isStopVoice false.
        val count = itemCount
        if (playingVoiceIndex >= 0 && playingVoiceIndex < count) {
            val item = getItem(playingVoiceIndex)
            if (item is Square) {
                item.voice_status = SquareItemVoiceNewView.VOICE_STATA_STOP
            }
        }
        setVoiceViewPauseOrStop(false, false)
    }

    /**
     * Gates run in order: a toast for a locked paid post with a positive price, a silent return
     * for any other unpaid paid post not owned by the viewer, and a review toast for status "1".
     * Only then is voice paused and the detail page opened.
     */
    internal fun openDynamicDetail(square: Square?) {
        if (null == square) {
            return
        }
        if (square.isGived == 2 && square.money.toInt() > 0 && square.userId != UserUtil.getUserId()) {
            ToastUtil.showMsg(context.getString(R.string.need_pay_see))
            return
        }
        if (square.isGived != 1 && square.money != "0") {
            if (square.userId != UserUtil.getUserId()) {
                return
            }
        }
        if (square.status == "1") {
            ToastUtil.showMsg(context.getString(R.string.guild_review))
            return
        }
        pauseVoice()
        SquareDynamicNewActivity.start(context, square.id.toLong())
    }

    /**
     * Requires login. Type codes in the calls are 2 after a play or watch, 3 for a popup reward
     * with money, and 4 for a paid unlock; SquareUpdateObserver receives the type, post, adapter
     * and money.
     */
    private fun update(square: Square, id: String?, type: Int, money: Int = 0) {
        if (!UserUtil.isLogin()) return
        SquareApi.getInstance().square_update(id!!, type, money)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(SquareUpdateObserver(type, square, this, money))
    }

    /**
     * Counts numberAnimTv up from oldNum to newNum on a background thread, posting each value to
     * the view's UI thread 25 ms apart.
     */
    internal fun startNumAnim(
        numberAnimTv: AppCompatTextView?,
        ivAnimDiamond: AppCompatImageView?,
        oldNum: Int,
        newNum: Int
    ) {
        if (numberAnimTv == null || ivAnimDiamond == null) return
        isAnim = false
        // 步长至少为 1，否则差值小于 100 时循环不会结束
        val d = ((newNum - oldNum) / 100).coerceAtLeast(1)
        kotlin.run {
            Thread(Runnable {
                run {
                    var i = oldNum
                    while (i < newNum) {
                        i += d
                        val animNum = i
                        // While isAnim is false, each posted step also starts a 100 ms pulse that
                        // scales the diamond icon from 1.0 to 1.4 and back on both axes.
                        numberAnimTv.post(Runnable {
                            if (!isAnim) {
                                val animScaleX =
                                    ObjectAnimator.ofFloat(ivAnimDiamond, "scaleX", 1.0f, 1.4f, 1.0f)
                                val animScaleY =
                                    ObjectAnimator.ofFloat(ivAnimDiamond, "scaleY", 1.0f, 1.4f, 1.0f)
                                val animSet = AnimatorSet()
                                animSet.play(animScaleX).with(animScaleY)
                                animSet.setDuration(100)
                                animSet.addListener(AnimListener(this))
                                animSet.start()
                            }
                            numberAnimTv.text = NumberFormatUril.formatUnitBillon("" + animNum)
                        })
                        // An interrupt is printed and the loop continues with the next step.
                        try {
                            Thread.sleep(25)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }).start()
        }
    }

    /**
     * Unlike the private overload, this one does not check login; a null post returns early, and
     * SquareListUpdateObserver receives the type, adapter and post.
     */
    internal fun update(square: Square?, id: String?, type: Int, money: Int, content: String?) {
        if (null == square) {
            return
        }
        SquareApi.getInstance().square_update(id!!, type, money, content!!)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(SquareListUpdateObserver(type, this, square))
    }

    /**
     * Operation 1 on a comment is a like; LikeObserver receives the comment and this adapter.
     */
    private fun updateLike(squareItem: Text) {
        SquareApi.getInstance().squareCommentUpdate(squareItem.id.toInt(), 1, null)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(LikeObserver(squareItem, this))
    }

    /**
     * 打赏金币
     */
    private fun initPopWindow(square: Square, v: View) {
        // The layout is inflated fresh each time, and money is reset to 100 with the 100 button
        // preselected, so an earlier choice never carries over.
        val view = LayoutInflater.from(context).inflate(R.layout.square_dialog_rewards, null, false)
        money = 100
        val tv_money_100: TextView = view.findViewById(R.id.tv_money_100)
        val tv_money_1000: TextView = view.findViewById(R.id.tv_money_1000)
        val tv_money_10000: TextView = view.findViewById(R.id.tv_money_10000)
        val tv_my_diamond: TextView = view.findViewById(R.id.tv_my_diamond)
        val tv_give: TextView = view.findViewById(com.chunfeng.live.cavs.R.id.tv_give)

        val iv_reward_bg: ImageView = view.findViewById(R.id.iv_reward_bg)
        RTLUtils.setImageResource(context, iv_reward_bg, R.mipmap.sq_rewards_bg)

        // The three amount buttons are mutually exclusive: each sets money and selects only
        // itself.
        tv_money_100.setClickNotDoubleListener {
            money = 100
            tv_money_100.isSelected = true
            tv_money_1000.isSelected = false
            tv_money_10000.isSelected = false
        }
        tv_money_100.isSelected = true
        tv_money_1000.setClickNotDoubleListener {
            money = 1000
            tv_money_100.isSelected = false
            tv_money_1000.isSelected = true
            tv_money_10000.isSelected = false
        }
        tv_money_10000.setClickNotDoubleListener {
            money = 10000
            tv_money_100.isSelected = false
            tv_money_1000.isSelected = false
            tv_money_10000.isSelected = true
        }
        tv_my_diamond.text = context.getString(R.string.square_my_diamond, Utils.getFormatNumber2(UserUtil.getDiamond()))
        // Juvenile mode blocks the gift; otherwise a type 3 update sends the selected amount for
        // this post.
        tv_give.setClickNotDoubleListener {
            if (UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                return@setClickNotDoubleListener
            }
            update(square, square.id, 3, money)
        }
        // The popup is 321 by 126 dp, focusable, and dropped under the anchor with a -35 pixel
        // vertical offset and TOP or START gravity.
        popWindowRewards = PopupWindow(
            view, ViewUtil.dip2px(321f), ViewUtil.dip2px(126f)
        )
        popWindowRewards!!.isTouchable = true
        popWindowRewards!!.isFocusable = true
        popWindowRewards!!.showAsDropDown(v, 0, -35, Gravity.TOP or Gravity.START)
    }

    private fun reportOrDelHandler(item: Text?) {
        if (item == null) {
            return
        }
        // The author of a comment gets only the delete entry, while anyone else gets the four
        // report entries; ReportHandler receives isMe, this adapter, the comment and the same
        // list.
        val isMe: Boolean = item.userId == UserUtil.getUserId()
        val list = addItemData(isMe)
        ItemDialog.showDialog(context, list.toMutableList(), ReportHandler(isMe, this, item, list))
    }

    internal fun del(square: Text) {
        // Operation 2 deletes the comment; on success the row is removed locally and a
        // TextDelEvent(3, id) is posted. Errors are ignored.
        SquareApi.getInstance().squareCommentUpdate(square.id.toInt(), 2, null)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException) {}
                override fun onSuccess(data: Any) {
                    remove(square)
                    EventBus.getDefault().post(SquareItem.TextDelEvent(3, square.id))
                }
            })
    }

    internal fun report(square: Text, message: String?) {
        // Operation 3 reports the comment with the chosen message; success shows a toast and
        // errors are ignored.
        SquareApi.getInstance().squareCommentUpdate(square.id.toInt(), 3, message)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException) {}
                override fun onSuccess(data: Any) {
                    ToastUtil.showMsg(context.getString(R.string.report_success))
                }
            })
    }

    private fun addItemData(
        isMe: Boolean
    ): List<ItemDialog.Item> {
        // Entries appear in the dialog in the order they are added here, and ReportHandler
        // receives this same list.
        val items = ArrayList<ItemDialog.Item>()
        if (isMe) {
            items.add(
                ItemDialog.Item(
                    context.getString(R.string.delete), ContextCompat.getColor(
                        context, R.color.color_feature_2
                    )
                )
            )
        } else {
            items.add(
                ItemDialog.Item(
                    context.getString(R.string.report_4), ContextCompat.getColor(
                        context,
                        R.color.color_text_black
                    )
                )
            )
            items.add(
                ItemDialog.Item(
                    context.getString(R.string.report_5), ContextCompat.getColor(
                        context,
                        R.color.color_text_black
                    )
                )
            )
            items.add(
                ItemDialog.Item(
                    context.getString(R.string.report_6), ContextCompat.getColor(
                        context,
                        R.color.color_text_black
                    )
                )
            )
            items.add(
                ItemDialog.Item(
                    context.getString(R.string.report_7), ContextCompat.getColor(
                        context,
                        R.color.color_text_black
                    )
                )
            )
        }
        return items
    }

    /**
     * Compared with the current user id as a string when a paid-content reward view is tapped.
     */
    private val vipUserIdList = arrayListOf<String>("123457666")
    /**
     * Shared by every full bind as its payload list; nothing in this class adds to it.
     */
    private val emptyList = ArrayList<Any>()

    companion object {
        // Payload tokens compared with == in convert; a notifyItemChanged call must pass these
        // exact strings for the partial refresh to take effect.
        const val NOTIFY_ITEM_WATCH = "updateWatch"
        const val NOTIFY_ITEM_REWARD = "updateReward"
    }
}
