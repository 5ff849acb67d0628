/*
 * Holds the marry-game state of a voice room in one process-wide instance: the current step, the
 * shared HeartbeatProcessInfo with its MVP entry, and two listener lists. The step setter and
 * setCurrMvpInfo write into that shared info object and then call the matching listeners.
 * getAllLinkerAndMvpList builds the merged seat list that setCurrMvpInfo, calculationHat and the
 * pair polling all read, and each of them changes the returned beans in place. For an anchor in a
 * live room, anchorAsyncPairInfo polls the server every 2 seconds until stopAnchorAsyncPairInfo
 * disposes the timer and the request.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.MarryPollingResult
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only instance is the one HolderInstance creates when that
 * object is first loaded.
 */
class LiveVoiceMarryManager private constructor() {
    companion object {
        /*初始*/
        const val marryNoneState = 0

        /*自我介绍*/
        const val marryStep1State = 1

        /**
         * The currState setter compares steps numerically, so each later step must keep a larger
         * value than the steps before it.
         */
        const val marryStep2State = 2

        const val marryStep3State = 3

        const val marryStep4State = 4

        const val marryStep5State = 5

        /**
         * getInstance and instance both return HolderInstance.instance; the JvmName on the getter
         * keeps its JVM name from clashing with the explicit getInstance.
         */
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveVoiceMarryManager
            get() = HolderInstance.instance
    }

    /*心跳处理的数据结构体*/
    fun getHeartbeatProcessInfo() = heartbeatProcessInfo
    fun setHeartbeatProcessInfo(v: LiveRoomInfo.HeartbeatProcessInfo?) { heartbeatProcessInfo = v }
    /**
     * The renamed accessors let the explicit getHeartbeatProcessInfo and setHeartbeatProcessInfo
     * exist beside the property without two methods sharing one JVM signature.
     */
    @get:JvmName("heartbeatProcessInfoValue") @set:JvmName("heartbeatProcessInfoSetValue")
    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null

    /*当前状态*/
    fun getCurrState() = currState
    fun setCurrState(v: Int) { currState = v }
    @get:JvmName("currStateValue") @set:JvmName("currStateSetValue")
    var currState = marryNoneState
        set(value) {
            // Only marryNoneState may move the step backwards; for example, at step 3 a write of 2
            // is dropped and 3 stays, while a write of 0 always resets.
            if (value != marryNoneState) {
                if (value < field) {
                    return
                }
            }
            field = value
            // Mirrors the accepted step into processMark, so the heartbeat info seen by MVP
            // listeners carries the same step.
            heartbeatProcessInfo?.apply {
                heartbeatProcessInfo?.processMark = field
            }
            // Listeners run on every accepted write, including a write of the value already held.
            marryStateChangerListener.forEach {
                it.onChanger(field)
            }
        }

    object HolderInstance {
        //初始化单例
        var instance = LiveVoiceMarryManager()
    }

    /**
     * Step 1 is the self-introduction step, and calculationHat treats it differently.
     */
    fun isSelfIntroductionProcess(): Boolean {
        return currState == marryStep1State
    }

    /**
     * True only when an MVP entry exists and its userId equals the logged-in user's id.
     */
    fun meIsMVP(): Boolean {
        if (heartbeatProcessInfo?.heartbeatMvpInfo != null
            && heartbeatProcessInfo?.heartbeatMvpInfo?.userId ==
            UserUtil.getUserId()
        ) {
            return true
        }
        return false
    }

    /*监听器列表*/
    private var marryStateChangerListener = arrayListOf<OnMarryStateChangerListener>()

    fun addMarryStateChangerListener(listener: OnMarryStateChangerListener) {
        // Uses contains, so adding a listener that is already registered has no effect.
        if (!marryStateChangerListener.contains(listener)) {
            marryStateChangerListener.add(listener)
        }
    }

    fun removeMarryStateChangerListener(listener: OnMarryStateChangerListener) {
        if (marryStateChangerListener.contains(listener)) {
            marryStateChangerListener.remove(listener)
        }
    }

    interface OnMarryStateChangerListener {
        fun onChanger(state: Int)
    }

    /**
     * Writes processMark directly and does not go through the currState setter, so currState and
     * the state listeners keep the old step.
     */
    fun cleanMvpInfo() {
        heartbeatProcessInfo?.apply {
            processMark = marryNoneState
            this.mvpGiveDiaTotal = 0
            this.heartbeatMvpInfo = null
        }
        marryMvpChangerListener.forEach {
            it.onChanger(heartbeatProcessInfo)
        }
    }

