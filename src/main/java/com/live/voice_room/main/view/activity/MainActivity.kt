/*
 * Hosts the app's main screen, where a bottom radio group switches between four fragments supplied
 * to the HTabActivity base, and a floating live button returns the user to the current live room.
 * initView subscribes to EventBus, the JsInterface LiveData and the "js_interface" LiveDataBus
 * channel, and onDestroy removes each of them, so the two methods must stay paired. A
 * MainPresenter created in initView receives the lifecycle calls and reports back through the
 * IMainView methods, such as the unread count and the live button look. Web page messages are
 * routed by type to live rooms, user pages, login and recharge screens, and patch and permission
 * events are handled on the main thread.
 */
package com.live.voice_room.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener

import com.privador.library.ActivityManager
import com.privador.library.KeyConstant
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.HTabActivity
import com.privador.library.ui.common.web.JsDataVo
import com.privador.library.ui.common.web.JsInterface
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.view.fragment.ChatTabFragment
import com.live.voice_room.bussness.jpush.JPushMsgManager
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.main.AppTimeIntervalManager
import com.live.voice_room.main.MainDestroyEventBus
import com.live.voice_room.main.data.bean.BuglyEntity
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.presenter.MainPresenter
import com.live.voice_room.main.presenter.control.MainControl
import com.live.voice_room.main.view.dialog.PatchDialog
import com.live.voice_room.main.view.fragment.MainVoiceListFragment
import com.live.voice_room.main.view.fragment.SquareNewFragment
import com.live.voice_room.main.widget.LiveCenterView
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.main_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : HTabActivity(), MainControl.IMainView, ShareTraceInstallListener {

    companion object {
        const val refreshTopTime = 1000

        fun start(context: Context) {
            context.startActivity((Intent(context, MainActivity::class.java)))
        }

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * In this class only onNewIntent reads the "index" extra; initView starts on tab 0
         * whatever the intent carries.
         */
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("index", index))
        }
    }

    private lateinit var mainPresenter: MainControl.IMainPresenter
    /**
     * Id of the tab radio tapped last. radioClick compares a new tap against it, so a second tap
     * on the same tab asks that tab's fragment to refresh from the top.
     */
    private var lastClickId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so it is in place before anything the base class does there.
        setEnableBack(false)
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The extra defaults to 0, so a new intent without "index" selects the first radio child.
        val currTab = intent?.getIntExtra("index", 0)!!
        val radioButton = radioGroup.getChildAt(currTab) as RadioButton
        // Recorded before the radio is checked, so a later tap on this tab counts as a repeat tap
        // and refreshes it.
        lastClickId = radioButton.id
        radioButton.isChecked = true
        JPushMsgManager.jPushMsgAndBannerHandle(this, intent, isGoMainAct = false, isGoLiveAct = true)
    }

    override fun setLayoutId(): Int {
        return R.layout.main_activity
    }

    /**
     * The order must match the radio children: radioClick indexes fragmentList with the checked
     * radio's child position.
     */
    override fun getFragments(): List<Fragment> {
        return listOf(
                MainVoiceListFragment(),
                SquareNewFragment.newInstance(),
                ChatTabFragment(),
                UserMainNewFragment()
        )
    }

    override fun getFragmentLayoutId(): Int {
        return R.id.frameLayout
    }

    override fun initView() {
        setSwipeBackEnable(false)
        // Paired with registerEventBus in onDestroy, which runs only when the top activity is no
        // longer a MainActivity.
        MainDestroyEventBus.unRegisterEventBus()

        //EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // observeForever is not bound to the lifecycle, so both observers must be removed in
        // onDestroy, as is done there.
        JsInterface.jsLiveData.observeForever(observerInt)
        LiveDataBus.sInstance.with("js_interface", JsDataVo::class.java)
            .observeForever(observerJsData)


        // mainPresenter is lateinit, and onResume, onPause, onDestroy and onInstall all call it,
        // so it has to be assigned here before any of them run.
        mainPresenter = MainPresenter()
        mainPresenter.attachVM(this)
        mainPresenter.start(intent, null)

        // The message and "my" tabs get a login gate on touch in addition to the click handler set
        // below.
        findViewById<RadioButton>(R.id.messageRadioButton).also {
            radioClickLoginClick(it)
        }
        findViewById<RadioButton>(R.id.myRadioButton).also {
            radioClickLoginClick(it)
        }

        radioClick(findViewById(R.id.voiceRadio))
        radioClick(findViewById(R.id.square))
        radioClick(findViewById(R.id.messageRadioButton))
        radioClick(findViewById(R.id.myRadioButton))

        // Starts at the voice tab's id, so a first tap on that tab refreshes it instead of only
        // selecting it.
        lastClickId = findViewById<RadioButton>(R.id.voiceRadio).id

        val currTab = 0 // 默认展示音聊
        val radioButton = radioGroup.getChildAt(currTab) as RadioButton
        radioButton.isChecked = true

        setFragment(currTab)

        setRadioGroup(findViewById(R.id.radioGroup))

        JPushMsgManager.setJPushTag()
        JPushMsgManager.setJPushAlias()
        JPushMsgManager.jPushMsgAndBannerHandle(this, intent, isGoMainAct = false, isGoLiveAct = true)

        // Re-enters the room only when LiveRoomManager reports an active room with a positive id.
        // Otherwise the button is stale and is hidden.
        liveBtn.setOnClickListener {
            if (LiveRoomManager.getInstance().isLiveRoom() && LiveRoomManager.getInstance().roomId > 0) {
                LiveStartHelperNew.enterLiveActivity(this, LiveStartConfigBuilder().apply {
                    roomId = LiveRoomManager.getInstance().roomId
                    roomInfo = LiveRoomManager.getInstance().roomInfo
                })
            } else {
                liveBtn.visibility = View.GONE
            }
        }

        if (!UserUtil.isLogin()) {
            // Uses >=, so the dialog appears once the stored value reaches visitorTime. For
            // example, 5 against a visitorTime of 5 shows it.
            val oldTime = UserUtil.getLookLiveTimeOneMinute()
            if (oldTime >= LiveStatisticsManager.getInstance().visitorTime) { //游客看直播的时间达到设定的时间，弹窗
                UserUtil.showLoginDialogOrGoAct()
            }
        }

        if (UserUtil.getInviteCode().isEmpty()) {
            // Install parameters are requested only while no invite code is stored. The result
            // arrives in onInstall or onError.
            ShareTrace.getInstallTrace(this)
        }

    }

    /**
     * Each tap also posts 0 on "onConnectSuccess". By the time the click fires, the tapped radio
     * is already checked, so currCheckPosition is its own index. Tapping voice twice in a row
     * calls topRefreshData on fragmentList[position] for the second tap.
     */
    private fun radioClick(radio: RadioButton?) {
        radio?.setOnClickListener {
            LiveDataBus.sInstance.with("onConnectSuccess").value = 0
            val currCheckPosition = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.checkedRadioButtonId))
            if (it.id == lastClickId) {
                (fragmentList[currCheckPosition] as HFragment<*>).topRefreshData()
            }
            lastClickId = it.id
        }
    }

    /**
     * On ACTION_DOWN the listener returns the negation of isLoginToDialog. A false result consumes
     * the event, so the radio never gets the click and the tab does not switch. Every other event
     * returns false and goes through normal handling.
     */
    private fun radioClickLoginClick(radio: RadioButton) {
        radio.setOnTouchListener { _, event ->
            when (radio.id) {
                R.id.messageRadioButton -> {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        return@setOnTouchListener !UserUtil.isLoginToDialog()
                    }
                }
                R.id.myRadioButton -> {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        return@setOnTouchListener !UserUtil.isLoginToDialog()
                    }
                }
            }
            return@setOnTouchListener false
        }
    }


    /**
     * True during the two seconds after a first back press. A second press inside that window
     * exits the app.
     */
    private var mBackKeyPressed = false

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // A full-screen video player takes the back press first, and nothing else happens for that
        // press.
        if (GSYVideoManager.backFromWindowFull(this)) return
        if (!mBackKeyPressed) {
            ToastUtil.showMsg(getString(R.string.exit_app))
            mBackKeyPressed = true
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    mBackKeyPressed = false
                }
            }, 2000)
        } else {
            // Other activities and this one are finished right away. The process is ended 600 ms
            // later, after the finishes have been posted.
            Handler(Looper.myLooper()!!).postDelayed({
                System.exit(0)
            }, 600)
            ActivityManager.getInstance().finishAllActivityExMain()
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        mainPresenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        mainPresenter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Registration is handed back to MainDestroyEventBus only when another activity is now on
        // top, which keeps it from overlapping a MainActivity that is still showing.
        if (ActivityManager.getInstance().getTopActivity() !is MainActivity) {
            MainDestroyEventBus.registerEventBus()
        }

        mainPresenter.onDestroy(this)
        JsInterface.jsLiveData.removeObserver(observerInt)
        LiveDataBus.sInstance.with("js_interface", JsDataVo::class.java)
            .removeObserver(observerJsData)
        // Stops the interval timer kept by AppTimeIntervalManager as part of tearing down the main
        // screen.
        AppTimeIntervalManager.getInstance().stopTimeInterval()
    }

    /**
     * Only the value 1111 reacts. It opens the recharge screen unless that screen is already on
     * top, so repeated emissions do not stack copies.
     */
    private val observerInt = Observer<Int?> {
        if (it == 1111 && ActivityManager.getInstance().topActivity !is RechargeMasonryNewActivity) {
            RechargeMasonryNewActivity.openAct(this)
        }
    }

    /**
     * Messages from web pages are dispatched on mType. Types with no branch are ignored.
     */
    private val observerJsData = Observer<JsDataVo> {
        when (it.mType) {
            KeyConstant.OPEN_LIVE_ROOM -> {
                // When the requested room is the current one and its activity is still alive, the
                // activities above it are finished instead of starting the room again. Otherwise
                // the room is started with closeH5Page set.
                if (LiveRoomManager.getInstance()
                        .isLiveRoom() && LiveRoomManager.getInstance().roomId == it.roomId
                    && ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)
                ) {
                    ActivityManager.getInstance()
                        .finishExcludeTagetActivityUp(LiveNewActivity::class.java)
                } else {
                    LiveStartHelperNew.enterLiveActivity(
                        this,
                        LiveStartConfigBuilder().apply { closeH5Page = true; roomId = it.roomId })
                }
            }

            KeyConstant.OPEN_USER_CENTER -> {
                // The page's roomId field is passed here as the user identifier for
                // UserMainActivity.
                UserMainActivity.start(this, it.roomId)
            }

            KeyConstant.SHOW_LOGIN_DIALOG -> {
                // Only the dialog side effect is wanted here, so the returned login state is
                // discarded.
                UserUtil.isLoginToDialog()
            }

            KeyConstant.SHOW_OPEN_LOGIN -> {
                LoginMainActivity.start(this)
            }

            1116 -> {
                // Same guard as observerInt: opening is skipped while the recharge screen is on
                // top.
                if (ActivityManager.getInstance().topActivity !is RechargeMasonryNewActivity) {
                    RechargeMasonryNewActivity.openAct(this)
                }
            }

            KeyConstant.OPEN_VIDEO_HOME_PAGE -> {
                // Restarts MainActivity with index 0. An existing instance that receives this
                // intent selects the first tab in onNewIntent.
                start(this, 0)
            }

            KeyConstant.HIDE_HOME_SIGN_VIEW -> {
                //签到
                EventBus.getDefault().postSticky(SignVo())
            }

            KeyConstant.OPEN_LIVE_ROOM_TYPE -> {
                // The shortcut compares against the page's roomId, not the infoRoomId that may be
                // chosen below for a new entry.
                if (LiveRoomManager.getInstance()
                        .isLiveRoom() && LiveRoomManager.getInstance().roomId == it.roomId
                    && ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)
                ) {
                    ActivityManager.getInstance()
                        .finishExcludeTagetActivityUp(LiveNewActivity::class.java)
                } else {
                    LiveStartHelperNew.enterLiveActivity(
                        this,
                        LiveStartConfigBuilder().apply {
                            closeH5Page = true
                            // Uses infoRoomId when the current room is a voice live and roomType is
                            // 2, or a video live and roomType is 1. Otherwise it uses the room id
                            // sent from the page.
                            roomId = if ((LiveRoomManager.getInstance()
                                    .isVoiceLive() && it.roomType == 2) || (LiveRoomManager.getInstance()
                                    .isVideoLive() && it.roomType == 1)
                            ) LiveRoomManager.getInstance().infoRoomId else it.roomId
                        })
                }
            }
        }
    }


    /**
     * Runs on the main thread because it shows a dialog. Only status 2 is handled: it stores -1 as
     * "patchCode" in the "update_patch" preferences, then shows PatchDialog over whichever
     * activity is on top. Other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePatchProgress(entity: BuglyEntity) {
        when (entity.pathStatus) {
            2 -> {
                LogUtil.i("Sophix", "热更新补丁成功 Main")
                getSharedPreferences("update_patch", Context.MODE_PRIVATE).edit().putInt(
                    "patchCode", -1
                ).apply()
                PatchDialog(ActivityManager.getInstance().topActivity!!).showDialog()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reqPermission(livePermissionReqBus: LivePremissionReqBus) { //开播权限
        (ActivityManager.getInstance().topActivity as? HActivity<*>)?.apply {
            // The listener ignores the request id 999. The requester's reqCode is echoed in every
            // LivePremissionResBus, so the requester can match the reply.
            requestPermission(999,
                livePermissionReqBus.permission,
                object : HActivity.OnRequestPermissionListener {
                    override fun onPermissionSuccess(requestId: Int) {
                        EventBus.getDefault().post(
                            LivePremissionResBus(
                                true,
                                livePermissionReqBus.reqCode,
                            )
                        )
                    }

                    override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {
                        // A false result is posted in both cases. When the permission is not
                        // prohibited the settings dialog is also shown.
                        if (isProhibitPermission) {
                            EventBus.getDefault().post(
                                LivePremissionResBus(
                                    false,
                                    livePermissionReqBus.reqCode,
                                )
                            )
                        } else {
                            EventBus.getDefault().post(
                                LivePremissionResBus(
                                    false,
                                    livePermissionReqBus.reqCode,
                                )
                            )
                            // 创建对话框对象
                            val dialog = TipsDialog.Builder()
                                .setTips(this@MainActivity.getString(R.string.request_permission_fail))
                                .addBtn(this@MainActivity.getString(R.string.cancel))
                                .addBtn(this@MainActivity.getString(R.string.to_setting))
                                .create(this@apply)
                            // Index 0 is the cancel button. Any other index opens the app's system
                            // details settings.
                            dialog.setOnBtnClickListener { index ->
                                if (index != 0) {
                                    AppUtil.launchAppDetailsSettings(this@apply)
                                }
                            }
                        }
                    }
                })
        }
    }

    override fun showVoiceBackgroundImg() {
        // The streaming look is shown only for an active voice room. Video rooms and the no-room
        // case get the plain button.
        if (LiveRoomManager.getInstance().isLiveRoom() && LiveRoomManager.getInstance().isVoiceLive()) {
            liveBtn.showLiveStreamUI()
        } else {
            liveBtn.showLiveBtnUI()
        }
    }

    override fun getLiveBtnView(): LiveCenterView {
        return liveBtn
    }

    override fun getUnreadMessageCount(count: Int) {
        // Examples: 0 hides the badge, 150 shows "99+" and 7 shows "7". Negative counts fall
        // through to the last branch and are shown as numbers.
        if (count == 0) {
            unreadMessageTv.visibility = View.GONE
        } else if (count > 99) {
            unreadMessageTv.text = "99+"
            unreadMessageTv.visibility = View.VISIBLE
        } else {
            unreadMessageTv.text = "$count"
            unreadMessageTv.visibility = View.VISIBLE
        }
    }

    /**
     * Only checks the radio and leaves lastClickId unchanged, so the next tap on this tab is not
     * treated as a repeat tap.
     */
    fun jumpTag(currTab: Int) {
        (radioGroup.getChildAt(currTab) as RadioButton).also { radioButton ->
            radioButton.isChecked = true
        }
    }


    override fun onInstall(data: AppData?) {
        LogUtil.i("ShareTrace", "onInstall:" + data?.toString())
        // data may be null. It is passed to the presenter unchanged.
        mainPresenter.updateInviteCode(data)
    }

    override fun onError(code: Int, msg: String?) {
        LogUtil.i("ShareTrace", "error:$code   $msg")
    }

    /**
     * True only while this activity is on top and the voice or square tab is checked.
     */
    override fun isShowPacketList(): Boolean {
        return ActivityManager.getInstance().topActivity == this
                && (radioGroup.checkedRadioButtonId == R.id.voiceRadio || radioGroup.checkedRadioButtonId == R.id.square)
    }

    override fun getContext(): Context {
        return this
    }
}
