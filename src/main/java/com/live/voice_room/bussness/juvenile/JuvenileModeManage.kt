/*
 * Enforces juvenile-mode limits: a per-user daily usage budget and a nightly hour window. Both
 * rely on one JSON bean stored through UserUtil, which is cleared whenever DateUtil.isSameData
 * says its date no longer matches now. checkJuvenileMode adds up usage; when the budget is spent
 * or the night window is hit, it opens JuvenileModeActivity, sets the in-memory restriction flags
 * and starts a 60-second timer that posts JuvenileModeEvent(true). While the flags are set, later
 * checks only keep the restriction screen up, and they lift it through closeActivity and
 * closeJuvenileMode once the window or day has passed.
 */
package com.live.voice_room.bussness.juvenile

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.privador.library.ActivityManager
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.juvenile.activity.JuvenileModePassActivity
import com.live.voice_room.bussness.juvenile.activity.VerifyCodeActivity
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeEvent
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeManageBean
import com.live.voice_room.bussness.juvenile.dialog.JuvenileModeTipsDialog
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.concurrent.TimeUnit

class JuvenileModeManage private constructor() {

    companion object {
        fun getInstance() = instance
        /**
         * The JvmName is needed because the instance property's getter would otherwise compile to
         * getInstance(), clashing with the function above.
         */
        @get:JvmName("instanceValue")
        val instance: JuvenileModeManage by lazy { JuvenileModeManage() }
    }

    /**
     * Set when a restriction screen is launched and cleared only by closeJuvenileMode; while true,
     * checkJuvenileMode skips accumulation.
     */
    private var isOpenRestrict = false
    /**
     * Marks a restriction that came from the night window, so it is lifted when the hour leaves
     * the window rather than when the date changes.
     */
    private var isNightRestrict = false
    /**
     * Handle of the 60-second timer; closeJuvenileMode disposes it.
     */
    var disposable: Disposable? = null
    // 退出直播间时间（60秒）
    private val exitLiveTime = 60L

    /**
     * 检查并且累计使用时长
     * @param isAddTime 是否需要累加使用时长
     */
    fun checkJuvenileMode(isAddTime: Boolean = true) {
        if (!UserUtil.isLogin()) {
            return
        }
        if (UserUtil.getJuvenileModeDuration() == 0L) {
            return
        }
        if (!UserUtil.isOpenJuvenileMode()) {
            return
        }
        val playAgeStr = UserUtil.getJuvenileModeManageBean()
        var bean: JuvenileModeManageBean? = null
        // With nothing stored, a fresh bean dated now holds only the current user.
        bean = if (playAgeStr.isNullOrEmpty()) {
            JuvenileModeManageBean(
                System.currentTimeMillis(), mutableListOf(
                    JuvenileModeManageBean.JuvenileUserInfo(UserUtil.getUserId())
                )
            )
        } else {
            GsonUtils.fromJson<JuvenileModeManageBean>(playAgeStr, JuvenileModeManageBean::class.java)!!
        }
        if (isOpenRestrict) {
            openActivity()
            // A night restriction ends when checkNightTime stops reporting the window; a budget
            // restriction ends when the date changes.
            if (isNightRestrict) {
                if (!checkNightTime()) {
                    closeActivity()
                }
            } else if (!DateUtil.isSameData(bean.date, System.currentTimeMillis())) {
                // Clearing the stored bean discards every user's accumulated time, not just the
                // current user's.
                UserUtil.setJuvenileModeManageBean("")
                closeActivity()
            }
            return
        }

        // Outside a restriction the night window is checked first; checkNightTime itself opens the
        // screen and sets both flags.
        if (checkNightTime()) {
            return
        }
        if (!DateUtil.isSameData(bean.date, System.currentTimeMillis())) {
            UserUtil.setJuvenileModeManageBean("")
            // The re-run finds an empty store and builds a fresh bean; it passes no argument, so
            // isAddTime is true on that pass.
            checkJuvenileMode()
        } else {
            var isExists = false
            bean.userInfo.forEach {
                if (it.userId == UserUtil.getUserId()) {
                    isExists = true
                    if (isAddTime) {
                        // Each counted call adds one minute, e.g. a duration of 2,400,000 ms (40
                        // minutes) is reached on the 40th counted call.
                        it.playTime += 1 * 60 * 1000
                    }
                    LogUtil.live("当前累计使用时长(s)：${it.playTime / 1000}")
                    if (UserUtil.getJuvenileModeDuration() > 0) {
                        if (it.playTime >= UserUtil.getJuvenileModeDuration()) {

                            if (!isOpenRestrict) {
                                LogUtil.live("已达使用时长，开始限制用")
                                JuvenileModeActivity.start(
                                    ActivityManager.instance.getTopActivity()!!,
                                    false
                                )
                                isOpenRestrict = true
                                startTime()
                            }
                        }
                    }
                }
            }
            // A user missing from today's bean gets an entry but no added minute on this call.
            if (!isExists) {
                bean.userInfo.add(JuvenileModeManageBean.JuvenileUserInfo(UserUtil.getUserId()))
            }
            UserUtil.setJuvenileModeManageBean(GsonUtils.toJson(bean))
        }

    }