    /**mvp下麦*/
    fun mvpDownloadLinker() {
        // Clears only the MVP entry; processMark and mvpGiveDiaTotal keep their values.
        heartbeatProcessInfo?.apply {
            this.heartbeatMvpInfo = null
        }
        marryMvpChangerListener.forEach {
            it.onChanger(heartbeatProcessInfo)
        }
    }

    /**
     * Reading returns the stored info, and writing goes through setCurrMvpInfo with all of its
     * side effects.
     */
    @get:JvmName("currMvpInfoValue") @set:JvmName("currMvpInfoSetValue")
    var currMvpInfo: LiveRoomInfo.HeartbeatProcessInfo? get() = heartbeatProcessInfo; set(v) { setCurrMvpInfo(v) }
    fun setCurrMvpInfo(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
        // With an MVP, the incoming object replaces the stored one outright, and its MVP is
        // flagged with mvpLocalMark 1.
        if (heartbeatProcessInfo?.heartbeatMvpInfo != null) {
            heartbeatProcessInfo.heartbeatMvpInfo?.apply {
                mvpLocalMark = 1
            }
            this.heartbeatProcessInfo = heartbeatProcessInfo
            // Runs after the new info is stored, so in a marry room the merged list already holds
            // the new MVP; the matching user gets flag 1 and any older holder of 1 goes back to 0.
            for (item in getAllLinkerAndMvpList()) {
                if (item.userId == heartbeatProcessInfo?.heartbeatMvpInfo?.userId) {
                    item.mvpLocalMark = 1
                } else if (item.mvpLocalMark == 1) {
                    item.mvpLocalMark = 0
                }
            }
            marryMvpChangerListener.forEach {
                it.onChanger(heartbeatProcessInfo)
            }
        } else {
            // Without an MVP, the stored object is kept, or created if absent, so any MVP entry it
            // already holds survives.
            if (heartbeatProcessInfo != null) {
                if (this.heartbeatProcessInfo == null) {
                    this.heartbeatProcessInfo = LiveRoomInfo.HeartbeatProcessInfo()
                }
                // A processMark of 0 in the incoming data leaves the local step as it was; for
                // example, local 3 and incoming 0 stays 3.
                if (heartbeatProcessInfo?.processMark != 0) {
                    this.heartbeatProcessInfo?.processMark = heartbeatProcessInfo?.processMark ?: 0
                }
                this.heartbeatProcessInfo?.mvpGiveDiaTotal = heartbeatProcessInfo?.mvpGiveDiaTotal ?: 0
            }
            marryMvpChangerListener.forEach {
                // Listeners get the stored object, not the incoming argument.
                it.onChanger(this.heartbeatProcessInfo)
            }
        }
    }

    /**
     * Re-notifies the MVP listeners after beans have been changed in place, as the pair polling
     * does.
     */
    fun updateHeartbeatProcessInfo() {
        marryMvpChangerListener.forEach {
            it.onChanger(heartbeatProcessInfo)
        }
    }

    @get:JvmName("selfMvpStateValue") val selfMvpState: Int get() = getSelfMvpState()
    /**
     * Returns 2 when the user is the MVP and holds a seat in the linker list, 1 when the user is
     * the MVP without a seat, and 0 otherwise, including when there is no MVP.
     */
    fun getSelfMvpState(): Int {
        if (heartbeatProcessInfo?.heartbeatMvpInfo != null) {
            LiveVoiceLinkerManager.getInstance().linerList.forEach {
                if (it.userId == UserUtil.getUserId()) {
                    if (it.userId == heartbeatProcessInfo?.heartbeatMvpInfo?.userId) {
                        return 2
                    }
                }
            }
            if (UserUtil.getUserId() == heartbeatProcessInfo?.heartbeatMvpInfo?.userId) {
                return 1
            }
        }
        return 0
    }

