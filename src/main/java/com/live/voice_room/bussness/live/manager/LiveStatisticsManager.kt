/*
 * A process-wide singleton that runs Rx interval timers for a viewer in a live room. It counts a
 * logged-in audience member's watch seconds and reports the running total to the server every 300
 * seconds. It limits a guest to a stored viewing allowance, prompts login when that runs out, and
 * later posts an EventBus exit event. It also runs a free-gift countdown that asks the server to
 * add gifts when it ends. Each timer lives in its own Disposable field that is disposed before a
 * replacement is assigned, and countdown progress is kept in UserUtil so it resumes from the
 * stored value.
 */
package com.live.voice_room.bussness.live.manager

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfoVo
import com.live.voice_room.util.UserUtil
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 观看人员时长管理
 */
class LiveStatisticsManager private constructor() {
    private var lookTimeDisposable: Disposable? = null//游客观看计时
    private var switchTimeDisposable: Disposable? = null//周期同步切换排队
    private var freeGiftDisposable: Disposable? = null
    private var delayTimeDisposable: Disposable? = null //超时未登录退出房间
    /**
     * Room whose count sumTime holds; 0 after onStopWatchTime, so any later room starts from zero.
     */
    private var lastRoomId = 0L

    fun getSumTime() = sumTime
    @get:JvmName("sumTimeValue")
    var sumTime = 0L //累计切换时长
    private val asyncPollingTime = 300//切换时长异步时间
    fun getVisitorTime() = visitorTime
    @get:JvmName("visitorTimeValue")
    val visitorTime =  60L