    private fun checkNightTime(): Boolean {
        if (UserUtil.isOpenJuvenileMode() &&
            UserUtil.getJuvenileModeNightTime().isNotEmpty() &&
            UserUtil.getJuvenileModeNightTime().contains("-")
        ) {
            val timeList = UserUtil.getJuvenileModeNightTime().split("-")
            if (timeList.size > 1) {
                val currTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                // Hours are parsed from "start-end", and the window wraps midnight: with "22-7",
                // hour 23 (23 >= 22) and hour 5 (5 < 7) match, hour 12 does not. A non-numeric
                // part throws from toInt.
                if (currTime >= timeList[0].toInt() || currTime < timeList[1].toInt()) {

                    if (!isOpenRestrict) {
                        LogUtil.live("夜间时间，开始限制  $currTime    ${timeList[0]}     ${timeList[1]}")
                        JuvenileModeActivity.start(
                            ActivityManager.instance.getTopActivity()!!,
                            false
                        )
                        isNightRestrict = true
                        isOpenRestrict = true
                        startTime()
                    }
                    // Returns true inside the window even while a restriction is already active;
                    // the night branch of checkJuvenileMode relies on this to keep it.
                    return true
                }
            }
        }
        return false
    }

    /**
     * Zeroes only the current user's time in the stored bean; does nothing when nothing is stored.
     */
    fun resetPlayTime() {
        val playAgeStr = UserUtil.getJuvenileModeManageBean()
        if (!playAgeStr.isNullOrEmpty()) {
            val bean = GsonUtils.fromJson<JuvenileModeManageBean>(playAgeStr, JuvenileModeManageBean::class.java)
            bean.userInfo.forEach {
                if (it.userId == UserUtil.getUserId()) {
                    it.playTime = 0
                }
            }
            UserUtil.setJuvenileModeManageBean(GsonUtils.toJson(bean))
        }
    }

    private fun openActivity() {
        LogUtil.live("已显示限制界面")
        val activity = ActivityManager.instance.getTopActivity()
        // Any of these three juvenile screens on top counts as already shown, so no second
        // restriction screen is stacked.
        if (activity is JuvenileModeActivity) {

        } else if (activity is JuvenileModePassActivity) {

        } else if (activity is VerifyCodeActivity) {

        } else {
            LogUtil.live("限制界面未打开，进行打开")
            JuvenileModeActivity.start(ActivityManager.instance.getTopActivity()!!, false)
        }

    }

    private fun closeActivity() {
        val activity = ActivityManager.instance.getTopActivity()
        if (activity != null) {
            // Only finishes when the restriction screen itself is on top; otherwise the flags stay
            // set and the next check tries again.
            if (activity is JuvenileModeActivity) {
                activity.finish()
                closeJuvenileMode()
                LogUtil.live("退出限制界面")
            }
        }
    }

    fun closeJuvenileMode() {
        UserUtil.isOpenJuvenileModeRestrict(false)
        isOpenRestrict = false
        isNightRestrict = false
        // Stops a pending timer so its event is not posted after the restriction is lifted.
        disposable?.dispose()
    }


    private fun startTime() {
        // Callers run this only on the transition into restriction, so one timer exists per
        // restriction.
        disposable = Observable.timer(exitLiveTime, TimeUnit.SECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                EventBus.getDefault().post(JuvenileModeEvent(true))
            }
    }

    /**
     * Shows the tips dialog at most once per user per stored date, and only while juvenile mode is
     * off; it shares the stored bean with checkJuvenileMode, so a date change resets both the time
     * and the shown mark.
     */
    fun checkIsShow() {
        if (!UserUtil.isLogin()) {
            return
        }
        if (UserUtil.isOpenJuvenileMode()) {
            return
        }
        if (UserUtil.getJuvenileModeDuration() == 0L) {
            return
        }
        val playAgeStr = UserUtil.getJuvenileModeManageBean()
        var bean: JuvenileModeManageBean? = null
        bean = if (playAgeStr.isNullOrEmpty()) {
            JuvenileModeManageBean(
                System.currentTimeMillis(), mutableListOf(
                    JuvenileModeManageBean.JuvenileUserInfo(UserUtil.getUserId())
                )
            )
        } else {
            GsonUtils.fromJson<JuvenileModeManageBean>(
                playAgeStr,
                JuvenileModeManageBean::class.java
            )!!
        }

        if (!DateUtil.isSameData(bean.date, System.currentTimeMillis())) {
            UserUtil.setJuvenileModeManageBean("")
            // Re-runs with an empty store so a fresh bean for the new date is built.
            checkIsShow()
        } else {
            var isExists = false
            bean.userInfo.forEach {
                if (it.userId == UserUtil.getUserId()) {
                    isExists = true
                    if (!it.isShow) {
                        it.isShow = true
                        JuvenileModeTipsDialog.showDialog(
                            ActivityManager.instance.getTopActivity()!!
                        )
                    }
                }
            }
            // The new entry is created already marked shown, so the dialog is not repeated for it
            // that date.
            if (!isExists) {
                JuvenileModeTipsDialog.showDialog(
                    ActivityManager.instance.getTopActivity()!!
                )
                bean.userInfo.add(
                    JuvenileModeManageBean.JuvenileUserInfo(
                        UserUtil.getUserId(), true
                    )
                )
            }
            UserUtil.setJuvenileModeManageBean(GsonUtils.toJson(bean))
        }

    }
}