    @get:JvmName("allLinkerAndMvpListValue") val allLinkerAndMvpList: MutableList<VoiceLianmaiBean> get() = getAllLinkerAndMvpList()
    /**
     * A new list holding the linker manager's bean references, so changes to its items show up in
     * that manager's list as well.
     */
    fun getAllLinkerAndMvpList(): MutableList<VoiceLianmaiBean> {
        val tempList = arrayListOf<VoiceLianmaiBean>()
        tempList.addAll(LiveVoiceLinkerManager.getInstance().linerList)
        if (LiveRoomManager.instance.isVoiceMarryRoom()) {
            heartbeatProcessInfo?.run {
                if (heartbeatProcessInfo?.heartbeatMvpInfo != null) {
                    var isExist = false
                    for (item in tempList) {
                        if (heartbeatProcessInfo?.heartbeatMvpInfo?.userId == item.userId) {
                            isExist = true
                            break
                        }
                    }
                    // The MVP is appended only in a marry room and only when no seated bean has
                    // its userId, so it never appears twice.
                    if (!isExist) {
                        heartbeatProcessInfo?.heartbeatMvpInfo?.apply {
                            tempList.add(this)
                        }
                    }
                }
            }
        }
        return tempList
    }

    /*监听器列表*/
    private var marryMvpChangerListener = arrayListOf<OnMarryMvpChangerListener>()

    fun addMarryMvpChangerListener(listener: OnMarryMvpChangerListener) {
        if (!marryMvpChangerListener.contains(listener)) {
            marryMvpChangerListener.add(listener)
        }
    }

    fun removeMarryMvpChangerListener(listener: OnMarryMvpChangerListener) {
        if (marryMvpChangerListener.contains(listener)) {
            marryMvpChangerListener.remove(listener)
        }
    }

    interface OnMarryMvpChangerListener {
        fun onChanger(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?)
    }

