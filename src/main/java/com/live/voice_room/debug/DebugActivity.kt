/*
 * Provides a debug screen whose rows each wire one click or key action. These include IM login
 * toggling, log sharing, switching the request IP and the server environment, device info,
 * deleting cached animation files and querying install tracing. initView binds every row once.
 * initImState rebinds its row after each IM login or logout succeeds. Switching environment stores
 * the new type, then restarts the app through rebootSelf.
 */
package com.live.voice_room.debug

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent

import androidx.core.content.FileProvider

import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener

import com.privador.library.ActivityManager
import com.privador.library.LibraryConfig
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.DeviceUtil
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.PagPlayView
import com.live.voice_room.debug.business.DebugBusinessMainActivity
import com.live.voice_room.debug.util.DebugUtil
import com.live.voice_room.flavors.ChannelUtil
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.test_activity_debug.*

import java.io.File
import java.text.MessageFormat

class DebugActivity : HActivity<HMvpPresenter<HMvpView>>() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DebugActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId() = R.layout.test_activity_debug

    override fun initView() {
        apkTimeBar.setRightText("2023-05-21 22:11:14")
        initImState()

        // 分享日志
        shareLogBar.setOnClickListener {
            shareFile(this)
        }

        initEnvironment()

        // 测试业务页面
        testInfoBar.setOnClickListener {
            // The business test page opens only when isLoginToDialog returns true.
            if (UserUtil.isLoginToDialog()) {
                startActivity(Intent(this, DebugBusinessMainActivity::class.java))
            }
        }

        // 设置请求IP
        switchIP.getEditText().setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter delivers both a down and an up event. Both are consumed so Enter never
                // reaches the field, but the IP is saved only on ACTION_DOWN, once per press.
                // Other keys return false, so normal typing still works.
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener true
                val ip = switchIP.getInputValue().toString()
                SharedPreUtils.getInstance().putString("ip", ip)
                // The toast reads the value back from preferences, confirming what was stored.
                ToastUtil.showMsg("已设置请求携带IP:${SharedPreUtils.getInstance().getString("ip")}")
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // 设备信息
        deviceInfoBar.setClickNotDoubleListener {
            val deviceInfo = StringBuilder().apply {
                append(DeviceUtil.getModel())
                append("; \n")
                append("Android ")
                append(DeviceUtil.getSDKVersionName())
                append("; \n")
                append("Emulator=")
                // The app-wide context is used for the emulator check rather than this activity.
                append(EmulatorUtil.allDevicesIsEmulator(MyApp.mContext))
                append("; \n")
                append("Channel=")
                append(ChannelUtil.channelName)
                append(",headerVersion=")
                append(LibraryConfig.headerVersion)
            }.toString()

            TipsDialog.Builder()
                    .setTips(deviceInfo)
                    .addBtn("确定")
                    .create(supportFragmentManager)
                    .setOnBtnClickListener {

                    }
        }

        // 调试设置
        debugBar.setClickNotDoubleListener {
            DebugSettingActivity.startActivity(this@DebugActivity)
        }

        // 删除本地 MP4/PAG 文件
        tv_del.setClickNotDoubleListener {
            // A blank name returns early, so paths such as "dir/.mp4" are never passed to
            // deleteFile.
            val delName = edit_del.text?.toString()?.trim()?.toString()
            if (delName.isNullOrEmpty()) return@setClickNotDoubleListener

            val file = Mp4AlphaPlayView.getDownLoadMp4FileDir()
            // The three deletions are independent and each result is shown. For "gift1" the
            // targets are gift1.mp4, gift1.mp4.zip and gift1.pag in their own folders.
            val delSucMp4 = FileUtil.deleteFile("$file/${delName}.mp4")
            val delSucMp4Zip = FileUtil.deleteFile("${Mp4AlphaPlayView.getDownLoadMp4FileZipDir()}/${delName}.mp4.zip")
            val delSucPag = FileUtil.deleteFile("${PagPlayView.downLoadPagFileDir}/${delName}.pag")
            ToastUtil.showMsg("删除信息：MP4=$delSucMp4  MP4Zip=$delSucMp4Zip   PAG=$delSucPag")
        }

        // 安装来源追踪
        shareTraceBar.setOnClickListener {
            // When partDevicesIsEmulator reports an emulator, no query is made and nothing is
            // shown.
            if (EmulatorUtil.partDevicesIsEmulator(application)) return@setOnClickListener
            ShareTrace.getInstallTrace(object : ShareTraceInstallListener {
                override fun onInstall(data: AppData) {
                    ToastUtil.showMsg("onInstall: $data")
                }

                override fun onError(code: Int, msg: String) {
                    // Errors go only to standard output, with no toast.
                    println("Get install trace info error. code=$code,msg=$msg")
                }
            })
        }
    }

    /**
     * The label and click listener both come from the current IM state. Each success calls this
     * again to flip them, while a failure leaves them as they were.
     */
    fun initImState() {
        if (ImHelper.userIsLoginIm()) {
            imStateBar.setRightText("已登录，点击退出")
            imStateBar.setOnClickListener {
                // Rapid repeat taps are dropped so that overlapping login or logout calls are not
                // started.
                if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
                ImHelper.logoutIM(object : ImCallBack {
                    override fun onSuccess(data: Any?) {
                        ToastUtil.showMsg("退出IM成功")
                        initImState()
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                        ToastUtil.showMsg("退出IM失败，请稍后重试")
                    }
                })
            }
        } else {
            imStateBar.setRightText("未登录，点击登录")
            imStateBar.setOnClickListener {
                if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
                // The IM account is the user id as a string, together with the stored IM password.
                ImHelper.loginIM(UserUtil.getUserId().toString(), UserUtil.getImPassword(), object : ImCallBack {
                    override fun onSuccess(data: Any?) {
                        ToastUtil.showMsg("IM登录成功")
                        initImState()
                    }

                    override fun onError(errCode: Int, errMsg: String?) {
                        ToastUtil.showMsg("IM登录失败，请稍后重试")
                    }
                })
            }
        }
    }

    private fun shareFile(context: Context) {
        val sdDir: String = FileUtil.getSdCardPath().toString()
        // The hyphens are removed from the getYMD output, so a dash-separated year-month-day
        // becomes plain digits for the file name.
        val formatTime = DateUtil.getYMD(System.currentTimeMillis()).replace("-".toRegex(), "")
        // The name is "androidsyslog", then the date digits, then the device id, with an ".xlog"
        // suffix under vLog/Sys on the SD card. If no log exists for today, the share stops with a
        // toast.
        val filePath = sdDir + "/vLog/Sys/" + MessageFormat.format("androidsyslog{0}{1}.xlog", formatTime, UserUtil.getDeviceId())
        val file = File(filePath)
        if (!file.exists()) {
            ToastUtil.showMsg("日志文件不存在")
            return
        }
        val intent = Intent(Intent.ACTION_SEND, Uri.parse("shareTo:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, " 日志文件分享")
        //  FileProvider 适配
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = "*/*"
        startActivity(intent)
    }

    /**
     * 切换环境： 线上 or 开发
     */
    private fun initEnvironment() {
        switchDevelopBtn.setOnClickListener {
            ToastUtil.showMsg("正在切换开发环境，稍后将重启应用！")
            // Logging out runs before the delay, so the session is cleared before the environment
            // changes.
            UserUtil.logoutSuccess()
            // The 1000 ms delay gives the toast time to show before the process is killed. The
            // chosen type is stored just before the restart.
            it.postDelayed({
                DebugUtil.setDebugType(DebugConstant.CommonDebug)
                rebootSelf()
            }, 1000)
        }

        switchReleaseBtn.setOnClickListener {
            ToastUtil.showMsg("正在切换线上环境，稍后将重启应用！")
            UserUtil.logoutSuccess()
            it.postDelayed({
                DebugUtil.setDebugType(DebugConstant.AlphaDebug)
                rebootSelf()
            }, 1000)
        }

        // 初始化Button状态
        when (DebugUtil.getDebugType()) {
            DebugConstant.CommonDebug -> {
                switchDevelopBtn.isEnabled = false
                switchReleaseBtn.isEnabled = true
            }
            DebugConstant.AlphaDebug -> {
                switchDevelopBtn.isEnabled = true
                switchReleaseBtn.isEnabled = false
            }
        }

        // APP设置
        appInfoBar.setOnClickListener {
            val mIntent = Intent()
            // The activity is started as a new task. It opens the system app-details page for this
            // package.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            mIntent.data = Uri.fromParts("package", packageName, null)
            startActivity(mIntent)
        }
    }

    /**
     * 重启自身
     */
    private fun rebootSelf() {
        // All tracked activities are finished first, so no old screen survives the restart.
        ActivityManager.getInstance().finishAllActivity()
        // The !! throws if the package has no launch intent.
        val intent = packageManager.getLaunchIntentForPackage(packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Killing the process after starting the launcher intent makes the app come up in a new
        // process, where app-wide state starts over.
        Process.killProcess(Process.myPid())
    }
}
