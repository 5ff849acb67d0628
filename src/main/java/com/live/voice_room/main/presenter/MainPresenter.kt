package com.live.voice_room.main.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import cn.net.shoot.sharetracesdk.AppData
import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.live.voice_room.bussness.chat.manager.ChatConversationManager
import com.live.voice_room.bussness.chat.manager.CustomConversationManager
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.live.data.imresult.BlackListNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LiangNotice
import com.live.voice_room.bussness.live.data.imresult.UpdateLogNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LevelUpDialog2
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity
import com.live.voice_room.bussness.risk.BannedManager
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.event.ConversationChangerBus
import com.live.voice_room.event.ImKickedOffline
import com.live.voice_room.event.NetworkBus
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.AppTimeIntervalManager
import com.live.voice_room.main.DownloadAssetManager
import com.live.voice_room.main.MediaAssetManager
import com.live.voice_room.main.UserRoleManager
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BuglyEntity
import com.live.voice_room.main.data.bean.ChargeAirVo
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.main.presenter.control.MainControl
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.seldalia.module_common_business.upload.FileUploadUtil
import com.seldalia.module_common_business.upload.OnUpdateListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainPresenter : MainControl.IMainPresenter() {
    private lateinit var netReceiver: NetStateChangeReceiver
    private var firstReceiverNotice: Boolean = false

    /**上次签到时间(时间戳)*/
    var signTime: Long = 0

    override fun start(intent: Intent?, bundle: Bundle?) {
        /**注册EventBus*/
        EventBus.getDefault().register(this)
        //注册网络监测广播接收者
        registerNetReceiver()
        MediaAssetManager.getInstance().getAllMadel()
        /*导入礼物SVGA打包文件*/
        DownloadAssetManager.getInstance().importAssetEffect()

        DownloadAssetManager.getInstance().downLoadLocalMp4()

        /**开始运行时间间隔（后台定时监听用户时长）*/
        AppTimeIntervalManager.getInstance().startTimeInterval()
        //在子线程中检测资源
        Thread(Runnable {
            DownloadAssetManager.getInstance().checkAsset()
        }).start()
        //获取青少年模式配置
        updateJuvenileModelConfig()
        //检测是否有青少年模式弹窗
        JuvenileModeManage.getInstance().checkJuvenileMode(false)
    }

    /**
     * 注册网络监测广播接收者
     */
    private fun registerNetReceiver() {
        netReceiver = NetStateChangeReceiver()
        val mFilter = IntentFilter()
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        MyApp.getMContext().registerReceiver(netReceiver, mFilter)
    }

    private var isLogin = false
    private var isUpdateUnreadMsgRunning = false
    private var isResume = false
    private var patchDisposable: Disposable? = null

    override fun onResume() {
        mView?.showVoiceBackgroundImg()
        if (!ImHelper.userIsLoginIm()) {//断开连接后重连
            ImHelper.userLoginIM()
        }
        if (!LiveRoomManager.getInstance().isLiveRoom) {
            LiveStatisticsManager.getInstance().onStopWatchTime()
        }
        everyDayFirstReq()
        if (UserUtil.isLogin()) {
            updateUnreadMsgCount()
            sign()
        } else {
            mView?.getUnreadMessageCount(0)
        }
        //检查patch状态
        checkPatchStatus()
        isResume = true
        JuvenileModeManage.getInstance().checkIsShow()
        if (isLogin != UserUtil.isLogin()) {
            isLogin = UserUtil.isLogin()
            //更新青少年模式状态,关闭弹窗
            JuvenileModeManage.getInstance().checkJuvenileMode(false)
        }
    }

    /**判断当天是否已经签到*/
    private fun isSignToday(): Boolean {
        if (signTime <= 0) return false
        val nowDay = CommonDateFormatUtil.getFormatYMD(System.currentTimeMillis())//当前的日期
        val oldDay = CommonDateFormatUtil.getFormatYMD(signTime)//上次签到的日期
        return nowDay == oldDay
    }

    override fun onPause() {
        isResume = false
    }

    /**
     * 检测未读消息
     */
    private fun updateUnreadMsgCount() {
        if (isUpdateUnreadMsgRunning) {
            return
        }
        //对未读消息进行计数
        isUpdateUnreadMsgRunning = true
        var sum = 0
        //先获取总未读消息数，再累加加好友会话的未读数
        Handler(Looper.getMainLooper()).postDelayed({
            isUpdateUnreadMsgRunning = false
            if (CustomConversationManager.getInstance().getOfficialMessage().mUnreadTotal > 0) {
                sum += 1
            }
            ChatConversationManager.getInstance().getAllUnreadMessageMain(object : ChatConversationManager.OnActionListener{
                override fun onUnreadMessageChanger(unreadMessage: Int) {
                    //好友消息 + 聊天消息
                    sum += unreadMessage
                    val listener = object : ChatConversationManager.OnActionListener{
                        override fun onUnreadMessageChanger(unreadMessage: Int) {
                            if (CustomConversationManager.getInstance().getHelperMessageDot() && unreadMessage > 0) {
                                sum += unreadMessage
                            }
                            mView?.getUnreadMessageCount(sum)
                        }
                    }
                    CustomConversationManager.getInstance().updateHelperMessage(listener)
                }
            })
        }, 200)
    }

    /**
     * 检测补丁升级情况
     */
    private fun checkPatchStatus() {
        val sharedPreferences: SharedPreferences = MyApp.getMContext().getSharedPreferences("update_patch", Context.MODE_PRIVATE)
        val patchCode = sharedPreferences.getInt("patchCode", 0)
        //-1:清除记录 9:每10秒轮询一次 12:发送补丁通知
        when (patchCode) {
            -1 -> {
                patchDisposable?.dispose()
                patchDisposable = null
                // 清除更新记录
                sharedPreferences.edit().putInt("patchCode", 0).apply()
            }
            9 -> {
                if (patchDisposable == null) {
                    patchDisposable = Observable.interval(10, TimeUnit.SECONDS)
                        .compose(RxUtil.scheduler())
                        .subscribe{
                            checkPatchStatus()
                        }
                }
            }
            12 -> {
                patchDisposable?.dispose()
                patchDisposable = null
                EventBus.getDefault().post(BuglyEntity(2, ""))
            }
            else -> {

            }
        }
    }

    /**
     * 获取邀请码
     */
    override fun updateInviteCode(data: AppData?) {
        if (data == null || data.paramsData.isNullOrEmpty()) {
            return
        }
        //获取唤醒参数回调方法，回调参数data内进行解析
        val params = HashMap<String, String>()
        if (data.paramsData!!.contains("&")){
            //有多个参数
            val split = data.paramsData!!.split("&")
            for (s in split) {
                val keyValue = s.split("=")
                if (keyValue.size > 1) {
                    params[keyValue[0]] = keyValue[1]
                }
            }
        }else {
            val keyValue = data.paramsData!!.split("=")
            if (keyValue.size > 1) {
                params[keyValue[0]] = keyValue[1]
            }
        }
        var id = params["id"]
        if (!id.isNullOrEmpty()) {
            UserUtil.setInviteCode(id)
        }
    }

    /**
     * 每天第一次请求
     */
    private fun everyDayFirstReq() {
        val dayFormat = DateUtil.getYMD(System.currentTimeMillis())
        val firstReqTime = SharedPreUtils.getInstance().getString("firstReqTime", "")
        if (firstReqTime != dayFormat) {
            MainApi.getInstance().dayFirstReq().`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onError(e: HttpErrorException) {
                    }

                    override fun onSuccess(data: Any?) {
                        SharedPreUtils.getInstance().putString("firstReqTime", dayFormat)
                    }
                })
        }

    }

    /**上传日志文件*/
    private fun updateLogFile(notice: UpdateLogNotice) {
        var files: Array<File>? = null
        var filter = if (notice.logDate == "all") {
            if (notice.logType == 6) {
                ".log"
            } else {//im和系统日志的后缀
                ".xlog"
            }
        } else {
            notice.logDate
        }
        when (notice.logType) {
            1 -> files = File(FileUtil.getSdCardPath() + "/vLog/Sys").listFiles()//系统日志目录

            5 -> files = File(FileUtil.getSdCardPath() + "/vLog/Im").listFiles()//im日志目录

            6 -> {
                files = File(FileUtil.getSdCardPath()).listFiles()//Agora日志目录: 声网采用的是目录下所有内容且文件名包含："agorasdk"
                filter = "agorasdk"
            }
        }
        //没有可以用的本地日志文件
        if (files.isNullOrEmpty() || filter.isEmpty()) return
        val logList: MutableList<String> = ArrayList()
        for (file in files.reversed()) {
            val path = file.path
            if (path.contains(filter)) {
                //判断文件是否为".pid"文件，进程文件，垃圾文件
                if (path.contains(".pid")) continue
                if (notice.logType == 6) {
                    logList.add(path)
                } else {
                    logList.add(path)
                    if (notice.logDate != "all") break
                }
            }
        }
        if (logList.isEmpty()) return
        val onUpdateListener = object : OnUpdateListener {
            override fun onSuccess(srcList: MutableList<String>) {
                when (notice.logType) {
                    1 -> LogUtil.i("LogTag", "系统日志上传成功")

                    5 -> LogUtil.i("LogTag", "IM日志上传成功")

                    6 -> LogUtil.i("LogTag", "声网日志上传成功")
                }
            }

            override fun onFailure(state: Int, reason: String) {
                when (notice.logType) {
                    1 -> LogUtil.i("LogTag", "系统日志上传失败($reason)")

                    5 -> LogUtil.i("LogTag", "IM日志上传失败($reason)")

                    6 -> LogUtil.i("LogTag", "声网日志上传失败($reason)")
                }
            }
        }
        FileUploadUtil.updateFile(logList, "logs/app/", UserUtil.getUserId(), onUpdateListener)
    }

    /**
     * 接收会话列表变更通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventConversationChanger(conversationBean: ConversationChangerBus) {
        if (conversationBean.conversationList != null && isResume || conversationBean.messageChanger != 0) {
            //会话列表变更时判断是否有新的未读消息
            updateUnreadMsgCount()
        }
    }

    /**
     * 接收IM通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImNotice(baseChat: BaseChat) {
        when(baseChat.type){
            ChatConstant.ChatEvent.accountFreeze -> {
                /*账号冻结通知弹窗*/
                //退出直播间
                if (LiveRoomManager.getInstance().isLiveRoom) {
                    LiveStartHelperNew.userDestroyRoom(true)
                }
                ActivityManager.getInstance().finishAllActivityExMain()
                mView?.getContext()?.let { MainActivity.start(it,0) }
                //进行注销
                logout()
                val topActivity = ActivityManager.getInstance().topActivity
                if (topActivity == null) return
                val title = mView?.getContext()?.getString(R.string.str_violate_rule_notification)
                val content = mView?.getContext()?.getString(R.string.str_account_freeze)
                val btnConfirm = mView?.getContext()?.getString(R.string.ok)
                TipsDialog.Builder()
                    .setTitle(title).setTips(content).setCanceledOnTouchOutside(false)
                    .addBtn(btnConfirm)
                    .create(((topActivity as? AppCompatActivity)?.supportFragmentManager))
                    .setOnBtnClickListener {
                        ActivityManager.getInstance()
                            .finishAllExclude(LoginMainActivity::class.java) //关闭登录页以外的activity
                        LoginMainActivity.start(mView?.getContext() ?: topActivity, false, false) //启动登录页面
                    }
            }
            212 -> {
                //黑名单通知
                val blackListNotice = JSON.parseObject(baseChat.data, BlackListNotice::class.java)
                /*主播不接受被T消息*/
                if(!LiveRoomManager.getInstance().isAnchor
                    && blackListNotice.roomId == LiveRoomManager.getInstance().roomId){
                    if(!baseChat.isGroupMessage && baseChat.userId == UserUtil.getUserId().toString()){
                        /*用户离开直播间*/
                        LiveStartHelperNew.userDestroyRoom()
                        //销毁直播间
                        if (ActivityManager.getInstance().topActivity is LiveNewActivity) {
                            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
                        }
                        /*弹窗提示*/
                        val topAct = ActivityManager.getInstance().topActivity as? AppCompatActivity
                        if (topAct != null) {
                            DialogHelper.userKickedRoomDialog(topAct.supportFragmentManager, null)
                        }

                        if(LiveRoomManager.getInstance().isVideoLive){
                        }else{
                            mView?.showVoiceBackgroundImg()
                        }
                    }
                }
            }
            ChatConstant.ChatEvent.accountBanned -> {
                //账号被封禁
                if (LiveRoomManager.getInstance().isLiveRoom) {
                    LiveStartHelperNew.userDestroyRoom(true)
                }
                BannedManager.getInstance().bannedAccount()
            }
            ChatConstant.ChatEvent.chatOfficial -> {
                //接收官方消息
                if (UserUtil.getUserId().toString() != baseChat.userId) {
                    return
                }
                val officialNotice = JSON.parseObject(baseChat.data, OfficialNotice::class.java)
                val instance = CustomConversationManager.getInstance()
                instance.setOfficialMessage(officialNotice)
                updateUnreadMsgCount()
            }
            217 -> {
                //空中充值通知
                val chargeAirVo = JSON.parseObject(baseChat.data, ChargeAirVo::class.java)
                if (UserUtil.getUserId() != chargeAirVo.userId) {
                    return
                }
                //拉取个人信息接口
                UserApi.getInstance().getUserInfo(chargeAirVo.userId, true, 1, 1)
                    .`as`(RxUtil.bindLifecycle())
                    .subscribe(object : HttpObserver<UserInfo>() {
                        override fun onError(e: HttpErrorException) {}

                        override fun onSuccess(userInfo: UserInfo) {
                            if (UserUtil.getUserId() == userInfo.id) {
                                if (LiveRoomManager.getInstance().isLiveRoom) {
                                    if (LiveRoomManager.getInstance().roomInfo != null) {
                                        LiveRoomManager.getInstance().roomInfo?.diamondAalance = userInfo.diamondBalance.toString()
                                    }
                                }
                                UserUtil.saveUserInfo(userInfo)
                            }
                        }
                    })
            }
            ChatConstant.ChatEvent.levelUp -> {
                //财富等级升级
                val levelUpNotice = JSON.parseObject(baseChat.data, LevelUpNotice::class.java)
                if (levelUpNotice.userId != UserUtil.getUserId() || levelUpNotice.type != 2) return
                    UserUtil.updateUserLevel(-1, levelUpNotice.nextLevelNum, levelUpNotice.wealthLevel, -1, -1)
                //用于显示 升级对话框
                val topActivity = ActivityManager.getInstance().topActivity?: throw NullPointerException()
                LevelUpDialog2.showDialog(topActivity, levelUpNotice.wealthLevel, levelUpNotice.nextLevelNum)
            }
            ChatConstant.ChatEvent.chatAddFriend -> {
                //添加好友通知
                if (UserUtil.getUserId().toString() != baseChat.userId) {
                    return
                }
                val addFriendNotice = JSON.parseObject(baseChat.data, AddFriendNotice::class.java)
                if (addFriendNotice.status == 1) {
                    CustomConversationManager.getInstance().setHelperMessage(addFriendNotice)
                }
                if (LiveRoomManager.getInstance().isLiveRoom) {
                    //直接获取会话列表
                    ChatConversationManager.getInstance().getAllUnreadMessage()
                }
                updateUnreadMsgCount()
            }
            ChatConstant.ChatEvent.liangValid -> {
                //赠送靓号
                val iMNumIdChange = JSON.parseObject(baseChat.data, LiangNotice::class.java)
                if (iMNumIdChange.userId != UserUtil.getUserId()) return
                UserUtil.setRedNameIcon(iMNumIdChange.liangTypeIcon)
                UserUtil.setNumId(iMNumIdChange.numId)
            }
            252 -> {
                //靓号过期
                val iMNumIdChange = JSON.parseObject(baseChat.data, LiangNotice::class.java)
                if (iMNumIdChange.userId != UserUtil.getUserId()) return
                UserUtil.setRedNameIcon("")
                UserUtil.setNumId(iMNumIdChange.numId)
            }
            ChatConstant.ChatEvent.IpAddBlack -> {
                //IP被封禁，退出直播间
                if (LiveRoomManager.getInstance().isLiveRoom) {
                    LiveStartHelperNew.userDestroyRoom(true)
                }
                BannedManager.getInstance().bannedIp()
            }
            ChatConstant.ChatEvent.deviceIdAddBlack -> {
                //设备被封禁，退出直播间
                if (LiveRoomManager.getInstance().isLiveRoom) {
                    LiveStartHelperNew.userDestroyRoom(true)
                }
                BannedManager.getInstance().bannedDevice()
            }
            ChatConstant.ChatEvent.liveFinish -> {
                //关闭直播
                if (baseChat.isGroupMessage) {
                    //群消息只处理当前直播间的
                    if (baseChat.userId != LiveRoomManager.getInstance().roomId.toString()) {
                        return
                    }
                }
                if (ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
                    return
                }
                //判断是不是语聊，主播不接收关闭消息
                if (LiveRoomManager.getInstance().isVoiceLive && !LiveRoomManager.getInstance().isAnchor) {
                    LiveStartHelperNew.userDestroyRoom()
                    mView?.showVoiceBackgroundImg()
                }
            }
            ChatConstant.ChatEvent.upload_log -> {
                //上传本地日志文件到服务器
                //all 表示所有，否则为具体日期
                //日志类型：1 系统日志，5 IM日志，6 声网日志
                if (baseChat.data != null) {
                    val updateLogNotice = JSON.parseObject(baseChat.data, UpdateLogNotice::class.java)
                    updateLogFile(updateLogNotice)
                }
            }
        }
    }

    /**
     * 注销登录
     */
    private fun logout() {
        LoginApi.getInstance().logout().subscribe(object : HttpObserver<VisitorBean?>(HttpObserver.Builder()) {
            override fun onError(e: HttpErrorException) {}
            override fun onSuccess(data: VisitorBean?) {}
        })
        UserUtil.logoutSuccess()
        EventBus.getDefault().post(UserLoginBus(false))
        EventBus.getDefault().post(Unit)
    }

    /**
     * H5页面发起充值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFirstPopupH5(activityPay: H5Activity.ActivityPay?) {
        if (NotClickDoubleUtil.isFastDoubleClick()) return
        if (activityPay == null || mView == null) return
        RechargeChannelActivity.start(mView?.getContext()!!, activityPay)
    }
    /**
     * 收到被登录下线设置通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun imKickedOffline(kickedOffline: ImKickedOffline) {
        if (LiveRoomManager.getInstance().isLiveRoom) {
            LiveStartHelperNew.userDestroyRoom(true, false)
        }
        if (GSYVideoManager.instance().isPlaying) {
            if (mView?.getContext() != null) {
                GSYVideoManager.instance().pause()
                GSYVideoManager.backFromWindowFull(mView?.getContext())
            }
        }
        UserUtil.logoutSuccess()
        UserRoleManager.getInstance().switchVisitorMode(object : UserRoleManager.OnActionListener{
            override fun onSuccess() {
                //切换游客成功，发送通知
                EventBus.getDefault().post(UserLoginBus(false))
                EventBus.getDefault().post(Unit)
            }

            override fun onFailure(code: Int, msg: String) {
                //切换游客失败，发送通知
                EventBus.getDefault().post(UserLoginBus(false))
                EventBus.getDefault().post(Unit)
            }
        })
        //弹窗提示
        val topActivity = ActivityManager.getInstance().topActivity?:throw NullPointerException()
        val fragmentManager = (topActivity as AppCompatActivity).supportFragmentManager
        DialogHelper.userKickedOfflineDialog(fragmentManager) {
            //回到首页
            MainActivity.start(ActivityManager.getInstance().topActivity!!, 0)
        }
    }

    /**
     * 收到登录状态变更通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isLoginState(userLoginBus: UserLoginBus) {
        if(userLoginBus.isLogin){
            //重置观看时长
            UserUtil.setLookLiveTimeOneMinute(0)
            sign()
            //登录成功，重置观看时长，延迟标记
            LiveStatisticsManager.getInstance().stopLookTime()
            LiveStatisticsManager.getInstance().stopDelayTime()
            //发送事件通知(10003)
            val vo = EventBusVo()
            vo.type = 10003
            EventBus.getDefault().post(vo)
        }else{
            //若退出登录时，重置签到时间
            signTime = 0L
            //发送空的消息通知签到订阅
            EventBus.getDefault().postSticky(SignVo())
        }
    }

    /**
     * 接收主页直播按钮状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelayCloseLive(eventBusVo: EventBusVo?) {
        when(eventBusVo?.type){
            10001 -> {
                mView?.getLiveBtnView()?.showLiveBtnUI()
                mView?.getLiveBtnView()?.postDelayed({
                    //延迟标记设置完毕，再检测登录
                    UserUtil.showLoginDialogOrGoAct()
                }, 200)
            }
        }
    }

    /**
     * 更新青少年模式状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateJuvenileModeStatus(juvenileModeBean: JuvenileModeBean) {
        //开启状态: 1:青少年模式
        if (juvenileModeBean.status == 1) {
            JuvenileModeManage.getInstance().resetPlayTime()
            JuvenileModeManage.getInstance().checkJuvenileMode(false)
        }
    }

    /**
     * 获取青少年模式详细信息
     */
    private fun updateJuvenileModelConfig() {
        if (!UserUtil.isLogin()) {
            return
        }
        JuvenileApi.getInstance().findYouthModelConfig()
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<JuvenileModeBean?>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(juvenileModeBean: JuvenileModeBean?) {
                    if (juvenileModeBean != null) {
                        //是否设置了青少年模式密码
                        UserUtil.isExistJuvenileModePassword(juvenileModeBean.password.equals("1"))
                        //是否开启青少年模式
                        UserUtil.isOpenJuvenileMode(juvenileModeBean.status == 1)
                        for (restriction in juvenileModeBean.restrictions) {
                            when (restriction.type) {
                                2 -> {
                                    //青少年模式夜间限制时间
                                    UserUtil.setJuvenileModeNightTime(restriction.descValue)
                                }
                                3 -> {
                                    //青少年模式标准使用时长
                                    UserUtil.setJuvenileModeDuration(
                                        restriction.descValue.toLong()
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 签到接口（用户每日首次登陆启动软件时）
     */
    private fun sign() {
        if (this.isSignToday()){
            //如果已经签到过了 就不通知再调用接口 发消息了
            return
        }
        val runnable = Runnable {
            MainApi.getInstance().sign("")
                .`as`(RxUtil.bindLifecycle(ActivityManager.getInstance().getActivityForClass(MainActivity::class.java) as? MainActivity))
                .subscribe(object : HttpObserver<SignVo?>() {
                    override fun onError(e: HttpErrorException) {
                        EventBus.getDefault().postSticky(SignVo())
                    }

                    override fun onSuccess(signVo: SignVo?) {
                        signTime = System.currentTimeMillis()
                        EventBus.getDefault().postSticky(signVo)
                    }
                })
        }
        //开始登录时，进行自动签到
        Handler(Looper.getMainLooper()).postDelayed(runnable, 1000)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        EventBus.getDefault().unregister(this)
        ViewUtil.fixInputMethodManagerLeak(mView?.getContext())
        //销毁网络监测广播接收者
        MyApp.getMContext().unregisterReceiver(netReceiver)
        if (LiveRoomManager.getInstance().roomInfo != null && !ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
            LiveRoomManager.getInstance().onDestroy()
            LiveEngine.getInstance().onDestroy()
        }
        patchDisposable?.dispose()
        patchDisposable = null
    }

    /**网络状态监听**/
    inner class NetStateChangeReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent?.action) { //如果相等的话就说明网络状态发生了变化
                if (firstReceiverNotice) {
                    val netEnable: Boolean = CommonUtil.isNetwork(MyApp.getMContext())
                    if (netEnable) {
                        ToastUtil.showMsg(R.string.network_connection)
                    } else {
                        ToastUtil.showMsg(R.string.network_disconnection)
                    }
                    EventBus.getDefault().post(NetworkBus(CommonUtil.isNetwork(MyApp.getMContext())))
                }
            }
            firstReceiverNotice = true
        }
    }
}
