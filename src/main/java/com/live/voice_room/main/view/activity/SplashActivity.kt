/*
 * Runs the app's launch screen. After the privacy dialog it reads share-link parameters, quits any
 * leftover live room, and then either hands the launch intent to an already running MainActivity
 * or runs the splash flow. That flow goes checkNetwork, then getPermission, then checkUser, which
 * ends in updateUtil?.getUpdate(), so startSplash must assign updateUtil before checkNetwork
 * starts the chain. Deep links carrying linkUrl= go through schemeParam, and the SplashView
 * listener ends the screen by jumping to main or opening a clicked banner. Share trace callbacks
 * feed updateInviteCode.
 */
package com.live.voice_room.main.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener
import cn.net.shoot.sharetracesdk.ShareTraceWakeUpListener

import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.log.ClsLogManager
import com.privador.library.util.log.XLogDiskManager
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.app.MyAppInitMethod
import com.live.voice_room.bussness.jpush.JPushMsgManager
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.update_version.UpdateUtils
import com.live.voice_room.debug.DebugSettingActivity
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.main.widget.SplashView
import com.live.voice_room.util.UserUtil

import java.util.HashMap

import kotlinx.android.synthetic.main.main_activity_splash.*

import me.jessyan.autosize.internal.CancelAdapt

