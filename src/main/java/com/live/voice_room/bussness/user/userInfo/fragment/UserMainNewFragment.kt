/*
 * Shows a user's profile: a swipeable photo banner behind a collapsing app bar, a title bar that
 * fades in as the bar collapses, level badges, follow and friend actions, and a content pager.
 * initView picks the user id, wires the title bar and scroll listeners, and builds the pager
 * before any data arrives, because later calls use both child fragments directly. Data goes from
 * onResume or refreshMyData into getUserInfo, whose success stores userInfo and runs setUserInfo,
 * which ends in setButtonView. Touches on the shadow overlay are forwarded to the banner, and
 * EventBus delivers diamond balance updates between initView and onDestroyView.
 */
package com.live.voice_room.bussness.user.userInfo.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.privador.library.ActivityManager
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HLinearLayout
import com.privador.library.widget.shape.widget.HTextView
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.chat.data.ChatApi
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserAttentionListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserFanListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.AddFriendVerifyDialog
import com.live.voice_room.bussness.user.userInfo.dialog.UserMenuDialog
import com.live.voice_room.bussness.user.userInfo.widget.BannerProxyInterceptView
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.data.GetPlatformInfo
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.CustomCoordinatorLayout
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.widget.CommonNavigatorView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.listener.OnPageChangeListener

import net.lucode.hackware.magicindicator.MagicIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Can be hosted by MainActivity or by another activity, such as UserMainActivity. isMainFragment()
 * checks which one is the host. That choice decides the back button, the noble row, the right-side
 * icons and how onResume loads data.
 */
class UserMainNewFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Latest profile from the server, or the cached profile set by refreshMyData. It stays null
     * until then, so click handlers that read it first check for null or fall back to 0.
     */
    var userInfo: UserInfo? = null
    /**
     * Id of the profile being shown. It is filled from the "id" argument and falls back to the
     * logged-in user. refreshMyData and a successful getUserInfo both overwrite it, so isMe() and
     * the level links always use the latest value.
     */
    private var userId: Long = 0L
    /**
     * Number of banner photos, kept in a field so the page-change listener can build the
     * "position/total" counter text.
     */
    private var bannerImgSize = 0
    private var mSignBanner: BannerBean? = null//签约相关的数据
    /**
     * Both child fragments are lateinit and are assigned only in initViewPager. Any call to
     * setUserInfo, getUserInfo's success path, topRefreshData or onHiddenChanged before initView
     * has run would fail on access.
     */
    private lateinit var userMainAboutFragment: UserMainAboutFragment//关于我
    private lateinit var squareChildFragment: SquareChildFragment//动态

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_main_new
    }

    override fun initView(views: View) {
        // Registration is paired with the unregister call in onDestroyView. Without it,
        // onEventMainThread never receives DiamondBus events.
        EventBus.getDefault().register(this)

        // A missing argument falls back to the logged-in user. The check below also treats a
        // stored 0 or a negative id as "show myself".
        userId = arguments?.getLong("id") ?: UserUtil.getUserId()
        if (userId <= 0) {
            userId = UserUtil.getUserId()
        }

        // Pushes the noble row below the status bar, because the title bar is set not to fit
        // system windows in initTitleBar.
        requireView().findViewById<LinearLayout>(R.id.nobleLayout).setPaddingRelative(0, ViewUtil.getStatusBarHeight(), 0, 0)

        initTitleBar() //设置标题栏

        // Starts fully transparent with the app bar expanded. This first call also switches
        // isTitleBarDark from true to false and applies the icon colors once.
        setTitleTheme(0)

        // The live-room entry row. It is visible only when setUserInfo decides the user is live.
        // Taps are ignored until userInfo has loaded.
        requireView().findViewById<HLinearLayout>(R.id.ll_0).setOnClickListener {
            if (userInfo == null) {
                return@setOnClickListener
            }
            // A missing or null roomId becomes 0, and the own-room branch below then does nothing.
            val currRoomId = userInfo?.roomId?.toLong() ?: 0
            val ownerId = userInfo?.id
            // Another user's room is entered through userFollowTag, not roomId, which is the same
            // field setUserInfo checks to decide they are live.
            if (ownerId != UserUtil.getUserId()) {//点击的是别人的直播间
                val builder = LiveStartConfigBuilder()
                builder.roomId = userInfo?.userFollowTag ?: 0
                LiveStartHelperNew.enterLiveActivity(getMContext(), builder)
                EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
            } else {//点击自己的直播间
                // The own-room case reopens the room with the room info held by LiveRoomManager.
                // Both branches post ChatDialogDismiss afterwards so an open chat dialog is
                // closed.
                if (currRoomId > 0) {//有直播间ID
                    val builder = LiveStartConfigBuilder()
                    builder.roomId = currRoomId
                    builder.roomInfo = LiveRoomManager.getInstance().getRoomInfo()
                    LiveStartHelperNew.openLiveActivity(getMContext(), builder)
                    EventBus.getDefault().post(ChatDialog.ChatDialogDismiss(""))
                }
            }
        }

        //开启了appbar的滑动处理事件
        requireView().findViewById<BannerProxyInterceptView>(R.id.shadowBgView).setListener { ev: MotionEvent? ->
            requireView().findViewById<Banner<*, *>>(R.id.bannerBg).dispatchTouchEvent(ev)
        }
        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. This listener drives the banner margin, the title bar fade and the indicator
        // visibility from that single value.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            changeBannerTopMargin(verticalOffset)

            // Fades over the first 100dp of scroll. For example, an offset of -50dp gives
            // 50/100*255 = 127, and anything at or past -100dp is clamped to 255.
            var alpha = (Math.abs(verticalOffset).toFloat() / ViewUtil.dip2px(100f) * 255).toInt()
            if (alpha >= 255) {
                alpha = 255
            }
            setTitleTheme(alpha)

            // Once the bar has scrolled 359dp or more, the indicator is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            view?.findViewById<MagicIndicator>(R.id.indicator)?.visibility = if (Math.abs(verticalOffset) >= ViewUtil.dip2px(359f)) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

        })

        // Must run before any data load, because it creates the two lateinit child fragments.
        initViewPager()

        //将布局与AppBarLayout绑定
        requireView().findViewById<CustomCoordinatorLayout>(R.id.main_content).setMoveView(requireView().findViewById(R.id.userInfoRl2), requireView().findViewById(R.id.userCardView))
        //需要缩放的View
        requireView().findViewById<CustomCoordinatorLayout>(R.id.main_content).setZoomView(requireView().findViewById(R.id.bannerBg))
    }

    //改变banner的上边距
    private fun changeBannerTopMargin(verticalOffset: Int) {
        // Returns quietly if the view is gone or the banner is not inside a FrameLayout.
        val banner = view?.findViewById<Banner<*, *>>(R.id.bannerBg)
        val params = banner?.layoutParams as? FrameLayout.LayoutParams ?: return

        // 设置Banner的上边距为垂直偏移量
        params.topMargin = verticalOffset
        // Sets topMargin to the offset (0 or negative), so the banner moves up one pixel for each
        // pixel the app bar collapses. Assigning layoutParams again makes the banner apply the new
        // margin.
        requireView().findViewById<Banner<*, *>>(R.id.bannerBg).layoutParams = params
    }

    /**
     * Runs refreshMyData each time the host reports this fragment as shown.
     */
    override fun tagShowFragment() {
        refreshMyData()
    }

    override fun onResume() {
        super.onResume()
        // When the fragment is not showing inside MainActivity, it only loads once: if nothing is
        // loaded yet and the user is logged in. This avoids refetching for a hidden tab.
        if (!isShow() && isMainFragment()) {
            // 检查是否已经登录且用户信息未加载
            if (userInfo == null && UserUtil.isLogin()) {
                refreshMyData()  // 调用方法以加载用户数据
            }
            return
        }

        // Inside MainActivity it always shows the logged-in user through refreshMyData. In other
        // hosts it refetches the profile that is already chosen.
        if (isMainFragment()) {
            refreshMyData()
        } else {
            getUserInfo()
        }
    }

    override fun lazyData() {
    }

    private fun isMainFragment(): Boolean {
        return activity != null && activity is MainActivity
    }

    /**
     * Remembers the icon color state so setTitleTheme only recolors the icons when alpha crosses
     * zero, not on every scroll pixel.
     */
    private var isTitleBarDark = true

    private fun initTitleBar() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setTitle("", Color.parseColor("#ffffff"))
        requireView().findViewById<TitleBar>(R.id.titleBar).setTitleBarFitsSystemWindows(false)
        requireView().findViewById<TitleBar>(R.id.titleBar).setBackgroundResource(R.color.color_main_bg_1)
        requireView().findViewById<TitleBar>(R.id.titleBar).setPaddingRelative(0, ViewUtil.getStatusBarHeight(), 0, 0)

        requireView().findViewById<TextView>(R.id.tv_diamond).setTypeFaceDINExpBold(context?.assets)

        // Inside MainActivity the profile is a tab with the noble row and no back arrow. In other
        // hosts, back closes UserMainActivity through ActivityManager.
        if (isMainFragment()) {
            requireView().findViewById<LinearLayout>(R.id.nobleLayout).visibility = View.VISIBLE
            requireView().findViewById<TitleBar>(R.id.titleBar).enableLeftImg(false)
        } else {
            requireView().findViewById<LinearLayout>(R.id.nobleLayout).visibility = View.GONE
            requireView().findViewById<TitleBar>(R.id.titleBar).enableLeftImg(true)
            requireView().findViewById<TitleBar>(R.id.titleBar).setOnClickLeftListener(object : TitleBar.OnClickLeftListener {
                override fun leftOnClick(v: View, isBack: Boolean) {
                    ActivityManager.getInstance().finishActivity(UserMainActivity::class.java)
                }
            })
        }

        // Only your own profile inside MainActivity gets the edit and more icons. Your own profile
        // shown elsewhere gets no right-side icons.
        if (userId == UserUtil.getUserId()) {
            if (isMainFragment()) {
                requireView().findViewById<TitleBar>(R.id.titleBar).setTitleShowLeft()
                // Icons are added in order, so the edit icon reports position 0 and the more icon
                // position 1 to the right-click listener.
                requireView().findViewById<TitleBar>(R.id.titleBar).addRightSrc(R.mipmap.my_edit, -1, 0f, 16f, 0f, 0f)
                requireView().findViewById<TitleBar>(R.id.titleBar).addRightSrc(R.mipmap.my_more, -1, 0f, 16f, 0f, 0f)
                requireView().findViewById<TitleBar>(R.id.titleBar).setOnClickRightListener(object : TitleBar.OnClickRightListener {
                    override fun rightOnClick(v: View, position: Int) {
                        var mPos = position

                        // When a signing banner exists, every position is shifted down by one, so
                        // its entry lands on -1 and the edit and more icons keep 0 and 1.
                        if (mSignBanner != null) {
                            mPos = position - 1
                        }

                        when (mPos) {
                            -1 -> {
                                if (mSignBanner?.linkUrl.isNullOrEmpty()) {
                                    return
                                }
                                // For example, with user 42, "…?userid=*" becomes "…?userid=42".
                                // Both the lowercase and the camel-case placeholder are replaced.
                                var h5Url = mSignBanner?.linkUrl!!
                                if (h5Url.contains("userid=*")) {
                                    h5Url = h5Url.replace("userid=*", "userid=" + UserUtil.getUserId())
                                }
                                if (h5Url.contains("userId=*")) {
                                    h5Url = h5Url.replace("userId=*", "userId=" + UserUtil.getUserId())
                                }

                                // Only transferType 2 leaves the app. It opens an http(s) link in
                                // an external browser and ignores any other link. Every other type
                                // opens H5Activity.
                                if (mSignBanner?.transferType != 2) {
                                    H5Activity.start(getMContext(), h5Url)
                                } else {
                                    //transferType 为 2 时，http 链接用外部浏览器打开
                                    if (h5Url.startsWith("http")) {
                                        val uri = Uri.parse(h5Url)
                                        val intent = Intent(Intent.ACTION_VIEW, uri)
                                        startActivity(intent)
                                    }
                                }
                            }

                            0 -> {
                                UserEditInfoActivity.start(getMContext())
                            }

                            1 -> {
                                // Fast repeat taps are dropped so the settings screen does not
                                // open twice.
                                if (NotClickDoubleUtil.isFastDoubleClick()) {
                                    return
                                }
                                UserSetActivity.start(getMContext())
                            }
                        }
                    }
                })
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.nobleLayout).visibility = View.GONE
            // Other users get a single more icon. Its menu receives the current follow state and,
            // after an unfollow, resets isAttention to 0 and rebuilds the bottom buttons.
            requireView().findViewById<TitleBar>(R.id.titleBar).addRightSrc(R.mipmap.more, -1, 0f, 16f, 0f, 0f)
            requireView().findViewById<TitleBar>(R.id.titleBar).setOnClickRightListener(object : TitleBar.OnClickRightListener {
                override fun rightOnClick(v: View, position: Int) {
                    if (userInfo != null) {
                        UserMenuDialog.showDialog(getMContext(), userId, userInfo?.isAttention == 1, object : UserMenuDialog.OnActionListener {
                            override fun cancelAttentionSuccess() {
                                userInfo?.isAttention = 0
                                setButtonView()
                            }
                        })
                    }
                }
            })
        }
    }

    private fun isMe(): Boolean {
        return userId == UserUtil.getUserId()
    }

    /**
     * Rebuilds the bottom action bar from userInfo. It is called after each load and after every
     * follow change. Your own profile hides the bar completely.
     */
    fun setButtonView() {
        val isMe = isMe()
        if (isMe) {
            requireView().findViewById<HLinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            requireView().findViewById<HLinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE

            // The follow button is shown only while isAttention is not 1 and disappears once the
            // user is followed. That includes a null userInfo.
            if (userInfo?.isAttention != 1) {
                requireView().findViewById<HFrameLayout>(R.id.fl_attention).visibility = View.VISIBLE
                requireView().findViewById<HFrameLayout>(R.id.fl_attention).setOnClickListener {
                    attention()
                }
            } else {
                requireView().findViewById<HFrameLayout>(R.id.fl_attention).visibility = View.GONE
            }

            //isBuddy int	0	好友状态 0/等待验证 1/发消息  2/加好友(验证)
            when (userInfo?.isBuddy) {
                0 -> {
                    requireView().findViewById<TextView>(R.id.tv_fanss).text = getString(R.string.wait)
                    // The waiting state changes only the text and disables the button. The icon
                    // from the previous state stays.
                    requireView().findViewById<HFrameLayout>(R.id.fl_fans).isEnabled = false
                }

                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_fanss).text = getString(R.string.sendMsg)
                    requireView().findViewById<ImageView>(R.id.iv_fans).setImageResource(R.mipmap.fans_add2)
                    requireView().findViewById<HFrameLayout>(R.id.fl_fans).isEnabled = true
                    requireView().findViewById<HFrameLayout>(R.id.fl_fans).setOnClickListener {
                        if (UserUtil.isLoginToDialog()){
                            ChatNewActivity.start(getMContext(),userInfo?.id.toString(),userInfo?.nickname ?: "")
                        }

                    }
                }

                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_fanss).text = getString(R.string.addFriend)
                    requireView().findViewById<ImageView>(R.id.iv_fans).setImageResource(R.mipmap.fans_add)
                    requireView().findViewById<HFrameLayout>(R.id.fl_fans).setOnClickListener {
                        addFriendVerify()
                    }
                    requireView().findViewById<HFrameLayout>(R.id.fl_fans).isEnabled = true
                }
            }
        }
    }

    //添加好友前输入验证信息弹窗
    private fun addFriendVerify() {
        // Debounced and login-gated before the dialog opens. The text entered in the dialog is
        // passed to addFriend.
        if (NotClickDoubleUtil.isFastDoubleClick()) {
            return
        }
        if (UserUtil.isLoginToDialog()) {
            AddFriendVerifyDialog.showDialog(getMContext(),
                object : AddFriendVerifyDialog.OnActionListener {
                    override fun getVerifyInfo(info: String) {
                        addFriend(info)
                    }
                })
        }
    }


    //关注处理 isAttention 1：已关注，其它：未关注
    private fun attention() {
        // Toggles follow state. Each request is bound to the lifecycle, updates isAttention only
        // on success, and then redraws the buttons. Errors are ignored silently, so the UI stays
        // as it was.
        if (NotClickDoubleUtil.isFastDoubleClick()) { //是快速点击
            return
        }
        if (userInfo?.isAttention != 1) { //没有关注
            // A null userInfo sends id 0 to the server.
            UserApi.getInstance().addAttention(userInfo?.id ?: 0)
                .`as`(RxUtil.bindLifecycle<Any>())
                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {

                    override fun onError(e: HttpErrorException) {}

                    override fun onSuccess(o: Any?) {
                        userInfo?.isAttention = 1
                        setButtonView()
                    }
                })
        } else {
            UserApi.getInstance().cancelAttention(userInfo?.id ?: 0)
                .`as`(RxUtil.bindLifecycle<Any>())
                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {

                    override fun onError(e: HttpErrorException) {}

                    override fun onSuccess(o: Any?) {
                        userInfo?.isAttention = 0
                        setButtonView()
                    }
                })
        }
    }

    //添加好友
    private fun addFriend(info: String) {
        // Sends the friend request for userId with the verification text. On success only a toast
        // is shown. The button is not refreshed, so it keeps its add-friend state until the next
        // profile load.
        ChatApi.getInstance().friendAdd(userId, info)
            .`as`(RxUtil.bindLifecycle<Any>())
            .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {

                override fun onError(e: HttpErrorException) {}

                override fun onSuccess(o: Any?) {
                    ToastUtil.showMsg(getString(R.string.request_friend))
                }
            })
    }

    /**
     * Can be called before the view exists or after it is destroyed, hence the null check.
     */
    private fun setTitleTheme(alpha: Int) {
        // 检查 titleBar 是否为 null
        if (view?.findViewById<TitleBar>(R.id.titleBar) == null) {
            return
        }

        // mutate() gives the title bar its own copy of the drawable state, so changing its alpha
        // does not change other views that share the same background resource. The title text
        // fades along with it: 127 gives about 0.5.
        requireView().findViewById<TitleBar>(R.id.titleBar).background.mutate().setAlpha(alpha)
        requireView().findViewById<TitleBar>(R.id.titleBar).titleView?.alpha = alpha / 255f
        // Alpha 0 means fully expanded, and anything above means scrolled. The flag returns early
        // when the state is unchanged.
        if (alpha <= 0) {
            if (!isTitleBarDark) {
                return
            }
            isTitleBarDark = false
            requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImgColor(Color.parseColor("#ffffff"))
            requireView().findViewById<TitleBar>(R.id.titleBar).setRightImgColor(Color.parseColor("#ffffff"))
        } else {
            if (isTitleBarDark) {
                return
            }
            isTitleBarDark = true
            requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImgColor(Color.parseColor("#ffffff"))
            requireView().findViewById<TitleBar>(R.id.titleBar).setRightImgColor(Color.parseColor("#ffffff"))

        }
    }

    private fun initViewPager() {
        //内容切换
        userMainAboutFragment = UserMainAboutFragment()//关于我
        // The dynamic feed is created for userId as it stands at this point, before refreshMyData
        // can change it. It is later refreshed with the real id by noneRefreshData.
        squareChildFragment = SquareChildFragment.newInstance(SquareChildFragment.TYPE_PERSON, userId = userId)//动态
        val mFragmentList: MutableList<Fragment> = mutableListOf(userMainAboutFragment, squareChildFragment)

        val mAdapter = FragmentViewPager2Adapter(mFragmentList, this)
        requireView().findViewById<ViewPager2>(R.id.fragmentPager).adapter = mAdapter

        val labelNameList = if (userId == UserUtil.getUserId()) {
            mutableListOf(getMContext().getString(R.string.about_me), getMContext().getString(R.string.dynamic))
        } else {
            mutableListOf(getMContext().getString(R.string.about_ta), getMContext().getString(R.string.dynamic))
        }

        // The dynamic page and its label are dropped after the adapter is set, so the indicator
        // shows only the about tab. squareChildFragment is still constructed because setUserInfo,
        // getUserInfo, topRefreshData and onHiddenChanged call it.
        mFragmentList.remove(squareChildFragment)
        labelNameList.removeLastOrNull()
        val commonNavigator = CommonNavigatorView(getMContext(), labelNameList, 20f, object : CommonNavigatorView.OnActionListener {
            override fun onClickItem(position: Int) {
                requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem = position
            }
        })
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator

        requireView().findViewById<ViewPager2>(R.id.fragmentPager).offscreenPageLimit = labelNameList.size
        ViewPager2Helper.bind(requireView().findViewById<MagicIndicator>(R.id.indicator), requireView().findViewById<ViewPager2>(R.id.fragmentPager))
        // Draws the indicator at page 0 straight away instead of waiting for the first scroll
        // callback.
        requireView().findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(0, 0.0f, 0)
    }

    /**
     * If the fragment was showing someone else, the cached logged-in profile is shown at once.
     * userId is then reset to the logged-in user and refetched, so this method always ends up on
     * your own profile.
     */
    private fun refreshMyData() {
        if (userId != UserUtil.getUserId() && UserUtil.getUserId() > 0) {
            val userInfo = UserUtil.getUserInfo()
            if (userInfo != null) {
                this.userInfo = userInfo
                setUserInfo()
                userMainAboutFragment.setUserInfo(userInfo, false)
            }
        }
        userId = UserUtil.getUserId()
        getUserInfo()
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        // Does nothing for id 0 or when logged out. The subscription is bound to this fragment's
        // lifecycle.
        if (userId != 0L && UserUtil.isLogin()) {
            UserApi.getInstance()
                .getUserInfo(userId, true, 1, 1)
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<UserInfo>() {

                    override fun onError(e: HttpErrorException?) {
                        // Error code 7 shows the banned-user toast and closes the host activity
                        // one second later. Other errors are ignored.
                        if (e?.code == 7) {
                            ToastUtil.showMsg(R.string.str_other_user_banned2)
                            delayTime(1000) {
                                activity?.finish()
                            }
                        }
                    }

                    override fun onSuccess(t: UserInfo) {
                        userInfo = t
                        // The server id replaces userId. Only your own profile is written back to
                        // the UserUtil cache.
                        userId = t.id
                        if (UserUtil.getUserId() == t.id) {
                            UserUtil.saveUserInfo(t)
                        }
                        // A user who is not from this app can only be viewed by themselves. For
                        // anyone else the page closes after a toast, before any view is filled.
                        if (!t.isThisAppUser() && UserUtil.getUserId() != t.id) {
                            ToastUtil.showMsg(R.string.str_other_user_ban_visit)
                            delayTime(1000) {
                                activity?.finish()
                            }
                            return
                        }

                        setUserInfo()
                        userMainAboutFragment.setUserInfo(t)
                        squareChildFragment.noneRefreshData(userId)
                    }
                })
        }
    }

    /**
     * Fills every header view from userInfo. It can run twice per load, once from the cache and
     * once from the server.
     */
    private fun setUserInfo() {
        initUserBanner()

        requireView().findViewById<TitleBar>(R.id.titleBar).setTitle2(userInfo?.nickname)
        //金额
        requireView().findViewById<HTextView>(R.id.tv_diamond).text = Utils.getFormatNumber2(userInfo?.diamondBalance.toString())
        requireView().findViewById<HTextView>(R.id.tv_diamond).setOnClickListener {
            if (UserUtil.isLoginToDialog() && !NotClickDoubleUtil.isFastDoubleClick()) {
                RechargeMasonryNewActivity.openAct(getMContext())
            }
        }

        // The empty click listeners on the avatar and nickname are left in place as they stand.
        requireView().findViewById<NobleHeaderImageView>(R.id.iv_head).setNobleType(userInfo?.headimgInfo, userInfo?.getSingleHeadUrl())
        requireView().findViewById<NobleHeaderImageView>(R.id.iv_head).setOnClickListener {
        }
        requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setOnClickListener {
        }

        requireView().findViewById<ImageView>(R.id.nobleIv).setOnClickListener {
            NobleNewActivity.start(getMContext(), userInfo?.nobleType ?: 0)
        }

        // Each level maps to a resource set of title, background and medal. Null levels use level
        // 0.
        val charmInfo = GetCharmInfo.get(userInfo?.charmLevel ?: 0)
        requireView().findViewById<TextView>(R.id.tv_charm).text = getMContext().getString(charmInfo.title)


        requireView().findViewById<TextView>(R.id.tv_charm).setBackgroundResource(charmInfo.bg)
        requireView().findViewById<ImageView>(R.id.iv_charm).setImageResource(charmInfo.medal)
        requireView().findViewById<FrameLayout>(R.id.charmLayout).setOnClickListener {
            H5Activity.start(
                getMContext(),
                Constant.H5LinkUrl.level + "?type=1&userId=$userId" + if (UserUtil.getUserId() == userId) "&isMe=true" else ""
            )
        }
        val wealthInfo = GetWealthInfo.get(userInfo?.wealthLevel ?: 0)//财富
        requireView().findViewById<TextView>(R.id.tv_wealth).text = wealthInfo.title.toString()


        requireView().findViewById<TextView>(R.id.tv_wealth).setBackgroundResource(wealthInfo.bg)
        requireView().findViewById<ImageView>(R.id.iv_wealth).setImageResource(wealthInfo.medal)
        requireView().findViewById<FrameLayout>(R.id.wealthLayout).setOnClickListener {
            H5Activity.start(
                getMContext(),
                Constant.H5LinkUrl.level + "?type=2&userId=$userId" + if (UserUtil.getUserId() == userId) "&isMe=true" else ""
            )
        }
        val ptInfo = GetPlatformInfo.get(userInfo?.platformLevel ?: 0)//平台
        requireView().findViewById<TextView>(R.id.tv_pt).text = GetPlatformInfo.getLevel(userInfo?.platformLevel ?: 0)
        requireView().findViewById<TextView>(R.id.tv_pt).setBackgroundResource(ptInfo.bg)
        requireView().findViewById<ImageView>(R.id.iv_pt).setImageResource(ptInfo.medal)
        requireView().findViewById<FrameLayout>(R.id.ptLayout).setOnClickListener {
            H5Activity.start(
                getMContext(),
                Constant.H5LinkUrl.level + "?type=3&userId=$userId" + if (UserUtil.getUserId() == userId) "&isMe=true" else ""
            )
        }

        // A missing nickname, or one equal to the visitor string, is shown as a visitor with the
        // raw id and no icon. Otherwise the name is styled according to whether id differs from
        // numId.
        if (TextUtils.isEmpty(userInfo?.nickname) || userInfo?.nickname == getString(R.string.visitor)) {
            //游客
            requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setRedName(getString(R.string.visitor), false)
            requireView().findViewById<RedNameTextView>(R.id.user_id).setRedId(userInfo?.id ?: 0, "")
        } else {
            requireView().findViewById<RedNameTextView>(R.id.tv_nickname).setRedName(userInfo?.nickname ?: "", userInfo?.id != userInfo?.numId)
            requireView().findViewById<RedNameTextView>(R.id.user_id).setRedId("ID:" + userInfo?.numId, userInfo?.let { it.liangTypeIcon })
        }

        requireView().findViewById<View>(R.id.user_id).setClickNotDoubleListener {
            userInfo?.let {
                // Copies numId when it differs from id, otherwise id.
                val copyId = if (it.id != it.numId) it.numId else it.id
                CommonUtil.copyText(context, copyId.toString())
                ToastUtil.showMsgCenter(getString(R.string.copy_suc))
            }
        }

        requireView().findViewById<TextView>(R.id.tv_attention).text = userInfo?.attentionTotal.toString()
        requireView().findViewById<LinearLayout>(R.id.flowerLayout).setOnClickListener {
            // The follow and fan lists open only for your own profile, and only after the login
            // check.
            if (userId != UserUtil.getUserId()) {
                return@setOnClickListener
            }
            if (UserUtil.isLoginToDialog()) {
                UserAttentionListActivity.start(getMContext())
            }
        }

        requireView().findViewById<TextView>(R.id.tv_fans).text = userInfo?.fanTotal.toString()
        requireView().findViewById<LinearLayout>(R.id.fansLayout).setOnClickListener {
            if (userId != UserUtil.getUserId()) {
                return@setOnClickListener
            }
            if (UserUtil.isLoginToDialog()) {
                UserFanListActivity.start(getMContext())
            }
        }
        // Sex 1 hides the lady badge and 2 shows it. Any other value leaves its previous
        // visibility.
        when (userInfo?.sex) {
            1 -> {
                requireView().findViewById<FrameLayout>(R.id.fl_lady).visibility = View.GONE
            }

            2 -> {
                requireView().findViewById<FrameLayout>(R.id.fl_lady).visibility = View.VISIBLE
            }
        }

        setButtonView()
        // Same rule as the ll_0 click handler: others count as live through userFollowTag > 0, and
        // you count as live when roomStatus is the string "1". Both child fragments get this value
        // as their top margin flag.
        var isLiving = if (userInfo?.id != UserUtil.getUserId()) {
            (userInfo?.userFollowTag ?: 0) > 0
        } else {
            userInfo?.roomStatus == "1"
        }
        userMainAboutFragment.setMarginTop(isLiving)
        squareChildFragment.setMarginTop(isLiving)

        if (isLiving) {
            requireView().findViewById<HLinearLayout>(R.id.ll_0).visibility = View.VISIBLE
            // An empty password shows the animated live icon. A set password shows the lock icon
            // instead.
            if (TextUtils.isEmpty(userInfo?.password)) {
                requireView().findViewById<ImageView>(R.id.iv_anim).visibility = View.VISIBLE
                ImageUtil.loadGif(context, requireView().findViewById(R.id.iv_anim), R.mipmap.anim_living_white)
                requireView().findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_anim).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_anim).visibility = View.GONE
            requireView().findViewById<HLinearLayout>(R.id.ll_0).visibility = View.GONE
        }
    }

    /**
     * Registers a page listener that keeps the "n/total" counter in sync with the banner.
     */
    private fun initUserBanner() {
        requireView().findViewById<Banner<*, *>>(R.id.bannerBg).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<HTextView>(R.id.tv_photo_number).text = "${position + 1}/$bannerImgSize"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        val imgList = mutableListOf<String>()
        if (!userInfo?.headimgUrl.isNullOrEmpty()) {
            // headimgUrl is a comma-separated list. For example, "a.jpg,b.jpg" gives 2 photos and
            // the counter reads "1/2".
            imgList.addAll((userInfo?.headimgUrl ?: "").split(","))
        }

        bannerImgSize = imgList.size

        requireView().findViewById<HTextView>(R.id.tv_photo_number).text = "1/$bannerImgSize"

        @Suppress("UNCHECKED_CAST")
        startBanner(view?.findViewById<View>(R.id.bannerBg) as? Banner<String, BannerImageAdapter<String>>, imgList)
    }

    /**
     * The caller's safe cast can give null, for example when the view is gone. Nothing is started
     * in that case.
     */
    private fun startBanner(bannerView: Banner<String, BannerImageAdapter<String>>?, imgList: List<String>) {
        if (bannerView == null) {
            return
        }

        bannerView.setAdapter(object : BannerImageAdapter<String>(imgList) {
            override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                ImageUtil.loadRoundImg(
                    context,
                    holder.imageView,
                    data,
                    0,
                    R.drawable.img_loading_default_375_375,
                    R.drawable.img_error_default_375_375
                )
                holder.imageView.setOnClickListener {
                    // Tapping a photo opens a full-screen viewer on the same list. Paging in the
                    // viewer moves the banner to the viewed index, so closing it returns to that
                    // photo.
                    XPopup.Builder(context).asImageViewer(holder.imageView, position, imgList, { popupView: ImageViewerPopupView, i: Int ->
                        requireView().findViewById<Banner<*, *>>(R.id.bannerBg).currentItem = i
                    }, SmartGlideImageLoader()).isShowPlaceholder(false).isShowSaveButton(false).show()
                }
            }
        }).setLoopTime(2000).isAutoLoop(true).addBannerLifecycleObserver(this).start()
    }

    /**
     * Time of the last accepted scroll-to-top. Calls within 1000 ms of it are ignored.
     */
    private var lastRefreshTime = 0L
    override fun topRefreshData() {
        // 检查 appbar 是否为 null
        if (view?.findViewById<AppBarLayout>(R.id.appbar) == null) {
            return
        }

        if (System.currentTimeMillis() - lastRefreshTime < 1000) return

        if (view?.findViewById<AppBarLayout>(R.id.appbar) == null) {
            return
        }

        lastRefreshTime = System.currentTimeMillis()

        // Throws if the app bar's parent is not a CoordinatorLayout, because the cast is not a
        // safe cast.
        val layoutParams = requireView().findViewById<AppBarLayout>(R.id.appbar).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior

        // 重置 offset
        if (behavior is AppBarLayout.Behavior && behavior.topAndBottomOffset != 0) {
            behavior.topAndBottomOffset = 0
            requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true, true)
        }

        // Then scrolls the child fragment of the current page back to its start.
        when (requireView().findViewById<ViewPager2>(R.id.fragmentPager).currentItem) {
            0 -> {
                userMainAboutFragment.scrollTop()
            }

            1 -> {
                squareChildFragment.scrollPosition()
            }
        }
    }

    /**
     * Delivered on the main thread while registered. It updates only the diamond text, with the
     * same formatter as setUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(mDiamondBus: DiamondBus) {
        //金额
        requireView().findViewById<HTextView>(R.id.tv_diamond).text = Utils.getFormatNumber2(mDiamondBus.getDiamond())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the hidden state to both children, which are not told otherwise while this
        // fragment is hidden or shown.
        squareChildFragment.onHiddenChanged(hidden)
        userMainAboutFragment.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner is destroyed, and the EventBus registration from initView is released.
        requireView().findViewById<Banner<*, *>>(R.id.bannerBg).destroy()
        EventBus.getDefault().unregister(this)
    }
}
