/*
 * Sets up the app's libraries in two phases. sdkInit always sets the library context, crash
 * handler, MMKV and toasts, and calls delaySdkInit right away only when this is not the first use
 * of the app. delaySdkInit sets up the HTTP stack, IM and Bugly (main process only), image
 * loading, the video player, analytics, sharing and one-key login. It also registers lifecycle
 * callbacks that count started activities to detect foreground and background switches.
 * getMarkFlag gives the channel tag used by both the HTTP version header and Bugly.
 */
package com.live.voice_room.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import cn.net.shoot.sharetracesdk.ShareTrace

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.hjq.toast.ToastUtils
import com.privador.library.LibraryConfig
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.http.HttpInstance
import com.live.voice_room.BuildConfig
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.live.LiveFrontService
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.common.http.InterceptorHeaderToken
import com.live.voice_room.common.http.InterceptorHttpCode
import com.live.voice_room.common.http.InterceptorLogging
import com.live.voice_room.event.BackgroundTaskBus
import com.live.voice_room.flavors.ChannelUtil
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.util.SessionWrapper
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tencent.tauth.Tencent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import io.reactivex.plugins.RxJavaPlugins

import okhttp3.Interceptor

import org.greenrobot.eventbus.EventBus

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

import unnamed.HttpUrlManager

object MyAppInitMethod {

    const val HOT_VERSION_NUM = 0

    /**
     * Activities started minus activities stopped since the callbacks were registered.
     */
    private var countActivity = 0
    /**
     * Set on the switch to background and cleared on the return, so each switch fires its events
     * only once.
     */
    private var isBackground = false

    fun sdkInit(context: Application) {
        LibraryConfig.mContext = context
        CrashHandler.getInstance().init(context)
        MMKV.initialize(context)
        ToastUtils.init(context)

        // On first use this does not call delaySdkInit, so the remaining SDKs stay off.
        if (!UserPrivatePermissionDialog.isFirstUseApp()) {
            delaySdkInit(context, false)
        }
    }