    fun calculationHat() {
        var maxManItem: VoiceLianmaiBean? = null
        var maxWomanItem: VoiceLianmaiBean? = null
        val tempList = getAllLinkerAndMvpList()
        // Outside self-introduction, when the first bean carries a hatMark, each bean's own mark
        // decides: 2 gets a level from its heart rate, 1 gets 0, and any other mark is left as it
        // is.
        if (!isSelfIntroductionProcess() && tempList != null && tempList.size > 0 && tempList[0] != null && tempList[0].hatMark != 0) {
            for (item in tempList) {
                if (item.hatMark == 2) {
                    item.hatLevel = calculationHatLevel(item.heartRate)
                } else if (item.hatMark == 1) {
                    item.hatLevel = 0
                }
            }
            return
        }
        // Resets every level to 0 and seeds each leader with the last man or woman in the list, so
        // that seed takes its own level only when the second loop reaches it.
        for (item in tempList) {
            if (item.isMan()) {
                maxManItem = item
            } else if (!item.isMan()) {
                maxWomanItem = item
            }
            item.hatLevel = 0
        }
        // Highest heart rate wins the hat; ties go to the latest update, then by seat
        for (item in tempList) {
            // Worked case: men with rates 5 and 12000 seed the leader as the 12000 one; 5 loses,
            // then the seed ties with itself on rate, time and seat, falls to the final else, and
            // gets level 1.
            if (item.isMan()) {
                if (maxManItem == null) {

                } else if (item.heartRate > maxManItem.heartRate
                ) {
                    maxManItem.hatLevel = 0
                    item.hatLevel = calculationHatLevel(item.heartRate)
                    maxManItem = item
                } else if (item.heartRate == maxManItem.heartRate) {
                    if (item.heartRateLastUpdateTime > maxManItem.heartRateLastUpdateTime
                    ) {
                        maxManItem.hatLevel = 0
                        item.hatLevel = calculationHatLevel(item.heartRate)
                        maxManItem = item
                    } else if (item.heartRateLastUpdateTime == maxManItem.heartRateLastUpdateTime) {
                        // On a full tie, a later bean does not win when it sits at seat 9, and an
                        // earlier bean does not win unless the current leader is on the MVP seat;
                        // every other case, including the leader itself, wins.
                        if (item.seatNum > maxManItem.seatNum && item.seatNum == 9
                        ) {
                        } else if (item.seatNum < maxManItem.seatNum && !maxManItem.isMvpSeatNum()
                        ) {
                        } else {
                            maxManItem.hatLevel = 0
                            item.hatLevel = calculationHatLevel(item.heartRate)
                            maxManItem = item
                        }
                    }
                }
            } else {
                // Women with a heart rate of 0 are never chosen, so they keep level 0 from the
                // reset.
                if (item.heartRate > 0 && maxWomanItem == null) {
                } else if (item.heartRate > 0 && item.heartRate > maxWomanItem?.heartRate ?: 0
                ) {
                    maxWomanItem?.hatLevel = 0
                    item.hatLevel = calculationHatLevel(item.heartRate)
                    maxWomanItem = item
                } else if (item.heartRate > 0 && item.heartRate == maxWomanItem?.heartRate ?: 0) {
                    if (item.heartRateLastUpdateTime > maxWomanItem?.heartRateLastUpdateTime ?: 0
                    ) {
                        maxWomanItem?.hatLevel = 0
                        item.hatLevel = calculationHatLevel(item.heartRate)
                        maxWomanItem = item
                    } else if (item.heartRateLastUpdateTime == maxWomanItem?.heartRateLastUpdateTime ?: 0) {
                        if (item.seatNum > maxWomanItem?.seatNum ?: 0 && item.seatNum == 9)  {

                        } else if (item.seatNum < maxWomanItem?.seatNum ?: 0 && !(maxWomanItem?.isMvpSeatNum() ?: false)) {
                        } else {
                            maxWomanItem?.hatLevel = 0
                            item.hatLevel = calculationHatLevel(item.heartRate)
                            maxWomanItem = item
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps a heart rate to a level: 10000..99990 gives 1, 100000..519990 gives 2, 520000 and above
     * gives 3, and everything else gives 0, including values in the gaps such as 99995.
     */
    private fun calculationHatLevel(heart: Int): Int {
        var hat = 0
        if (heart in 10000..99990) {
            hat = 1
        }
        if (hat == 0) {
            if (heart in 100000..519990) {
                hat = 2
            } else if (heart >= 520000) {
                hat = 3
            }
        }
        return hat
    }

    /**
     * disposable holds the HTTP request in flight, and anchorIntervalDisposable holds the 2-second
     * timer.
     */
    private var disposable: Disposable? = null
    private var anchorIntervalDisposable: Disposable? = null

    /**获取房间配对信息*/
    fun anchorAsyncPairInfo() {
        // Stops any earlier timer first, so repeated calls never run two polls side by side.
        stopAnchorAsyncPairInfo()
        if (LiveRoomManager.instance.isLiveRoom() && LiveRoomManager.instance.isAnchor()) {
            // The interval fires first after 2 seconds and then every 2 seconds, starting a new
            // request each time.
            anchorIntervalDisposable = Observable.interval(2, TimeUnit.SECONDS).compose(RxUtil.scheduler()).subscribe {
                getPairInfo()
            }
        }
    }

    fun stopAnchorAsyncPairInfo() {
        // Disposes both subscriptions but keeps the references; disposing an RxJava Disposable a
        // second time does nothing.
        if (anchorIntervalDisposable != null) anchorIntervalDisposable?.dispose()
        if (disposable != null) disposable!!.dispose()
    }

    /**获取房间配对信息*/
    private fun getPairInfo() {
        // Cancels the previous request, so a slow response cannot overwrite the data from a newer
        // one.
        if (disposable != null) disposable!!.dispose()
        LiveApi.instance
            .marryAnchorPollingResult(LiveRoomManager.instance.roomId)?.subscribe(object : HttpObserver<List<MarryPollingResult>?>() {
                override fun onSubscribe(d: Disposable) {
                    // Stores the subscription before it runs, so the next tick or
                    // stopAnchorAsyncPairInfo can cancel it.
                    disposable = d
                    super.onSubscribe(d)
                }

                override fun onSuccess(t: List<MarryPollingResult>?) {
                    // A null or empty result leaves the local beans alone and notifies no one.
                    if (t.isNullOrEmpty()) {
                        return
                    }
                    // Matches beans by userId and copies the three seat fields into them, then
                    // tells the linker listener and the MVP listeners.
                    val localLinkerList = getAllLinkerAndMvpList()
                    t.forEach { remote ->
                        localLinkerList.forEach { local ->
                            if (remote.userId == local.userId) {
                                local.controlLianmai = remote.controlLianmai
                                local.optSeatNum = remote.optSeatNum
                                local.seatNum = remote.seatNum
                            }
                        }
                    }
                    LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onChanger()
                    updateHeartbeatProcessInfo()
                }

                // Errors are ignored, and the next tick simply retries.
                override fun onError(e: HttpErrorException) {}
            })
    }

    fun onDestroy() {
        // Goes through the setter, so the state listeners hear the reset before the lists are
        // cleared; the MVP listeners are not told that the entry was cleared, and the polling
        // subscriptions are not disposed here.
        currState = marryNoneState
        heartbeatProcessInfo?.heartbeatMvpInfo = null
        marryStateChangerListener.clear()
        marryMvpChangerListener.clear()
    }
}
