/*
 * Shows one guild's profile page: a header with cover, logo, name, creation time and chairman, a
 * join button, two horizontal paged rows of the guild's rooms and anchors, and two top-three rank
 * boards. initView reads the guild id from the launching intent, wires the fading title bar, the
 * click handlers and both adapters, then fires five independent requests whose callbacks each fill
 * their own views. The loaded GuildDetail is kept in a field that the chairman and apply click
 * handlers read, so those clicks do nothing until the detail request succeeds. Each list keeps a
 * page counter and a Disposable that acts as an in-flight lock, so loads triggered by scrolling
 * cannot overlap and stop once the last page has arrived.
 */
package com.live.voice_room.bussness.user.anchorCenter.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.user.anchorCenter.data.CenterApi
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.bussness.user.anchorCenter.dialog.LabourUnionApplyDialog
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.AnchorList
import com.live.voice_room.main.data.bean.GuildDetail
import com.live.voice_room.main.data.bean.RoomList
import com.live.voice_room.util.Utils

import io.reactivex.disposables.Disposable

import kotlin.math.abs

/**
 * Activity with no real presenter; all data comes straight from MainApi and CenterApi singletons
 * inside this class, and every result is written to views looked up by id at the moment it
 * arrives.
 */
class GuildDetailNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun setLayoutId() = R.layout.user_activity_labour_union_detail_new

    /**
     * Returns false for the status bar icon style, since the title bar starts fully transparent
     * over the guild cover image.
     */
    override fun isFontIconDark() = false

    /**
     * Next anchor page to request, starting at 1; it only advances after a successful page when
     * more pages remain, and page 1 replaces the adapter contents while later pages append.
     */
    private var anchorPageNo = 1
    /**
     * Next room page to request; it follows the same rules as anchorPageNo but for the room row.
     */
    private var roomPageNo = 1
    private lateinit var roomAdapter: BaseQuickAdapter<RoomList.Room, BaseViewHolder>
    private lateinit var anchorAdapter: BaseQuickAdapter<AnchorList.Anchor, BaseViewHolder>
    /**
     * Null until getLabourDetail succeeds; the apply dialog callback updates its joinGuildStatus
     * in place.
     */
    var guildDetail: GuildDetail? = null
    /**
     * Read from the intent in initView; 0 when the extra is missing, and then passed unchanged to
     * every request and to the rank and anchor list screens.
     */
    private var guildId = 0
    /**
     * Non-null while a room page request is running, and also left set after the last page loads,
     * so getLabourRoomList returns at once in both cases; it is cleared on error and after a
     * non-final page.
     */
    private var roomDisposable: Disposable? = null
    /**
     * Same lock as roomDisposable, but for the anchor row and getLabourAnchorList.
     */
    private var anchorDisposable: Disposable? = null

    companion object {
        /**
         * Puts the id under the "guildId" key, which is the key initView reads back; any caller
         * must supply a guild id here because the activity has no other way to get it.
         */
        fun startActivity(context: Context, guildId: Int) {
            context.startActivity(
                Intent(context, GuildDetailNewActivity::class.java).putExtra(
                    "guildId",
                    guildId
                )
            )
        }
    }

    override fun initView() {
        // The swipe-back gesture only starts within the left eighth of the screen, e.g. 135 px on
        // a 1080 px wide screen.
        swipeBackLayout?.setEdgeSize(ViewUtil.getScreenWidth() / 8)
        guildId = intent.getIntExtra("guildId", 0)
        // mutate() gives this title bar its own drawable state, so changing alpha does not affect
        // other views sharing the same background drawable; it starts fully transparent.
        titleBar.background.mutate().alpha = 0
        // Fades the title bar in over the first 100 dp of scrolling. For example, with 100 dp =
        // 300 px, scrollY 150 gives 150 / 300 * 255 = 127 (half opaque), and scrollY 600 gives
        // 510, which is clamped to 255.
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            var alpha =
                ((abs(scrollY).toFloat() / ViewUtil.dip2px(100f) * 255).toInt())
            if (alpha >= 255) {
                alpha = 255
            }
            titleBar.background.mutate().alpha = alpha
        }
        // Tapping the chairman block opens the chairman's profile, but only once the detail has
        // loaded and includes a chairman with a userId.
        setClickNotDoubleListener(findViewById<FrameLayout>(R.id.fl_old_member)) {
            if (guildDetail == null) return@setClickNotDoubleListener
            val chairmanId = guildDetail?.chairmanPersonInfo?.userId ?: return@setClickNotDoubleListener
            UserMainActivity.start(this, chairmanId)
        }

        // Opens the full anchor list for the same guild.
        setClickNotDoubleListener(findViewById<HFrameLayout>(R.id.fl_get_more)) {
            GuildAnchorListActivity.startActivity(this, guildId)
        }

        // Only a guild in joinGuildStatus 0 opens the apply dialog; taps with status 1 or 2, or
        // before the detail has loaded, do nothing.
        setClickNotDoubleListener(findViewById<HTextView>(R.id.tv_apply)) {
            val guildDetail = guildDetail ?: return@setClickNotDoubleListener
            if (guildDetail.joinGuildStatus == 0) {
                // The trailing lambda runs after a successful application. It marks the local
                // detail as status 1 so further taps on the button are ignored, switches the label
                // to the review text, and shows the fl_apply overlay.
                LabourUnionApplyDialog.showDialog(
                    this,
                    guildDetail.guildId,
                    guildDetail.guildName
                ) {
                    this.guildDetail?.joinGuildStatus = 1
                    findViewById<HTextView>(R.id.tv_apply).setText(getString(R.string.guild_review))
                    findViewById<FrameLayout>(R.id.fl_apply).visibility = View.VISIBLE
                    // Tapping the overlay closes this page and any open GuildListNewActivity
                    // through the shared ActivityManager, returning to whatever came before the
                    // guild list.
                    findViewById<FrameLayout>(R.id.fl_apply).setOnClickListener {
                        ActivityManager.getInstance()
                            .finishActivity(GuildListNewActivity::class.java)
                        finish()
                    }
                }
            }
        }

        // Rank boards use type 1 for the fl_get_more3 button and type 2 for fl_get_more4, the same
        // type values getRankData uses to choose which board to fill.
        setClickNotDoubleListener(findViewById<HFrameLayout>(R.id.fl_get_more3)) {
            GuildRankNewActivity.start(this, guildId, 1)
        }
        setClickNotDoubleListener(findViewById<HFrameLayout>(R.id.fl_get_more4)) {
            GuildRankNewActivity.start(this, guildId, 2)
        }
        // Loads the next room page whenever the last visible item is the last item in the adapter.
        // With an empty adapter, lastIndex is -1 and itemCount - 1 is also -1, so the condition
        // holds. Repeated calls while a request runs, or after the last page, are dropped by the
        // roomDisposable check.
        findViewById<RecyclerView>(R.id.rv1).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findViewById<RecyclerView>(R.id.rv1).layoutManager as LinearLayoutManager?
                val lastIndex = layoutManager!!.findLastVisibleItemPosition()
                val adapter = findViewById<RecyclerView>(R.id.rv1).adapter!!
                if (lastIndex >= adapter.itemCount - 1) {
                    //slideToBottom
                    getLabourRoomList()
                }
            }
        })
        // Horizontal row; the layout manager must be a LinearLayoutManager because the scroll
        // listener above casts to it to find the last visible item.
        findViewById<RecyclerView>(R.id.rv1).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        roomAdapter = object : BaseQuickAdapter<RoomList.Room, BaseViewHolder>(
            R.layout.user_item_labour_union_1, null
        ) {
            // The live badge shows for any status other than 0.
            override fun convert(holder: BaseViewHolder, item: RoomList.Room) {
                ImageUtil.loadRoundImg(
                    this@GuildDetailNewActivity,
                    holder.getView(R.id.iv_icon),
                    item.coverImg,
                    ViewUtil.dip2px(8f),
                    R.mipmap.ic_default_square,
                    R.mipmap.ic_default_square
                )
                holder.setText(R.id.tv_name, item.roomName)
                holder.getView<View>(R.id.iv_live).visibility =
                    if (item.status == 0) View.GONE else View.VISIBLE
                // Only a room with a non-zero status opens the live room by its id; tapping a room
                // with status 0 does nothing.
                setClickNotDoubleListener(holder.itemView) {
                    if (item.status != 0) {
                        val configBuilder = LiveStartConfigBuilder()
                        configBuilder.roomId = item.id
                        LiveStartHelperNew.enterLiveActivity(this@GuildDetailNewActivity, configBuilder)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv1).adapter = roomAdapter

        // Same load-more rule as the room row, driving getLabourAnchorList and guarded by
        // anchorDisposable.
        findViewById<RecyclerView>(R.id.rv2).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findViewById<RecyclerView>(R.id.rv2).layoutManager as LinearLayoutManager?
                val lastIndex = layoutManager!!.findLastVisibleItemPosition()
                val adapter = findViewById<RecyclerView>(R.id.rv2).adapter!!
                if (lastIndex >= adapter.itemCount - 1) {
                    //slideToBottom
                    getLabourAnchorList()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv2).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        anchorAdapter = object : BaseQuickAdapter<AnchorList.Anchor, BaseViewHolder>(
            R.layout.user_item_labour_union_2, null
        ) {
            // Passes the avatar URL through Utils.handleImg before loading, as the chairman avatar
            // does, while room covers are loaded as given.
            override fun convert(holder: BaseViewHolder, item: AnchorList.Anchor) {
                ImageUtil.loadCircleImg(
                    this@GuildDetailNewActivity,
                    holder.getView(R.id.iv_icon),
                    Utils.handleImg(item.headimgUrl)
                )
                holder.setText(R.id.tv_name, item.nickname)
                holder.getView<View>(R.id.iv_live).visibility =
                    if (item.status == 0) View.GONE else View.VISIBLE
                // Anchors with status 0 open their profile; any other status enters their live
                // room using the anchor's roomId rather than their userId.
                holder.itemView.setOnClickListener {
                    if (item.status == 0) {
                        UserMainActivity.start(this@GuildDetailNewActivity, item.userId)
                    } else {
                        val configBuilder = LiveStartConfigBuilder()
                        configBuilder.roomId = item.roomId
                        LiveStartHelperNew.enterLiveActivity(this@GuildDetailNewActivity, configBuilder)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.rv2).adapter = anchorAdapter

        // These five requests run independently and fill separate views, so their order does not
        // matter; the apply and chairman clicks depend only on getLabourDetail.
        getLabourDetail()
        getLabourAnchorList()
        getLabourRoomList()
        getRankData(1)
        getRankData(2)
    }

    /**
     * Fetches the guild header data, stores it in guildDetail first so the click handlers can use
     * it, and then fills the header views.
     */
    private fun getLabourDetail() {
        MainApi.getInstance().guild_detail(guildId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<GuildDetail>() {
                override fun onError(e: HttpErrorException) {
                    // An error with code 1 is swallowed; any other error code shows its message as
                    // a toast.
                    if (e.code != 1) ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(guildDetail: GuildDetail?) {
                    // A null body leaves guildDetail and the header unchanged, so the apply and
                    // chairman clicks stay inactive.
                    if (guildDetail == null) return
                    this@GuildDetailNewActivity.guildDetail = guildDetail
                    ImageUtil.loadImg(
                        this@GuildDetailNewActivity,
                        findViewById<ImageView>(R.id.iv_background),
                        guildDetail.guildCover
                    )
                    ImageUtil.loadCircleImg(
                        this@GuildDetailNewActivity,
                        findViewById<ImageView>(R.id.iv_labour_icon),
                        guildDetail.guildLogo
                    )
                    findViewById<TextView>(R.id.iv_labour_name).text = guildDetail.guildName
                    findViewById<TextView>(R.id.iv_labour_id).text =
                        "ID:" + guildDetail.guildId
                    // The formatted creation date is followed directly by the R.string.create
                    // text.
                    findViewById<TextView>(R.id.tv_time).text =
                        Utils.longTimeToDate2(guildDetail.createTime) + getString(R.string.create)
                    findViewById<TextView>(R.id.tv_info).text = guildDetail.guildRemark

                    // Chairman views are only filled when chairman info is present; otherwise they
                    // keep their layout defaults.
                    if (guildDetail.chairmanPersonInfo != null) {
                        ImageUtil.loadCircleImg(
                            this@GuildDetailNewActivity,
                            findViewById<ImageView>(R.id.iv_head),
                            Utils.handleImg(guildDetail.chairmanPersonInfo.headimgUrl),
                            R.mipmap.ic_default_round
                        )
                        findViewById<TextView>(R.id.tv_name).text =
                            guildDetail.chairmanPersonInfo.nickname
                    }
                    // Run last because it reads the guildDetail field set above.
                    showApplyStateUI()
                }
            })
    }

    /**
     *     0，未申请；1，申请中；
     *     2，已加入
     */
    private fun showApplyStateUI() {
        // Maps joinGuildStatus to the button. When the status is null, 0 or 1, the button is
        // shown, and status 1 also switches its text to the review label. Status 2 hides the
        // button. For 0 or null the layout's own text is kept.
        val state = guildDetail?.joinGuildStatus
        if (state == null || state != 2) {
            findViewById<HTextView>(R.id.tv_apply).visibility = View.VISIBLE
            if (state != null && state == 1) {
                findViewById<HTextView>(R.id.tv_apply).text = getString(R.string.guild_review)
            }
        } else {
            findViewById<HTextView>(R.id.tv_apply).visibility = View.GONE
        }
    }

    /**
     * Fills one of two top-three boards from the ranking for today's date: type 1 fills the views
     * suffixed _1_x and type 2 those suffixed _2_x. Failures are ignored silently, so the board
     * keeps its initial state.
     */
    private fun getRankData(type: Int) {
        CenterApi.getInstance().guild_rank(guildId, Utils.getTodayStr(), type)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<GuildRank>() {
                override fun onError(e: HttpErrorException) {
                }

                override fun onSuccess(data: GuildRank) {
                    if (type == 1) {
                        // An empty or null result returns before touching anything, leaving
                        // fl_rank_1 and ll_empty3 as the layout set them.
                        if (data.result == null || data.result.size == 0) return

                        findViewById<FrameLayout>(R.id.fl_rank_1).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_empty3).visibility = View.GONE

                        val rank1 = data.result[0]
                        // An entry with mysteryFlag 2 is drawn with the mystery avatar and the
                        // hidden-person text instead of its own avatar and nickname; its diamond
                        // count is still shown.
                        if (rank1.mysteryFlag == 2) {
                            findViewById<HImageView>(R.id.iv_head_1_1).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            findViewById<TextView>(R.id.tv_name_1_1).text =
                                getString(R.string.str_hide_person)
                        } else {
                            ImageUtil.loadCircleImg(
                                this@GuildDetailNewActivity,
                                findViewById<HImageView>(R.id.iv_head_1_1),
                                rank1.headimgUrl,
                                R.mipmap.ic_default_round
                            )
                            findViewById<TextView>(R.id.tv_name_1_1).text = rank1.nickname
                        }
                        // Insets the image by 2 dp on each side inside the avatar view, for every
                        // entry, both mystery and normal.
                        findViewById<HImageView>(R.id.iv_head_1_1).setPaddingRelative(
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f)
                        )
                        findViewById<TextView>(R.id.tv_diamond_1_1).text =
                            Utils.getFormatNumber2(rank1.diamondNum)

                        // A result with one entry fills only first place and leaves the second and
                        // third slots as they were; with two entries the third is left alone.
                        if (data.result.size < 2) return
                        val rank2 = data.result[1]
                        // A null element in the list shows the second-place empty icon, the
                        // no-person text and a blank diamond count instead of a user.
                        if (rank2 == null) {
                            findViewById<HImageView>(R.id.iv_head_1_2).setImageResource(R.mipmap.icon_rank_null_2)
                            findViewById<TextView>(R.id.tv_name_1_2).text =
                                getString(R.string.no_person)
                            findViewById<TextView>(R.id.tv_diamond_1_2).text = ""
                        } else {
                            if (rank2.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_head_1_2).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_1_2).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_head_1_2),
                                    rank2.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_1_2).text = rank2.nickname
                            }
                            findViewById<HImageView>(R.id.iv_head_1_2).setPaddingRelative(
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f)
                            )
                            findViewById<TextView>(R.id.tv_diamond_1_2).text =
                                Utils.getFormatNumber2(rank2.diamondNum)
                        }

                        // Third place follows the same rules as second, with the third-place empty
                        // icon for a null entry.
                        if (data.result.size < 3) return
                        val rank3 = data.result[2]
                        if (rank3 == null) {
                            findViewById<HImageView>(R.id.iv_head_1_3).setImageResource(R.mipmap.icon_rank_null_3)
                            findViewById<TextView>(R.id.tv_name_1_3).text =
                                getString(R.string.no_person)
                            findViewById<TextView>(R.id.tv_diamond_1_3).text = ""
                        } else {
                            if (rank3.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_head_1_3).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_1_3).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_head_1_3),
                                    rank3.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_1_3).text = rank3.nickname
                            }
                            findViewById<HImageView>(R.id.iv_head_1_3).setPaddingRelative(
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f)
                            )
                            if (rank3.mysteryFlag != 2) findViewById<TextView>(R.id.tv_name_1_3).text = rank3.nickname
                            findViewById<TextView>(R.id.tv_diamond_1_3).text =
                                Utils.getFormatNumber2(rank3.diamondNum)
                        }
                    } else {
                        // Type 2 board: the same three-slot rules as type 1, applied to fl_rank_2,
                        // ll_empty4 and the _2_x views.
                        if (data.result == null || data.result.size == 0) return

                        findViewById<FrameLayout>(R.id.fl_rank_2).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_empty4).visibility = View.GONE

                        val rank1 = data.result[0]
                        if (rank1.mysteryFlag == 2) {
                            findViewById<HImageView>(R.id.iv_head_2_1).setImageResource(R.mipmap.ic_mystery_man_avatar)
                            findViewById<TextView>(R.id.tv_name_2_1).text =
                                getString(R.string.str_hide_person)
                        } else {
                            // Unlike first place on board 1, no default placeholder image is
                            // passed here.
                            ImageUtil.loadCircleImg(this@GuildDetailNewActivity, findViewById<HImageView>(R.id.iv_head_2_1), rank1.headimgUrl)
                            findViewById<TextView>(R.id.tv_name_2_1).text = rank1.nickname
                        }
                        findViewById<HImageView>(R.id.iv_head_2_1).setPaddingRelative(
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f),
                            ViewUtil.dip2px(2.0f)
                        )
                        findViewById<TextView>(R.id.tv_diamond_2_1).text =
                            Utils.getFormatNumber2(rank1.diamondNum)

                        if (data.result.size < 2) return
                        val rank2 = data.result[1]
                        // A null second entry shows the same empty placeholders as on board 1.
                        if (rank2 == null) {
                            findViewById<HImageView>(R.id.iv_head_2_2).setImageResource(R.mipmap.icon_rank_null_2)
                            findViewById<TextView>(R.id.tv_name_2_2).text =
                                getString(R.string.no_person)
                            findViewById<TextView>(R.id.tv_diamond_2_2).text = ""
                        } else {
                            if (rank2.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_head_2_2).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_2_2).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_head_2_2),
                                    rank2.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_2_2).text = rank2.nickname
                            }
                            findViewById<HImageView>(R.id.iv_head_2_2).setPaddingRelative(
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f)
                            )
                            findViewById<TextView>(R.id.tv_diamond_2_2).text =
                                Utils.getFormatNumber2(rank2.diamondNum)
                        }

                        // With fewer than three entries the third slot keeps its previous state.
                        if (data.result.size < 3) return
                        val rank3 = data.result[2]
                        if (rank3 == null) {
                            findViewById<HImageView>(R.id.iv_head_2_3).setImageResource(R.mipmap.icon_rank_null_3)
                            findViewById<TextView>(R.id.tv_name_2_3).text =
                                getString(R.string.no_person)
                            findViewById<TextView>(R.id.tv_diamond_2_3).text = ""
                        } else {
                            if (rank3.mysteryFlag == 2) {
                                findViewById<HImageView>(R.id.iv_head_2_3).setImageResource(R.mipmap.ic_mystery_man_avatar)
                                findViewById<TextView>(R.id.tv_name_2_3).text =
                                    getString(R.string.str_hide_person)
                            } else {
                                ImageUtil.loadCircleImg(
                                    this@GuildDetailNewActivity,
                                    findViewById<HImageView>(R.id.iv_head_2_3),
                                    rank3.headimgUrl
                                )
                                findViewById<TextView>(R.id.tv_name_2_3).text = rank3.nickname
                            }
                            findViewById<HImageView>(R.id.iv_head_2_3).setPaddingRelative(
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f),
                                ViewUtil.dip2px(2.0f)
                            )
                            findViewById<TextView>(R.id.tv_diamond_2_3).text =
                                Utils.getFormatNumber2(rank3.diamondNum)
                        }
                    }
                }
            })
    }

    /**
     * Requests the current anchorPageNo page unless a request is running or the last page has
     * already loaded.
     */
    private fun getLabourAnchorList() {
        if (anchorDisposable != null) return
        MainApi.getInstance().anchor_list(guildId, anchorPageNo)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<AnchorList>() {
                // Storing the Disposable as soon as the subscription starts sets the lock before
                // any scroll callback can call this method again.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    anchorDisposable = d
                }

                override fun onError(e: HttpErrorException) {
                    // Clearing the lock on error lets the next scroll to the end retry the same
                    // page, because anchorPageNo has not advanced.
                    anchorDisposable = null
                    // An empty-list code reveals ll_empty2, a no-more-pages code is silent, and
                    // any other error shows a toast.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        findViewById<LinearLayout>(R.id.ll_empty2).visibility = View.VISIBLE
                    } else if (e.code != HttpCode.State.STATE_NOT_MORE_LIST) ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(data: AnchorList) {
                    // The count above the anchor row comes from startLiveCount in the response
                    // properties and is rewritten on every page.
                    findViewById<TextView>(R.id.tv_member_number).text =
                        data.properties.startLiveCount.toString()

                    if (anchorPageNo == 1) {
                        anchorAdapter.setList(data.result)
                    } else {
                        anchorAdapter.addData(data.result)
                    }
                    findViewById<LinearLayout>(R.id.ll_empty2).visibility = View.GONE
                    // further loads stay blocked once the last page has arrived
                    if (anchorPageNo < data.totalPage) {
                        anchorPageNo++
                        anchorDisposable = null
                    }
                }
            })
    }

    /**
     * Room row counterpart of getLabourAnchorList, using roomPageNo, roomDisposable, ll_empty1 and
     * tv_live_number.
     */
    private fun getLabourRoomList() {
        if (roomDisposable != null) return
        MainApi.getInstance().room_list(guildId, roomPageNo)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<RoomList>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Sets the lock at subscription time so overlapping scroll callbacks return
                    // early.
                    roomDisposable = d
                }

                override fun onError(e: HttpErrorException) {
                    // Clears the lock so a failed page can be retried by scrolling to the end
                    // again.
                    roomDisposable = null
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        findViewById<LinearLayout>(R.id.ll_empty1).visibility = View.VISIBLE
                    } else if (e.code != HttpCode.State.STATE_NOT_MORE_LIST) ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(data: RoomList) {
                    // The live count above the room row is taken from startLiveCount on every
                    // page.
                    findViewById<TextView>(R.id.tv_live_number).text =
                        data.properties.startLiveCount.toString()

                    if (roomPageNo == 1) {
                        roomAdapter.setList(data.result)
                    } else {
                        roomAdapter.addData(data.result)
                    }
                    findViewById<LinearLayout>(R.id.ll_empty1).visibility = View.GONE
                    // Only a non-final page advances the counter and releases the lock; after the
                    // final page roomDisposable stays set and getLabourRoomList returns at once
                    // from then on.
                    if (roomPageNo < data.totalPage) {
                        roomPageNo++
                        roomDisposable = null
                    }
                }
            })
    }
}
