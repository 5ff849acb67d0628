/*
 * Handles account, IP and device bans through one shared singleton. Each banned method sets a
 * guard flag, fires logout, picks an AppCompatActivity to host a tip dialog, and exits the app on
 * its button press. isBannedErrorCode lets callers check an HttpErrorException before routing into
 * these methods.
 */
package com.live.voice_room.bussness.risk

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import kotlin.system.exitProcess

/**
 * 封禁管理器
 */
class BannedManager private constructor() {

    /**
     * Shared by all three banned methods, so once any ban is being handled, further ban calls of
     * any kind return at once instead of stacking dialogs or logout requests.
     */
    private var isBanned = false

    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first
         * calls get one instance.
         */
        private val mInstance: BannedManager by lazy { BannedManager() }

        fun getInstance() = instance
        /**
         * The property getter would otherwise compile to getInstance(), clashing with the function
         * above on the JVM, so it is renamed for Java callers.
         */
        @get:JvmName("instanceValue")
        val instance: BannedManager
            get() = mInstance
    }

    /**
     * 账号被封禁
     */
    fun bannedAccount() {
        if (isBanned) return
        isBanned = true
        logout()
        // While the live-room screen is open, MainActivity hosts the dialog if it exists, falling
        // back to the top activity; otherwise the top activity is used directly.
        val actFragment =
            if (ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
                val mainAct = ActivityManager.getInstance()
                    .getActivityForClass(MainActivity::class.java) ?: ActivityManager.getInstance()
                    .topActivity
                // A null or non-AppCompatActivity host has no supportFragmentManager, so the
                // method returns without a dialog, after logout was already sent.
                mainAct as? AppCompatActivity ?: return
            } else {
                ActivityManager.getInstance().topActivity as? AppCompatActivity ?: return
            }
        TipsDialog.Builder()
            .setTips(actFragment.getString(R.string.str_account_banned))
            .addBtn(actFragment.getString(R.string.str_i_know))
            .setCanceledOnTouchOutside(false)
            .create(actFragment.supportFragmentManager)
            .setOnBtnClickListener {
                isBanned = false
                exitApp()
            }
    }

    /**
     * ip被封禁
     */
    fun bannedIp() {
        if (isBanned) return
        isBanned = true
        logout()
        val actFragment =
            if (ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
                val mainAct = ActivityManager.getInstance()
                    .getActivityForClass(MainActivity::class.java) ?: ActivityManager.getInstance()
                    .topActivity
                mainAct as? AppCompatActivity ?: return
            } else {
                ActivityManager.getInstance().topActivity as? AppCompatActivity ?: return
            }
        TipsDialog.Builder()
            .setTips(actFragment.getString(R.string.str_ip_banned))
            .addBtn(actFragment.getString(R.string.known))
            .setCanceledOnTouchOutside(false)
            .create(actFragment.supportFragmentManager)
            .setOnBtnClickListener {
                isBanned = false
                exitApp()
            }
    }

    /**
     * 设备码被封禁
     */
    fun bannedDevice() {
        if (isBanned) return
        isBanned = true
        logout()
        val actFragment =
            if (ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
                val mainAct = ActivityManager.getInstance()
                    .getActivityForClass(MainActivity::class.java) ?: ActivityManager.getInstance()
                    .topActivity
                mainAct as? AppCompatActivity ?: return
            } else {
                ActivityManager.getInstance().topActivity as? AppCompatActivity ?: return
            }
        TipsDialog.Builder()
            .setTips(actFragment.getString(R.string.str_device_banned))
            .addBtn(actFragment.getString(R.string.known))
            .setCanceledOnTouchOutside(false)
            .create(actFragment.supportFragmentManager)
            .setOnBtnClickListener {
                isBanned = true
                exitApp()
            }
    }

    /**
     * 返回的错误码是否时封禁相关的
     * @param e HttpErrorException?
     */
    fun isBannedErrorCode(e: HttpErrorException?): Boolean {
        // A null exception yields a null code, which matches none of the three ban codes, so the
        // result is false.
        val code = e?.code
        return code == HttpCode.Code.CODE_BLACK_LIST || code == HttpCode.Code.CODE_PROHIBITED_IP || code == HttpCode.Code.CODE_PROHIBITED_DEVICE
    }

    private fun exitApp() {
        // Needs a Looper on the calling thread or the !! throws; the 600 ms delay lets
        // finishAllActivity below run before the process is killed.
        Handler(Looper.myLooper()!!).postDelayed({
            exitProcess(0)
        }, 600)
        ActivityManager.getInstance().finishAllActivity()
    }

    /**
     * 调用退出接口
     */
    private fun logout() {
        // Not awaited: the dialog appears before this request completes, and the local session is
        // cleared in both the success and error callbacks.
        LoginApi.instance.logout()
            .compose(RxUtil.scheduler())
            .subscribe({
                UserUtil.logoutSuccess()
            }, { e ->
                e.printStackTrace()
                // 无论接口成功与否，都按退出登录成功处理
                UserUtil.logoutSuccess()
            })
    }
}