class SplashActivity : HActivity<HMvpPresenter<*>>(), CancelAdapt,
    ShareTraceWakeUpListener, ShareTraceInstallListener {

    companion object {
        fun startActivity(context: Context, bundle: Bundle) {
            // The caller's bundle becomes the intent extras, so schemeParam and JPushMsgManager
            // later read them from this activity's intent.
            val intent = Intent(context, SplashActivity::class.java).putExtras(bundle)
            context.startActivity(intent)
        }
    }

    var updateUtil: UpdateUtils? = null
    /**
     * The handler is created on first use and posts to the main looper, so the delayed finish and
     * startSplash calls in initView run on the UI thread.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }


    override fun isImmersiveState(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.main_activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setCancelAutoSize(true)
        setEnableBack(false)
        super.onCreate(savedInstanceState)
        // When the activity was only brought to the front, it finishes at once, but the rest of
        // onCreate still runs.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        }
        //app 启动清理调试标记
        if (BuildConfig.DEBUG) {
            DebugSettingActivity.clearAllKey()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // On first use, initView calls updateShareTrace after the privacy choice, so this path
        // only handles new intents once that first run is past.
        if (!UserPrivatePermissionDialog.isFirstUseApp()) {
            updateShareTrace(intent)
        }
    }

    override fun initView() {
        UserPrivatePermissionDialog.showDialog(this) {
            // A false result means the user declined: a toast is shown and the activity finishes
            // 1500 ms later.
            if (!it) {
                ToastUtil.showMsg(getString(R.string.must_exit_app))
                uiHandler.postDelayed({
                    finish()
                }, 1500L)
            } else {
                // On first use the delayed SDK init runs before share tracing, and startSplash is
                // held back 500 ms; later launches trace and start at once.
                if (UserPrivatePermissionDialog.isFirstUseApp()) {
                    MyAppInitMethod.delaySdkInit(MyApp.mContext)
                    updateShareTrace(intent)
                    uiHandler.postDelayed({ startSplash() }, 500)
                } else {
                    updateShareTrace(intent)
                    startSplash()
                }
            }
        }
    }

    private fun startSplash() {
        //退出房间
        val lastRoomId = UserUtil.getLastRoomId()
        // The quit request is sent only for a stored room id above zero while no live room is
        // active. The stored id is reset to 0 only on success, so a failed quit is retried on the
        // next launch.
        if (lastRoomId > 0 && !LiveRoomManager.getInstance().isLiveRoom) {
            LiveApi.getInstance().userQuit(lastRoomId, 0L).subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(t: Any) {
                    UserUtil.setLastRoomId(0L)
                }

                override fun onError(e: HttpErrorException) {
                }
            })
        }

        // When MainActivity already exists, a linkUrl deep link is handled first; schemeParam
        // finishes this activity itself and returns true.
        if (ActivityManager.getInstance().isExistActivity(MainActivity::class.java)) {
            if (schemeParam()) {
                return
            }
        }


        if (ActivityManager.getInstance().isExistActivity(MainActivity::class.java)) {
            finish()
            // With MainActivity alive, the launch intent is forwarded to the top activity, and no
            // splash, network or permission steps run.
            JPushMsgManager.jPushMsgAndBannerHandle(
                ActivityManager.getInstance().topActivity as? AppCompatActivity,

                intent, false, true
            )
        } else {
            updateUtil = UpdateUtils(this, object : UpdateUtils.SplashDoSomething {
                override fun doSomething() {
                    // This callback also runs from onError, so an update failure still continues
                    // the splash: a deep link wins, otherwise the splash view is told the update
                    // check is done.
                    if (!schemeParam()) {
                        splashView.updateCheckComplete()
                    }
                }

                override fun onError(message: String) {
                    doSomething()
                }
            })
            splashView.setSplashListener(object : SplashView.SplashViewListener {
                override fun jumpToMain() {
                    this@SplashActivity.jumpToMain()
                }

                override fun bannerClick(banner: BannerBean) {
                    // The banner's linkUrl and transferType are passed with the intent before this
                    // activity finishes.
                    JPushMsgManager.jPushMsgAndBannerHandle(
                        this@SplashActivity,
                        intent,
                        true, false, banner.linkUrl, banner.transferType
                    )
                    finish()
                }
            })
            setSwipeBackEnable(false)
            splashView.loadBanner()
            // Starts the chain checkNetwork → getPermission → checkUser; updateUtil was set just
            // above for the getUpdate calls at the end of it.
            checkNetwork()
        }

    }


    private fun updateShareTrace(intent: Intent) {
        // Devices flagged by partDevicesIsEmulator skip both trace queries, so updateInviteCode
        // never runs on them.
        if (EmulatorUtil.partDevicesIsEmulator(this)) {
            return
        }
        // The wake-up trace reads the given intent, which is why onNewIntent passes the new one;
        // results arrive in onWakeUp or onInstall, and failures arrive in onError.
        ShareTrace.getWakeUpTrace(intent, this)
        ShareTrace.getInstallTrace(this)
    }

    override fun onWakeUp(data: AppData) {
        LogUtil.i("ShareTrace", "onWakeUp:$data")
        updateInviteCode(data)
    }

    override fun onInstall(data: AppData) {
        LogUtil.i("ShareTrace", "onInstall:$data")
        updateInviteCode(data)
    }

    /**
     * Trace errors are only logged; the splash flow does not depend on them.
     */
    override fun onError(code: Int, msg: String) {
        LogUtil.i("ShareTrace", "error:$code   $msg")
    }

    /**
     * 更新邀请码
     */
    private fun updateInviteCode(data: AppData) {
        // Parses paramsData as key=value pairs joined by &. For example "id=42&ch=x" gives {id=42,
        // ch=x} and stores 42 as the invite code. Pairs without = are skipped, a later duplicate
        // key overwrites an earlier one, and "a=b=c" keeps only b.
        if (data.paramsData.isNullOrEmpty()) return
        val paramsMap: MutableMap<String, String> = HashMap()
        if (data.paramsData.contains("&")) { // 有多项参数
            val paramsDataArray = data.paramsData.split("&")
            for (paramsItem in paramsDataArray) {
                val paramsDetail = paramsItem.split("=")
                if (paramsDetail.size > 1) {
                    paramsMap[paramsDetail[0]] = paramsDetail[1]
                }
            }
        } else {
            val paramsDetail = data.paramsData.split("=")
            if (paramsDetail.size > 1) {
                paramsMap[paramsDetail[0]] = paramsDetail[1]
            }
        }
        //sequence 代表邀请码
        val sequence = paramsMap["id"]
        // The value under key "id" is stored only when it is present and non-empty; without it the
        // stored invite code is left untouched.
        if (!sequence.isNullOrEmpty()) UserUtil.setInviteCode(sequence)
    }

    /**
     * 处理Scheme跳转的内容
     */
    private fun schemeParam(): Boolean {
        // The intent is captured before finish() so the same instance is passed to JPushMsgManager
        // after this activity finishes.
        val intent1 = intent
        val uri = intent?.data
        if (uri != null) {
            // 完整的url信息
            val url = uri.toString()
            LogUtil.i("SplashActivity Scheme url: $url")
            if (url.contains("linkUrl=")) {
                val startIndex = url.indexOf("linkUrl=")
                if (startIndex > 0) {
                    val linkUrl = url.substring(startIndex + 8)
                    finish()
                    // If MainActivity is alive, the link goes to the top activity with false as
                    // the third argument; otherwise this activity is passed with true.
                    if (ActivityManager.getInstance().isExistActivity(MainActivity::class.java)) {
                        JPushMsgManager.jPushMsgAndBannerHandle(
                            ActivityManager.getInstance().topActivity,
                            intent1, false, false, linkUrl,
                            3
                        )
                    } else {
                        JPushMsgManager.jPushMsgAndBannerHandle(
                            this,
                            intent1, true, false, linkUrl,
                            3
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * 检查网络是否连接
     */
    private fun checkNetwork() {
        // Below API 23 the only button on the dialog finishes the activity, so the flow stops
        // here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            TipsDialog.Builder().setTips(getString(R.string.level_system_version))
                .addBtn(getString(R.string.known))
                .setCanceledOnTouchOutside(false)
                .create(supportFragmentManager)
                .setOnBtnClickListener {
                    finish()
                }
        } else {
            if (CommonUtil.isNetwork(this)) {
                getPermission()
            } else {
                TipsDialog.Builder().setTips(getString(R.string.network_enable))
                    .addBtn(getString(R.string.cancel))
                    .addBtn(getString(R.string.try_again))
                    .setCanceledOnTouchOutside(false)
                    .create(supportFragmentManager)
                    .setOnBtnClickListener {
                        // Button 0 (cancel) exits; the retry button calls checkNetwork again, and
                        // it keeps looping until a network is found or the user cancels.
                        if (it == 0) {
                            finish()
                        } else {
                            checkNetwork()
                        }
                    }
            }
        }
    }

    /**
     * 获取权限(低于8.0时需要手机管理权限)
     */
    private fun getPermission() {
        val permissionArray = getPermissionArray()
        // On API 26 and above the array is empty, so setup runs without a prompt. The granted,
        // denied and no-request paths all run the same device id, log init and checkUser steps, so
        // a denial does not block startup.
        if (permissionArray.isEmpty()) {
            UserUtil.setDeviceId(CommonUtil.getDeviceId())
            if (!EmulatorUtil.partDevicesIsEmulator(this)) {
                //日志初始化
                XLogDiskManager.getInstance().initXLogConfig()
            }
            ClsLogManager.getInstance().initConfig()
            checkUser()
        } else {
            requestPermission(999, permissionArray, object : HActivity.OnRequestPermissionListener {
                override fun onPermissionSuccess(requestId: Int) {
                    UserUtil.setDeviceId(CommonUtil.getDeviceId())
                    if (!EmulatorUtil.partDevicesIsEmulator(this@SplashActivity)) {
                        //日志初始化
                        XLogDiskManager.getInstance().initXLogConfig()
                    }
                    ClsLogManager.getInstance().initConfig()
                    checkUser()
                }

                override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {
                    when (requestId) {
                        999 -> {
                            UserUtil.setDeviceId(CommonUtil.getDeviceId())
                            if (!EmulatorUtil.partDevicesIsEmulator(this@SplashActivity)) {
                                //日志初始化
                                XLogDiskManager.getInstance().initXLogConfig()
                            }
                            ClsLogManager.getInstance().initConfig()
                            checkUser()

                        }
                    }
                }
            })
        }
    }

    /**
     * 获取权限列表
     */
    private fun getPermissionArray(): Array<String> {
        val permissionList = ArrayList<String>()
        // READ_PHONE_STATE is requested only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE)
        }
        return permissionList.toTypedArray()
    }

    /**
     * 检查用户登录情况
     */
    private fun checkUser() {
        if (UserUtil.isLogin()) {
            //验证自己的token是否可用
            UserApi.getInstance().tokenVerify()
                .`as`(RxUtil.bindLifecycle(this))
                .subscribe(object : HttpObserver<UserInfo>() {
                    override fun onSuccess(userInfo: UserInfo?) {
                        // The token check result supplies the diamond balance before the user mode
                        // switch. Whether that switch succeeds or fails, the update check runs
                        // next.
                        UserUtil.setUserMasonryBalance(userInfo!!.diamondBalance)
                        UserRoleManager.getInstance().switchUserMode(object :
                            UserRoleManager.OnActionListener {
                            override fun onSuccess() {
                                updateUtil?.getUpdate()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                updateUtil?.getUpdate()
                            }
                        })
                    }

                    override fun onError(e: HttpErrorException) {
                        when (e.code) {
                            // Codes 530 and 540 do nothing here, so the flow stops with no update
                            // check and no logout.
                            530, 540 -> {

                            }
                            else -> {
                                // The banned-account toast is shown only when the error code
                                // equals 7, then the user is logged out either way.
                                when (7) {
                                    e.code -> {
                                        ToastUtil.showMsg(R.string.str_account_banned)
                                    }
                                }
                                //操作token过期或无效,重新登录一波
                                UserUtil.logoutSuccess()
                                //验证自己的token是否可用
                                checkUser()
                            }
                        }
                    }

                })
        } else {
            UserRoleManager.getInstance().switchVisitorMode(object :
                UserRoleManager.OnActionListener {
                override fun onSuccess() {
                    updateUtil?.getUpdate()
                }

                override fun onFailure(code: Int, msg: String) {
                    when (code) {
                        // As with the token check, codes 530 and 540 end the flow here; any other
                        // failure still goes on to the update check.
                        530, 540 -> {

                        }
                        else -> {
                            updateUtil?.getUpdate()
                        }
                    }
                }
            })
        }
    }


    /**
     * 跳转到主页
     */
    private fun jumpToMain() {
        // The launch intent is passed on with true, the same flag schemeParam uses when no
        // MainActivity exists, and then the splash closes.
        JPushMsgManager.jPushMsgAndBannerHandle(
            this,
            intent, true
        )
        finish()
    }


    override fun onResume() {
        super.onResume()
        // SplashView gets the lifecycle events from onResume, onPause and onDestroy, and releases
        // its resources in onRecycle when the activity is destroyed.
        splashView.onResume()
    }

    override fun onPause() {
        super.onPause()
        splashView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        splashView.onRecycle()
    }
}
