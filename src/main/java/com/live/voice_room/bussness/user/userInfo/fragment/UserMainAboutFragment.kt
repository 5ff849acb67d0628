/*
 * Shows the profile "about" page for one user: signature, emotion status, constellation, job,
 * three level medals, an owned and a not-owned gift wall, the top fan avatars and a looping pager
 * of noble background animations. Callers push a UserInfo through setUserInfo, and a profile that
 * arrives before the view exists is kept and rendered later by initView. Each render starts
 * network requests for the gift wall and, when its section is visible, the fan ranking; their
 * callbacks fill the grids and avatars. The background pager is rebuilt only when the noble type
 * changes. One Rx timer advances it every five seconds, and lifecycle callbacks and drag states
 * start and stop that timer.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.user.anchorCenter.widget.FixedSpeedScroller
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.HaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NoHaverGiftResult
import com.live.voice_room.bussness.user.userInfo.data.bean.NobleDynamicVo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.GiftRankDialog
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.data.GetPlatformInfo
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_fragment_main_about_new.*

import java.lang.reflect.Field
import java.util.concurrent.TimeUnit

class UserMainAboutFragment : HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    /**
     * Adapter for the gifts the user owns, filled from the gift wall response in getGiftWall.
     */
    private lateinit var giftAdapter: BaseQuickAdapter<HaverGiftResult, BaseViewHolder>
    /**
     * Adapter for the gifts the user does not own yet, filled from the same gift wall response.
     */
    private lateinit var giftAdapter2: BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>

    private var userInfo: UserInfo? = null

    /**
     * True while the owned gift grid is expanded to its full height; onClick flips it.
     */
    private var is_show_more = false
    /**
     * Same expand flag for the not-owned gift grid.
     */
    private var is_show_more2 = false

    /**
     * Last non-empty fan ranking, stamped with the id of the user it was loaded for, so a later
     * failure can tell whether the avatars on screen still belong to the current profile.
     */
    private var fansRankListResult: FansRankListResult? = null

    /**
     * The single running auto-scroll timer, or null when paging is stopped.
     */
    private var mDisposable: Disposable? = null
    /**
     * Created on the first non-empty background build; later builds only refresh it.
     */
    private var mAdapter: PagerAdapter? = null
    /**
     * Source of the background pages; rebuilt from the profile's backdrop animations each time the
     * noble type changes.
     */
    private val nobleDynamicList = arrayListOf<NobleDynamicVo>()
    /**
     * Page count snapshot that the pager adapter reads for its count and for wrapping positions.
     */
    private var mNobleDynamicSize = 0


    override fun getLayoutId(): Int {
        return R.layout.user_fragment_main_about_new
    }

    /**
     * Sets up both gift grids with four columns and wires the help overlays and the fan list
     * entry.
     */
    override fun initView(view: View) {
        gv_gift.layoutManager = GridLayoutManager(mContext, 4)
        giftAdapter = getHaverGiftAdapter()
        gv_gift.adapter = giftAdapter
        gv_gift2.layoutManager = GridLayoutManager(mContext, 4)
        giftAdapter2 = getNoHaverGiftAdapter()
        gv_gift2.adapter = giftAdapter2

        // A tap on the full-screen layer closes both help overlays at once.
        fl_full.setOnClickListener {
            fl_help.visibility = View.GONE
            fl_help2.visibility = View.GONE
        }
        // Each help icon toggles only its own overlay.
        iv_gifts_wall_help.setOnClickListener {
            if (fl_help.isShown)
                fl_help.visibility = View.GONE
            else
                fl_help.visibility = View.VISIBLE
        }
        iv_gifts_wall_help2.setOnClickListener {
            if (fl_help2.isShown)
                fl_help2.visibility = View.GONE
            else
                fl_help2.visibility = View.VISIBLE
        }
        // Depends on setUserInfo having run before the user can tap; userInfo is read with a
        // non-null assertion.
        cl_fans_list.setOnClickListener {
            FansRankListActivity.start(mContext, userInfo!!.id)
        }
        // A profile that came before the pager laid this page out is shown now.
        userInfo?.let {
            setMarginTop(mIsLiving)
            setUserInfo(it)
        }
    }

    override fun lazyData() {

    }

    /**
     * Handles the "more" text and arrow of both gift grids, which share this listener and are
     * registered only when a grid has more than eight gifts.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // The text and the arrow act as one toggle for the owned gift grid.
            com.chunfeng.live.cavs.R.id.tv_more, com.chunfeng.live.cavs.R.id.more_icon -> {
                if (!is_show_more) {
                    is_show_more = true
                    tv_more.text = getString(R.string.up)
                    more_icon.setImageResource(R.mipmap.gift_more_up)
                    // Expanding lets the container wrap all rows of the grid.
                    val layoutParams = fl_more.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    fl_more.layoutParams = layoutParams
                } else {
                    is_show_more = false
                    tv_more.text = getString(R.string.down)
                    more_icon.setImageResource(R.mipmap.gift_more_down)
                    val layoutParams = fl_more.layoutParams as ConstraintLayout.LayoutParams
                    // Collapsing fixes the height at 268 dp, two rows of 134 dp each, so a grid of
                    // nine gifts (three rows of four) shows its first eight.
                    layoutParams.height = ViewUtil.dip2px(134 * 2.toFloat())
                    fl_more.layoutParams = layoutParams
                }
            }

            // Same toggle for the not-owned gift grid, with its own flag and views.
            com.chunfeng.live.cavs.R.id.tv_more2, com.chunfeng.live.cavs.R.id.more_icon2 -> {
                if (!is_show_more2) {
                    is_show_more2 = true
                    tv_more2.text = getString(R.string.up)
                    more_icon2.setImageResource(R.mipmap.gift_more_up)
                    val layoutParams = fl_more2.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    fl_more2.layoutParams = layoutParams
                } else {
                    is_show_more2 = false
                    tv_more2.text = getString(R.string.down)
                    more_icon2.setImageResource(R.mipmap.gift_more_down)
                    val layoutParams = fl_more2.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = ViewUtil.dip2px(134 * 2.toFloat())
                    fl_more2.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Noble type the background pager was last built for; -1 means it has never been built.
     */
    private var mNobleType = -1

    /**
     * False while the fragment is hidden, so onResume does not restart paging for a hidden page.
     */
    private var isFragmentShow = true


    /**
     * Showing the fragment again may rebuild the background and restarts paging; hiding it stops
     * the timer.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isFragmentShow = !hidden
        if (isFragmentShow) {
            // A rebuild is tried only when the profile has backdrop animations;
            // initDynamicBgViewPage still returns early if the noble type has not changed.
            if (userInfo?.nobleConfig?.backdropAnimations != null) {
                initDynamicBgViewPage(userInfo?.nobleType ?: 0)
            }
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    /**
     * Paging stops whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is resumed while hidden keeps paging stopped until onHiddenChanged shows
        // it.
        if (!isFragmentShow) {
            return
        }
        startAutoScroll()
    }

    /**
     * Rebuilds the background page list from the profile's backdrop animations and shows or hides
     * the pager to match.
     */
    private fun initDynamicBgViewPage(nobleType: Int) {
        // Skips the rebuild when the pager already shows this noble type, so repeated profile
        // pushes do not reset it.
        if (mNobleType == nobleType) {
            return
        }
        mNobleType = nobleType
        nobleDynamicList.clear()
        // The badge image on each page is shown only when there is more than one animation to page
        // through.
        val isPreView = (userInfo?.nobleConfig?.backdropAnimations?.size ?: 0) > 1
        userInfo?.nobleConfig?.backdropAnimations?.forEach {
            nobleDynamicList.add(NobleDynamicVo(it.nobleType, it.backdropSnimation, isPreView))
        }
        mNobleDynamicSize = nobleDynamicList.size
        // With no animations the pager is hidden and any running timer is stopped.
        viewPage_Dynamic_bg.visibility = if (mNobleDynamicSize > 0) View.VISIBLE else View.GONE
        if (mNobleDynamicSize <= 0) {
            stopAutoScroll()
            return
        }
        // The listener, layout direction and adapter are set only once, on the first non-empty
        // build.
        if (mAdapter == null) {
            // Automatic paging pauses while the user drags or the pager settles, and resumes when
            // it comes to rest.
            viewPage_Dynamic_bg.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_IDLE -> {
                            startAutoScroll()
                        }
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            // Nested scrolling is switched on for the enclosing scroll view
                            // whenever a drag starts.
                            nestedScrollView.isNestedScrollingEnabled = true
                            stopAutoScroll()
                        }
                        else -> {
                            stopAutoScroll()
                        }
                    }
                }
            })
            // The pager follows the app's right-to-left setting so page order matches the reading
            // direction.
            viewPage_Dynamic_bg.layoutDirection = if (RTLUtils.isRTL()) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            mAdapter = Mp4PlayViewPageAdapter()
            viewPage_Dynamic_bg.adapter = mAdapter
        } else {
            // Later builds refresh the existing adapter; its POSITION_NONE result makes the pager
            // recreate every page from the new list.
            mAdapter?.notifyDataSetChanged()
            // Jumps back to the first page without animation after the list changed.
            viewPage_Dynamic_bg.setCurrentItem(0, false)
        }

        if (mNobleDynamicSize > 1) {
            // Swap in a scroller with a fixed speed for the automatic paging
            try {
                // Replaces the pager's private "mScroller" field by reflection; if this fails the
                // trace is printed and the pager keeps its own scroller.
                val mField: Field = ViewPager::class.java.getDeclaredField("mScroller")
                mField.isAccessible = true
                val scroller = FixedSpeedScroller(context, DecelerateInterpolator())
                mField.set(viewPage_Dynamic_bg, scroller)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Starts paging; startAutoScroll itself returns when fewer than two pages exist.
        startAutoScroll()
    }


    /**
     * Starts the five-second timer that moves the background pager one page forward.
     */
    private fun startAutoScroll() {
        // A single background, or none, is never paged.
        if (nobleDynamicList.size < 2) {
            return
        }
        // Any earlier timer is disposed first, so only one timer runs at a time.
        stopAutoScroll()
        // Ticks are produced on the io scheduler and handled on the main thread, where the pager
        // can be changed.
        mDisposable = Flowable.interval(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Reads the pager through a nullable reference, so a tick after the view is gone does
            // nothing; otherwise, for example, page 5 moves to page 6.
            var pageIndex = viewPage_Dynamic_bg?.currentItem ?: -1
            pageIndex++
            viewPage_Dynamic_bg?.setCurrentItem(pageIndex)
        }, {
            it.printStackTrace()
        })

    }


    /**
     * Disposes the timer and clears the reference so startAutoScroll can create a fresh one.
     */
    private fun stopAutoScroll() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
            mDisposable = null
        }
    }

    /**
     * Scrolls the page back to the top; does nothing when the view does not exist.
     */
    fun scrollTop() {
        nestedScrollView?.let {
            it.scrollTo(0, 0)
        }
    }

    interface ScrollChangeListener {
        fun onScrollChange(isScroll: Boolean)
    }

    /**
     * Chooses the larger top spacing for the badge on each background page and for the profile
     * text in setMarginTop.
     */
    private var mIsLiving = false


    /**
     * Stores the profile and renders it; isUploadMp4 false leaves the background pager untouched.
     */
    fun setUserInfo(userInfo: UserInfo, isUploadMp4: Boolean = true) {
        this.userInfo = userInfo
        val userId = userInfo.id
        // For the signed-in user's own profile the flag comes from roomStatus being "1"; for
        // anyone else it is true when userFollowTag is above 0.
        mIsLiving = if (userInfo.id == UserUtil.getUserId()) {
            (userInfo.roomStatus != null && userInfo.roomStatus == "1")
        } else {
            userInfo.userFollowTag > 0
        }
        // Before this page has its view, initView shows the profile kept above.
        if (view == null) return
        // The background is built only the first time or when the noble type differs from the one
        // already shown.
        if (mNobleType == -1 || userInfo.nobleType != mNobleType) {
            if (isUploadMp4) {
                initDynamicBgViewPage(userInfo.nobleType)
            }
        }

        // A null or blank signature falls back to the default text.
        tv_my_sign.text = if (userInfo.personalSign != null) {
            if (userInfo.personalSign.trim() != "") userInfo.personalSign else getString(R.string.default_sign)
        } else {
            getString(R.string.default_sign)
        }

        val emotionStatus = arrayOf(getString(R.string.secrecy), getString(R.string.single), getString(R.string.in_love), getString(R.string.married), getString(R.string.gay))
        // Status values 1 to 5 pick entries 0 to 4 of the list above, so 3 shows the third label;
        // 0 or a negative value shows the first entry.
        tv_my_data1.text = emotionStatus[if (userInfo.emotionStatus > 0) userInfo.emotionStatus - 1 else 0]

        //星座
        try {
            // The constellation is parsed as a number and clamped to the table range, so -3
            // becomes 1 and a value above the table size uses the last entry; text that is not a
            // number throws and is shown as it is.
            val constellation = userInfo.constellation.toInt()
            var starPos = constellation
            if (starPos < 1) {
                starPos = 1
            }

            if (starPos > Utils.stars.size) {
                starPos = Utils.stars.size
            }
            tv_my_data2.text = if (userInfo.constellation == null) "" else getString(Utils.stars[starPos - 1])
        } catch (e: Exception) {
            e.printStackTrace()
            tv_my_data2.text = if (userInfo.constellation == null) "" else userInfo.constellation
        }
        tv_my_data3.text = if (userInfo.jobs == null || userInfo.jobs == "") getString(R.string.default_job) else userInfo.jobs
        // The three value blocks reuse one layout, so each child lookup is scoped to its own block
        // to reach the right medal, sign, level and label.
        val value1 = mView.findViewById<View>(R.id.value1)
        val value1_iv_medal = value1.findViewById(R.id.iv_medal) as ImageView
        val value1_iv_sign = value1.findViewById(R.id.iv_sign) as ImageView
        val value1_tv_level = value1.findViewById(R.id.tv_level) as TextView
        val value1_tv_value = value1.findViewById(com.chunfeng.live.cavs.R.id.tv_value) as TextView
        value1_tv_value.text = getString(R.string.charm_value)


        val value2 = mView.findViewById<View>(R.id.value2)
        val value2_iv_medal = value2.findViewById(R.id.iv_medal) as ImageView
        val value2_iv_sign = value2.findViewById(R.id.iv_sign) as ImageView
        val value2_tv_level = value2.findViewById(R.id.tv_level) as TextView
        val value2_tv_value = value2.findViewById(com.chunfeng.live.cavs.R.id.tv_value) as TextView
        value2_tv_value.text = getString(R.string.rich_value)

        val value3 = mView.findViewById<View>(R.id.value3)
        val value3_iv_medal = value3.findViewById(R.id.iv_medal) as ImageView
        val value3_iv_sign = value3.findViewById(R.id.iv_sign) as ImageView
        val value3_tv_level = value3.findViewById(R.id.tv_level) as TextView
        val value3_tv_value = value3.findViewById(com.chunfeng.live.cavs.R.id.tv_value) as TextView
        value3_tv_value.text = getString(R.string.exp_value)

        // Each level table gives the large medal and the small sign image for the level; the
        // blocks show charm, wealth and platform levels in that order.
        val charmInfo = GetCharmInfo.get(userInfo.charmLevel)
        value1_iv_medal.setImageResource(charmInfo.big_medal)
        value1_iv_sign.setImageResource(charmInfo.medal)
        value1_tv_level.text = "lV." + userInfo.charmLevel
        value1_iv_medal.setOnClickListener {
            // Opens the level page with type 1, 2 or 3 for the block and the profile id;
            // "&isMe=true" is added for the signed-in user's own profile, so user 42 viewing
            // themself gets "?type=1&userId=42&isMe=true".
            H5Activity.start(mContext, Constant.H5LinkUrl.level + "?type=1&userId=" + userId + if (UserUtil.getUserId() == userId) "&isMe=true" else "")
        }
        val wealthInfo = GetWealthInfo.get(userInfo.wealthLevel)
        value2_iv_medal.setImageResource(wealthInfo.big_medal)
        value2_iv_sign.setImageResource(wealthInfo.medal)
        value2_tv_level.text = "lV." + userInfo.wealthLevel
        value2_iv_medal.setOnClickListener {
            H5Activity.start(mContext, Constant.H5LinkUrl.level + "?type=2&userId=" + userId + if (UserUtil.getUserId() == userId) "&isMe=true" else "")
        }
        val platformInfo = GetPlatformInfo.get(userInfo.platformLevel)
        value3_iv_medal.setImageResource(platformInfo.big_medal)
        value3_iv_sign.setImageResource(platformInfo.medal)
        value3_tv_level.text = "lV." + userInfo.platformLevel
        value3_iv_medal.setOnClickListener {
            H5Activity.start(mContext, Constant.H5LinkUrl.level + "?type=3&userId=" + userId + if (UserUtil.getUserId() == userId) "&isMe=true" else "")
        }
        // The gift wall is requested again on every profile push.
        getGiftWall()

        // The fan ranking is requested only when its section is visible in the layout.
        if (cl_fans_list.visibility == View.VISIBLE)
            getFansList()

    }

    /**
     * 获取礼物墙
     */
    private fun getGiftWall() {
        // Loads the gift wall for the current profile and fills both grids, their counters, empty
        // states and "more" toggles.
        UserApi.instance.getGift(userInfo!!.id)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<GiftWall>() {
                    override fun onError(e: HttpErrorException) {
                        // Errors with code 1 are not shown as a toast; any other error message is.
                        if (e.code != 1) {
                            ToastUtil.showMsg(e.message)
                        }
                    }

                    override fun onSuccess(giftWall: GiftWall?) {
                        giftWall?.apply {
                            // A missing owned section shows the empty state and removes the "more"
                            // toggle.
                            if (haverGiftResultMap != null) {
                                tv_gift_number.text = haverGiftResultMap.total.toString()
                                giftAdapter.setList(haverGiftResultMap.haverGiftResult)
                                if (haverGiftResultMap.haverGiftResult != null && haverGiftResultMap.haverGiftResult.size > 0) {
                                    ll_gift_empty.visibility = View.GONE
                                    // More than eight gifts, two rows of four, do not fit the
                                    // collapsed height, so the "more" toggle is shown and wired to
                                    // onClick.
                                    if (haverGiftResultMap.haverGiftResult.size > 8) {
                                        // In right-to-left layouts only the arrow is shown,
                                        // without the "more" text.
                                        if (!RTLUtils.isRTL()) {
                                            tv_more.visibility = View.VISIBLE
                                        }
                                        more_icon.visibility = View.VISIBLE
                                        more_icon.setOnClickListener(this@UserMainAboutFragment)
                                        tv_more.setOnClickListener(this@UserMainAboutFragment)
                                    } else {
                                        tv_more.visibility = View.GONE
                                        more_icon.visibility = View.GONE
                                        more_icon.setOnClickListener(null)
                                        tv_more.setOnClickListener(null)

                                    }
                                } else {
                                    tv_more.visibility = View.GONE
                                    more_icon.visibility = View.GONE
                                    ll_gift_empty.visibility = View.VISIBLE
                                    more_icon.setOnClickListener(null)
                                    tv_more.setOnClickListener(null)
                                }
                            } else {
                                tv_more.visibility = View.GONE
                                more_icon.visibility = View.GONE
                                ll_gift_empty.visibility = View.VISIBLE
                                more_icon.setOnClickListener(null)
                                tv_more.setOnClickListener(null)

                            }

                            // The not-owned section follows the same rules with its own counter,
                            // grid, empty view and toggle.
                            if (noHaverGiftResultMap != null) {
                                tv_gift_number2.text = noHaverGiftResultMap.total.toString()
                                giftAdapter2.setList(noHaverGiftResultMap.noHaverGiftResult)
                                if (noHaverGiftResultMap.noHaverGiftResult != null && noHaverGiftResultMap.noHaverGiftResult.size > 0) {
                                    ll_gift_empty2.visibility = View.GONE
                                    if (noHaverGiftResultMap.noHaverGiftResult.size > 8) {
                                        if (!RTLUtils.isRTL()) {
                                            tv_more2.visibility = View.VISIBLE
                                        }
                                        more_icon2.visibility = View.VISIBLE
                                        tv_more2.setOnClickListener(this@UserMainAboutFragment)
                                        more_icon2.setOnClickListener(this@UserMainAboutFragment)
                                    } else {
                                        tv_more2.visibility = View.GONE
                                        more_icon2.visibility = View.GONE
                                        tv_more2.setOnClickListener(null)
                                        more_icon2.setOnClickListener(null)
                                    }
                                } else {
                                    tv_more2.visibility = View.GONE
                                    more_icon2.visibility = View.GONE
                                    ll_gift_empty2.visibility = View.VISIBLE
                                    tv_more2.setOnClickListener(null)
                                    more_icon2.setOnClickListener(null)
                                }
                            } else {
                                tv_more2.visibility = View.GONE
                                more_icon2.visibility = View.GONE
                                ll_gift_empty2.visibility = View.VISIBLE
                                tv_more2.setOnClickListener(null)
                                more_icon2.setOnClickListener(null)

                            }
                        }

                    }
                })
    }

    /**
     * Loads the profile's fan ranking and fills up to three avatar slots.
     */
    private fun getFansList() {

        // Asks for the total ranking type with arguments 1 and 3; the result handler reads at most
        // the first three entries.
        UserApi.instance.getFansRankList(userInfo!!.id, FansRankFragment.rankTypeTotal, 1, 3)
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<FansRankListResult>() {
                    override fun onError(e: HttpErrorException) {

                        // On failure the avatars are cleared only if the cached ranking belongs to
                        // another user, so the current user's avatars stay on screen.
                        if (fansRankListResult?.userId != userInfo!!.id) {
                            iv_fans_list_first.setImageResource(0)
                            iv_fans_list_second.setImageResource(0)
                            iv_fans_list_third.setImageResource(0)
                        }
                    }

                    override fun onSuccess(t: FansRankListResult) {
                        // An empty ranking clears all three slots.
                        if (t.result.isNotEmpty()) {
                            // The result is stamped with the profile id before caching, which the
                            // error handler compares against.
                            t.userId = userInfo!!.id
                            fansRankListResult = t

                            // Slots are filled from third to first; a missing entry clears its
                            // slot, so a ranking of two entries leaves the third slot empty.
                            if (t.result.size > 2) {
                                // mysteryFlag 2 shows the mystery avatar instead of the fan's
                                // picture.
                                if (t.result[2].mysteryFlag == 2) {
                                    iv_fans_list_third.setImageResource(R.mipmap.ic_mystery_man_avatar)
                                } else
                                    ImageUtil.loadCircleImg(mContext, iv_fans_list_third, Utils.handleImg(t.result[2].headImg))
                            } else {
                                iv_fans_list_third.setImageResource(0)
                            }
                            if (t.result.size > 1) {
                                if (t.result[1].mysteryFlag == 2) {
                                    iv_fans_list_second.setImageResource(R.mipmap.ic_mystery_man_avatar)
                                } else
                                    ImageUtil.loadCircleImg(mContext, iv_fans_list_second, Utils.handleImg(t.result[1].headImg))
                            } else {
                                iv_fans_list_second.setImageResource(0)
                            }
                            // The first slot needs no size check because the list is known to be
                            // non-empty here.
                            if (t.result[0].mysteryFlag == 2) {
                                iv_fans_list_first.setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else
                                ImageUtil.loadCircleImg(mContext, iv_fans_list_first, Utils.handleImg(t.result[0].headImg))
                        } else {
                            iv_fans_list_first.setImageResource(0)
                            iv_fans_list_second.setImageResource(0)
                            iv_fans_list_third.setImageResource(0)
                        }
                    }
                })
    }

    /**
     * Builds the owned gift item: gift image and name, an optional label, and either the giver's
     * avatar or a "no person" text.
     */
    private fun getHaverGiftAdapter(): BaseQuickAdapter<HaverGiftResult, BaseViewHolder> {
        return object : BaseQuickAdapter<HaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift) {
            override fun convert(baseViewHolder: BaseViewHolder, item: HaverGiftResult) {
                // Shows a light grey placeholder color while the gift image loads.
                ImageUtil.loadImg(mContext, baseViewHolder.getView(com.chunfeng.live.cavs.R.id.iv_gift), item.giftImgUrl, Color.parseColor("#F2F2F2"))
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_gift_name, item.giftName)

                // The label view is hidden when the label name is null or empty.
                if (TextUtils.isEmpty(item.lableName)) {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_sign).visibility = View.GONE
                } else {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_sign).visibility = View.VISIBLE
                    baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_sign, item.lableName)
                }

                // A giver id that is empty or "0" counts as no giver, so the avatar row is
                // replaced by the "no person" text.
                if (TextUtils.isEmpty(item.giveUserId) || item.giveUserId == "0") {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_no_person).visibility = View.VISIBLE
                    baseViewHolder.getView<View>(R.id.ll_user).visibility = View.GONE
                } else {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_no_person).visibility = View.GONE
                    baseViewHolder.getView<View>(R.id.ll_user).visibility = View.VISIBLE
                    // mysteryFlag 2 shows the mystery avatar in place of the giver's picture.
                    if (item.mysteryFlag == 2) {
                        ImageUtil.loadCircleImg(mContext, baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_head), R.mipmap.ic_mystery_man_avatar)
                    } else
                        ImageUtil.loadCircleImg(mContext, baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_head), Utils.handleImg(item.headimgUrl))
                }

                // While the help overlay is open, a tap on an item only closes it; otherwise it
                // opens the ranking dialog for this gift on this profile.
                baseViewHolder.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    if (fl_help.isShown)
                        fl_help.visibility = View.GONE
                    else
                        GiftRankDialog.showDialog(mContext, userInfo!!.id.toString(), item.giftId, item.giftName, item.giftImgUrl, getUserName(), getUserCover())

                }
            }
        }
    }

    /**
     * Builds the not-owned gift item with image, name and optional label, but no giver row.
     */
    private fun getNoHaverGiftAdapter(): BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder> {
        return object : BaseQuickAdapter<NoHaverGiftResult, BaseViewHolder>(R.layout.user_item_main_gift2) {
            override fun convert(baseViewHolder: BaseViewHolder, item: NoHaverGiftResult) {
                // The image URL goes through Utils.handleImg here, while the owned adapter passes
                // its URL as it is.
                ImageUtil.loadImg(mContext, baseViewHolder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_gift), Utils.handleImg(item.giftImgUrl), R.color.color_f2f2f2)
                baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_gift_name, item.giftName)

                if (TextUtils.isEmpty(item.lableName)) {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_sign).visibility = View.GONE
                } else {
                    baseViewHolder.getView<View>(com.chunfeng.live.cavs.R.id.tv_sign).visibility = View.VISIBLE
                    baseViewHolder.setText(com.chunfeng.live.cavs.R.id.tv_sign, item.lableName)
                }

                // Same tap rule as the owned grid, but checked against the second help overlay.
                baseViewHolder.getView<View>(R.id.fl_gift_rank).setOnClickListener {
                    if (fl_help2.isShown)
                        fl_help2.visibility = View.GONE
                    else
                        GiftRankDialog.showDialog(mContext, userInfo!!.id.toString(), item.giftId, item.giftName, item.giftImgUrl, getUserName(), getUserCover())

                }
            }
        }
    }


    /**
     * Returns the profile's nickname, or an empty string when there is no profile or no nickname.
     */
    private fun getUserName(): String? {
        if (userInfo != null && userInfo!!.nickname != null) {
            if (userInfo!!.nickname != null) {
                return userInfo!!.nickname
            }
        }
        return ""
    }

    /**
     * Returns the first entry of the comma-separated avatar list, so "a.jpg,b.jpg" gives "a.jpg";
     * no profile or an empty list gives an empty string.
     */
    private fun getUserCover(): String? {
        if (userInfo == null) {
            return ""
        }

        val imgList = ArrayList<String>()
        if (!userInfo!!.headimgUrl.isNullOrEmpty()) {
            imgList.addAll(userInfo!!.headimgUrl.split(","))
        }
        if (imgList.size <= 0) {
            return ""
        }
        return imgList[0]
    }


    /**
     * Pager adapter that plays one noble background animation per page and opens the noble page
     * when it is tapped.
     */
    inner class Mp4PlayViewPageAdapter : PagerAdapter() {
        /**
         * With three backgrounds the count is 4000; with one it is 1 and with none it is 0.
         */
        override fun getCount(): Int {
            // A large page count lets several backgrounds loop
            return if (mNobleDynamicSize > 1) 4000 else mNobleDynamicSize
        }

        /**
         * Each page object is its own root view.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return obj == view
        }

        /**
         * Inflates a fresh page, plays its animation and adds the page to the pager.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(context, R.layout.user_view_noble_dynamic, null)
            val mp4AlphaPlayView = view.findViewById<Mp4AlphaPlayView>(com.chunfeng.live.cavs.R.id.mp4AlphaPlayView)
            val ivNobleInfo = view.findViewById<AppCompatImageView>(R.id.iv_noble_info)
            // The badge margins depend on mIsLiving: 89 dp on top when it is set, 28 dp otherwise,
            // and always 16 dp below.
            val mLayoutParams = ivNobleInfo.layoutParams as? FrameLayout.LayoutParams
            if (mLayoutParams != null) {
                mLayoutParams.setMargins(0, ViewUtil.dip2px(if (mIsLiving) 89f else 28f), 0, ViewUtil.dip2px(16f))
                ivNobleInfo.layoutParams = mLayoutParams
            }
            // Positions wrap over the list, so with three backgrounds position 7 shows entry 7 % 3
            // = 1.
            val newPostion = if (mNobleDynamicSize <= 1) {
                position
            } else
                position % mNobleDynamicSize
            val nobleDynamicVo = nobleDynamicList[newPostion]
            // Int.MAX_VALUE is passed as the play count to the animation view.
            mp4AlphaPlayView.playAlphaMp4Anim(nobleDynamicVo.urlDynamic, Int.MAX_VALUE, false, object : Mp4AlphaPlayView.MP4IPlayerAction {
                override fun startAction() {
                    // The badge change is posted to the view so it runs on the UI thread once the
                    // animation starts.
                    ivNobleInfo.post {
                        // Levels 2 to 5 each have a badge image; any other level leaves the image
                        // unchanged.
                        when (nobleDynamicVo.nobleLevel) {
                            2 -> ivNobleInfo.setImageResource(R.mipmap.ic_noble_by_pre)
                            3 -> ivNobleInfo.setImageResource(R.mipmap.ic_noble_hj_pre)
                            4 -> ivNobleInfo.setImageResource(R.mipmap.ic_noble_bj_pre)
                            5 -> ivNobleInfo.setImageResource(R.mipmap.ic_noble_zs_pre)
                        }
                    }
                }

                override fun onComplete(isNormal: Boolean) {

                }

                override fun onDownLoadSuc(isSuc: Boolean) {

                }
            })
            // The badge shows only when there are several backgrounds, from the isPreView flag set
            // when the list was built.
            ivNobleInfo.visibility = if (nobleDynamicVo.isPreView) View.VISIBLE else View.GONE
            // The click listener opens the noble page for this page's level with its second flag
            // set to true.
            mp4AlphaPlayView.setClickNotDoubleListener {
                NobleNewActivity.start(this@UserMainAboutFragment.mContext, nobleDynamicVo.nobleLevel, true)
            }
            container.addView(view)
            return view
        }

        /**
         * Removes the page only if it is still a child of the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            if (view is View) {
                val posIndex = container.indexOfChild(view)
                if (posIndex != -1) {
                    container.removeView(view)
                }
            }
        }

        /**
         * Every page counts as changed, so notifyDataSetChanged destroys and recreates all pages
         * from the rebuilt list.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

    }

     /**
      * Moves the profile text block down to 135 dp when the live flag is set, or 74 dp otherwise.
      */
     fun setMarginTop (isShowLiving:Boolean = false){
        // Before this page has its view, initView sets the margin from the profile it is given.
        if (view == null) return
        // Copies the parent's current constraints, changes only the top margin and applies the
        // result, so the other constraints stay as they were.
        val set = ConstraintSet()
        val parent =tv_person_info_text.parent as ConstraintLayout
        set.clone(parent)
        set.setMargin(tv_person_info_text.id,ConstraintSet.TOP,ViewUtil.dip2px(if (isShowLiving) 135f else 74f))
        set.applyTo(tv_person_info_text.parent as ConstraintLayout)
    }

    /**
     * Disposes the auto-scroll timer so it stops when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAutoScroll()
    }

}