    fun delaySdkInit(context: Context, isSplashPageInit: Boolean = true) {

        initActivityLifecycle(context.applicationContext as Application, isSplashPageInit)

        initCoreLibrary(context)

        // IM and crash reporting run only in the main process. Everything else runs in every
        // process.
        if (SessionWrapper.isMainProcess(context)) {
            initIm(context)
            initBugly(context)
        }

        Fresco.initialize(context)

        SharedPreUtils.getInstance().putString("ip", "")

        // If the emulator check throws, createFiles is skipped. Either exception is printed and
        // startup goes on.
        try {
            EmulatorUtil.allDevicesIsEmulator(context)
            createFiles()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Without a global handler, RxJava rethrows errors it cannot deliver and crashes the app.
        // Here they are only logged.
        RxJavaPlugins.setErrorHandler {
            LogUtil.i("RxJavaPlugins.setErrorHandler: ${it.message}")
            it?.printStackTrace()
        }

        initVideoPlayer()
        initUM(context)

        //腾讯SDK 初始化
        initTencent()

        //友盟相关sdk
        initUMShare()

        initShareTrace(context.applicationContext as Application)
        //闪验
        initShanYan()
    }

    /**
     * 创建文件夹
     */
    private fun createFiles() {
        FileUtil.createMoreFiles("/patch")
        FileUtil.createMoreFiles("/vLive")
        FileUtil.createMoreFiles("/vLive/mediaCache/voice")           //播放缓存
        FileUtil.createMoreFiles("/vLive/mediaCache/video")           //播放缓存视频
        FileUtil.createMoreFiles("/vLive/record")
        FileUtil.createMoreFiles("/vLive/record/download/")
        FileUtil.createMoreFiles("/vLive/record/download")
        FileUtil.createMoreFiles("/vLive/localData/img")          //图片缓存
    }

    private fun initCoreLibrary(context: Context) {
        LibraryConfig.init(
            context,
            LibraryConfig.Builder().setBaseUrl(HttpUrlManager.httpBaseUrl)
        )
        // The channel tag is joined to the version name. For example, a Xiaomi build with version
        // name 1.2.3 sends "APP-A-M-V1.2.3".
        LibraryConfig.headerVersion =
            getMarkFlag() + CommonUtil.getVersionName(context)

        // The interceptors are handed to HttpInstance in this order: token header, HTTP code
        // handling, then logging.
        val list = listOf<Interceptor>(
            InterceptorHeaderToken(),
            InterceptorHttpCode(),
            InterceptorLogging()
        )
        HttpInstance.getInstance().addInterceptorList(list)
    }

    private fun getMarkFlag(): String {
        // The first matching channel wins. The common channel and any unknown channel both get
        // "APP-A-V".
        return if (ChannelUtil.isCommonChannel()) {
            "APP-A-V"
        } else if (ChannelUtil.isEmulatorChannel()) {
            "APP-A-S-V"
        } else if (ChannelUtil.isXiaomiChannel()) {
            "APP-A-M-V"
        } else if (ChannelUtil.isVivoChannel()) {
            "APP-A-V-V"
        } else if (ChannelUtil.isOppoChannel()) {
            "APP-A-O-V"
        } else if (ChannelUtil.isHuaweiChannel()) {
            "APP-A-H-V"
        } else if (ChannelUtil.isYybChannel()) {
            "APP-A-T-V"
        } else {
            "APP-A-V"
        }
    }

    private fun initIm(context: Context) {
        ImHelper.init(context)
    }

    private fun initUM(context: Context) {
        UMConfigure.setLogEnabled(true)
        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY",
            "umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
    }

    private fun initTencent() {
        Tencent.setIsPermissionGranted(true)
    }

    private fun initUMShare() {
        val fileProvider = "com.chunfeng.live.cavs.fileprovider"
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider(fileProvider)
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider(fileProvider)
    }

    /**
     * 闪验初始化
     */
    private fun initShanYan() {
        OneKeyLoginManager.getInstance().setDebug(true)
        // Uses MyApp.mContext rather than a passed context, so MyApp.mContext must already be set.
        // The callback only logs the init result code.
        OneKeyLoginManager.getInstance().init(MyApp.mContext, "YOUR_SHANYAN_APP_ID") { code, result ->
            LogUtil.i(
                "ShanYan",
                "初始化: $code  $result"
            )
        }
    }

    /**
     * ShareTrace 初始化，跳过模拟器
     */
    private fun initShareTrace(application: Application) {
        // Devices that partDevicesIsEmulator reports as emulators skip ShareTrace entirely.
        if (EmulatorUtil.partDevicesIsEmulator(application)) return
        ShareTrace.init(application)
    }

    private fun initActivityLifecycle(context: Application, isSplashPageInit: Boolean = true) {
        // Starting at 1 covers an activity that was already started before registration, since
        // these callbacks never saw its start. Starting at 0 instead, that activity's stop would
        // push the count to -1.
        countActivity =  if (isSplashPageInit) 1 else 0
        context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityStarted(activity: Activity) {
                // Example: A starts (1), B starts (2) and A stops (1), with no switch. B then
                // stops (0) and the app goes to background. If B starts again (1) while
                // isBackground is true, this branch runs.
                countActivity++
                if (countActivity == 1 && isBackground) {
                    isBackground = false
                    EventBus.getDefault().post(BackgroundTaskBus(false))
                    LogUtil.live("LiveFrontService stopService")
                    // Back in the foreground, the foreground service is stopped. A viewer who is
                    // not the anchor restarts valid-watch tracking for the current room.
                    LiveFrontService.stopService(activity)
                    if (LiveRoomManager.getInstance().isLiveRoom() && !LiveRoomManager.getInstance().isAnchor()) {
                        LiveStatisticsManager.getInstance().startValidWatch(LiveRoomManager.getInstance().getRoomId())
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                countActivity--
                if (countActivity <= 0 && !isBackground && CommonUtil.isRun(activity)) {
                    isBackground = true
                    EventBus.getDefault().post(BackgroundTaskBus(true))
                    if (LiveRoomManager.getInstance().isLiveRoom()) {
                        LogUtil.live("LiveFrontService startService")
                        // Going to background while in a live room starts the foreground service.
                        // For a viewer who is not the anchor, watch time is paused.
                        LiveFrontService.startService(activity)
                        if (!LiveRoomManager.getInstance().isAnchor()) {
                            LiveStatisticsManager.getInstance().onPauseWatchTime()
                        }
                    }
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                LogUtil.i("ExitActivity", activity.javaClass.name)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                LogUtil.i("OpenActivity", activity.javaClass.name)
            }
        })
    }

    private fun initVideoPlayer() {
        //配置exo播放内核与缓存
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)
    }

    private fun initBugly(context: Context) {
        val deviceId = UserUtil.getDeviceId()
        val strategy = CrashReport.UserStrategy(context)
        // An empty device ID is not set, so Bugly keeps its own default.
        if (deviceId.isNotEmpty()) strategy.deviceID = deviceId
        val building = if (BuildConfig.DEBUG) "debug" else "release"
        // Example: a release Huawei build reports the channel "release-APP-A-H-V".
        strategy.appChannel = "$building-${getMarkFlag()}"
        CrashReport.initCrashReport(
            context,
            "YOUR_BUGLY_APP_ID",
            true,
            strategy
        )
        CrashReport.setUserId(UserUtil.getUserId().toString())
    }

}