    var mFreeGiftInfoVo: FreeGiftInfoVo? = null

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveStatisticsManager
            get() = HolderInstance.instance
    }

    /**
     * The instance is a var, so it can be reassigned from outside.
     */
    object HolderInstance {
        var instance = LiveStatisticsManager()
    }

    /**
     * 开启直播间观众有效时长
     */
    fun startValidWatch(roomId: Long) {
        switchTimeDisposable?.dispose()
        // Restarting in the same room resumes the count, e.g. paused at 120 it continues with 121;
        // a different room starts at zero.
        if (roomId != lastRoomId) {
            sumTime = 0L
            lastRoomId = roomId
        }
        startLookTime()
        // Only a logged-in non-anchor viewer in a live room accumulates; guests get just the look
        // timer started above.
        if (!(LiveRoomManager.instance.isLiveRoom && !LiveRoomManager.instance.isAnchor && UserUtil.isLogin)) return //游客模式不进行累计

        switchTimeDisposable =
            Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    sumTime += 1//累计1S
                    // Fires at 300, 600, … and each call sends the cumulative total, not the last
                    // 300 seconds.
                    if (sumTime % asyncPollingTime == 0L) {//300S异步排队切换时长
                        asyncSwitchTime()
                    }
                }

    }

    /**
     * 暂停计时直播间观众有效时长
     */
    fun onPauseWatchTime() {
        // Keeps sumTime and lastRoomId, unlike onStopWatchTime, so a later startValidWatch in the
        // same room continues counting.
        switchTimeDisposable?.dispose()
    }

    /**
     * 结束计时直播间观众有效时长
     */
    fun onStopWatchTime() {
        lastRoomId = 0L
        sumTime = 0L
        switchTimeDisposable?.dispose()
        stopLookTime()
    }

    /**
     * 游客观看时长
     */
    private fun startLookTime(){
        // Proceeds only for a guest who is not the anchor and is in a live room.
        if (!(LiveRoomManager.instance.isLiveRoom && !LiveRoomManager.instance.isAnchor)||UserUtil.isLogin) {
            return
        }

        val oldTime =  UserUtil.lookLiveTimeOneMinute

        // Allowance already used up: prompt right away, starting neither the timer nor the exit
        // delay.
        if (oldTime >=visitorTime) {
            UserUtil.showLoginDialogOrGoAct()
            return
        }

        stopLookTime()
        // Counts only the remaining seconds, e.g. stored 45 gives 15 ticks with it 0..14, storing
        // 46..60; completion prompts and starts the exit delay.
        lookTimeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .take(visitorTime -oldTime)
            .compose(RxUtil.schedulerFlowable())
            .doOnComplete {
                UserUtil.showLoginDialogOrGoAct()
                startDelayTime()
            }
            .subscribe {
                UserUtil.lookLiveTimeOneMinute = oldTime + it + 1L
                LogUtil.iNotToFile("-----游客模式观看计时：${oldTime + it + 1L}")
            }
    }

    fun stopLookTime(){
        if (lookTimeDisposable == null || lookTimeDisposable!!.isDisposed) {
        } else {
            lookTimeDisposable?.dispose()
        }
        // Nulled in every case, so a later check sees no timer.
        lookTimeDisposable = null
    }

    /**
     * 超时未登录退出房间
     */
    private fun startDelayTime(){
        if (UserUtil.isLogin) return
        stopDelayTime()
        // After the prompt the guest gets another visitorTime seconds; login is checked again when
        // the timer fires.
        delayTimeDisposable = Flowable.timer(visitorTime,TimeUnit.SECONDS)
            .compose(RxUtil.schedulerFlowable())
            .subscribe {

                if (UserUtil.isLogin) return@subscribe
                LogUtil.iNotToFile("-----游客模式规定时间内没有登录成功，退出房间")
                EventBus.getDefault().post(EventBusVo().apply {
                    this.type = 10001
                })
            }
    }

    fun stopDelayTime(){
        if (delayTimeDisposable == null || delayTimeDisposable!!.isDisposed) {
        } else {
            delayTimeDisposable!!.dispose()
        }
        delayTimeDisposable = null
    }

    /**
     * 有效观看时长异步切换
     */
    fun asyncSwitchTime() {
        // Reports milliseconds and ignores the result; if the viewer no longer qualifies, the
        // accumulating timer is stopped instead.
        if (LiveRoomManager.instance.isLiveRoom && !LiveRoomManager.instance.isAnchor &&  UserUtil.isLogin) {
            LiveApi.instance.validDuration(LiveRoomManager.instance.roomId, sumTime * 1000)
                ?.subscribe(object : HttpObserver<Any?>() {
                    override fun onSuccess(t: Any?) {
                    }

                    override fun onError(e: HttpErrorException) {
                    }
                })
        } else {
            switchTimeDisposable?.dispose()
        }
    }

    /**
     * 请求免费礼物
     */
    fun getFreeGiftInfo(){
        if (LiveRoomManager.instance.isAnchor || !UserUtil.isLogin){
            return
        }

        LiveApi.instance.getFreeGiftInfo().subscribe(object :HttpObserver<FreeGiftInfoVo>(){

            override fun onSuccess(t: FreeGiftInfoVo?) {
                // A null body leaves isCanGetFreeGift false, so the countdown call then does
                // nothing.
                mFreeGiftInfoVo = t
                startGetFreeGiftCountDown()
            }

            override fun onError(e: HttpErrorException) {}

        })
    }

    private fun isCanGetFreeGift(): Boolean{
        if (mFreeGiftInfoVo == null){
            return false
        }

        return mFreeGiftInfoVo?.status == 1 && mFreeGiftInfoVo?.canGet == 1
    }


    /**
     * 开始免费礼物倒计时
     */
    fun startGetFreeGiftCountDown(isCanSendGift : Boolean = false){
        if (LiveRoomManager.instance.isAnchor ||!UserUtil.isLogin) return

        // When true, a running countdown is left alone; otherwise stored progress is cleared and a
        // full countdown starts.
        if (isCanSendGift){
            //倒计时进行中则不重置
            if (freeGiftDisposable?.isDisposed == false) return
            UserUtil.freeGiftCountDownTime = 0L
        }

        // disposeFreeGiftTime does not null the field, so the isDisposed check above sees a
        // disposed timer and restarts it.
        disposeFreeGiftTime()

        if (!isCanGetFreeGift()) return

        // Duration arrives in milliseconds, e.g. 180000 gives 180 seconds; with 50 stored, 130
        // remain.
        val maxDownTime  = (mFreeGiftInfoVo?.duration ?: 0L) / 1000
        val oldTime = UserUtil.freeGiftCountDownTime
        val countDownTime = maxDownTime - oldTime

        mFreeGiftInfoVo?.oldLocalTime = oldTime

        // Stored progress equals the full length: the gift is requested now, and countDownTime is
        // 0 so the method returns below.
        if (oldTime > 0 && oldTime == maxDownTime){
            //刷新后直接到达倒计时时长
            addFreeGift()
        }

        if (countDownTime <= 0) return

        // Each tick stores progress and posts the updated info on EventBus; completion requests
        // the gift.
        freeGiftDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .take(countDownTime)
            .compose(RxUtil.schedulerFlowable())
            .doOnComplete {
                addFreeGift()
            }
            .subscribe {
                val nowTime = oldTime + it + 1L
                UserUtil.freeGiftCountDownTime = nowTime
                mFreeGiftInfoVo?.oldLocalTime = nowTime
                EventBus.getDefault().post(mFreeGiftInfoVo)
            }
    }

    private fun addFreeGift(){
        // Earlier failed additions are folded into the next request, so it asks for failures plus
        // one.
        val localFailNum = UserUtil.freeGiftAddFailNum //记录本地当前累加异常的次数
        val addFreeNum = localFailNum+1
        LiveApi.instance.addFreeGiftNum(addFreeNum)
            .subscribe(object :HttpObserver<Any?>(){
                override fun onError(e: HttpErrorException) {
                    UserUtil.freeGiftCountDownTime = 0L
                    mFreeGiftInfoVo?.let {
                        // e.g. 1 failure, 2 gifts held, maxNum 5: 4 < 5, so the failure count
                        // becomes 2 and the countdown restarts; at or above maxNum it is cleared
                        // and no countdown starts.
                        val nowFreeNum = localFailNum + it.userFreeGiftNum + 1
                        if (nowFreeNum < it.maxNum) {
                            UserUtil.freeGiftAddFailNum = localFailNum+1
                            startGetFreeGiftCountDown()
                        }else{
                            UserUtil.freeGiftAddFailNum = 0
                        }
                    }
                }

                override fun onSuccess(t: Any?) {
                    UserUtil.freeGiftCountDownTime = 0L
                    UserUtil.freeGiftAddFailNum = 0
                    // Progress and failure count are reset before these checks, even when the body
                    // is null.
                    if (t == null || mFreeGiftInfoVo == null) return
                    try {
                        // The body is read as JSON text; any parse failure is swallowed below,
                        // leaving the info unchanged and posting no event.
                        val userFreeGiftNum = JSON.parseObject(t.toString()).getInteger("userFreeGiftNum")
                        mFreeGiftInfoVo?.userFreeGiftNum = userFreeGiftNum
                        // A count of zero or at maxNum marks the gift as not obtainable; otherwise
                        // the next countdown begins.
                        if (userFreeGiftNum <= 0 || userFreeGiftNum >= mFreeGiftInfoVo!!.maxNum){
                            mFreeGiftInfoVo?.canGet = 0
                        }else{
                            startGetFreeGiftCountDown()
                        }

                        EventBus.getDefault().post(mFreeGiftInfoVo)

                    }catch (e:Throwable){
                    }

                }

            })
    }

    private fun disposeFreeGiftTime(){
        // Leaves the field set; release nulls it afterwards.
        if (freeGiftDisposable == null || freeGiftDisposable!!.isDisposed) {
        }else{
            freeGiftDisposable?.dispose()
        }
    }

    /**
     * Stops every timer and drops the cached gift info, so getFreeGiftInfo must run again before a
     * countdown can start.
     */
    fun release() {
        onStopWatchTime()
        disposeFreeGiftTime()
        freeGiftDisposable = null
        mFreeGiftInfoVo = null
        stopDelayTime()
    }

}
