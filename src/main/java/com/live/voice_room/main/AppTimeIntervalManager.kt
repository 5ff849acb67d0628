/*
 * Runs a one-second Rx ticker that counts seconds in sumTime. At each multiple of intervalTime it
 * logs in to IM if the user is not logged in, and at each multiple of juvenileModeIntervalTime it
 * asks JuvenileModeManage to check juvenile mode. The shared instance comes from getInstance;
 * startTimeInterval replaces any running ticker and stopTimeInterval disposes it.
 */
package com.live.voice_room.main

import com.privador.library.util.common.LogUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.juvenile.JuvenileModeManage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class AppTimeIntervalManager private constructor() {

    /**
     * Never reset, so a restarted ticker keeps counting from the old total rather than from zero.
     */
    private var sumTime = 0

    var timeDisposable: Disposable? = null

    // 间隔多久检测一次IM登陆 单位秒 debug300秒 正式版本600秒
    var intervalTime = if (BuildConfig.DEBUG) 300 else 600

    // 检测未成年是否还有使用时长的间隔时间 单位秒 正式版本60秒
    var juvenileModeIntervalTime =  60

    fun startTimeInterval() {
        // Disposing first keeps two tickers from counting and checking at the same time.
        timeDisposable?.dispose()
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {

                // The increment happens before the modulo, so with intervalTime 600 the first IM
                // check runs on tick 600, not tick 0.
                if (++sumTime % intervalTime == 0) {
                    val isLogin = ImHelper.userIsLoginIm()
                    LogUtil.chat("${sumTime}秒 触发检测Im是否登陆 当前登录状态${isLogin}")
                    checkImState(isLogin)
                }

                // Reads the count already incremented above, so ticks 60, 120, 180 and so on
                // trigger the check.
                if (sumTime % juvenileModeIntervalTime == 0) {
                    JuvenileModeManage.getInstance().checkJuvenileMode()
                }
            }
    }

    fun stopTimeInterval() {
        timeDisposable?.dispose()
    }

    private fun checkImState(currIsLogin: Boolean) {
        if (!currIsLogin) {
            ImHelper.userLoginIM()
        }
    }

    companion object{
        fun getInstance(): AppTimeIntervalManager {
            return HolderInstance.instance
        }
    }

    object HolderInstance {
        var instance = AppTimeIntervalManager()
    }


}
