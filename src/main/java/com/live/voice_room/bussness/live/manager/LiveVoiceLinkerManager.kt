/*
 * Keeps one process-wide record of who holds a voice-chat seat in the current room, and of whether
 * the local user is on a seat, and drives the LiveEngine audio session to match. initLinkerList
 * seeds the seat list from the room and joins as broadcaster if the local user already sits there.
 * addLinker and removeLinker then keep that list current and ping the change listener.
 * setLinkerState pushes each state change to the registered state listeners. downLinker and
 * onDestroy reset the state; only downLinker also talks to the engine.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.util.common.LiveDataBus
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.util.UserUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import java.util.Random

/**
 *
 * 语音连麦Manager
 */

class LiveVoiceLinkerManager private constructor() {

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveVoiceLinkerManager
            get() = HolderInstance.instance
    }

    /**
     * The holder object builds the single manager the first time the companion's instance getter
     * reads it, and every later call gets that same object.
     */
    object HolderInstance {
        var instance = LiveVoiceLinkerManager()
    }

    @get:JvmName("linkerStateValue")
    var linkerState = 0
        private set
    fun getUserImgLocalList() = userImgLocalList
    @get:JvmName("userImgLocalListValue")
    var userImgLocalList: MutableList<IntArray> = mutableListOf()
    fun setOnLinkerChangerListener(v: OnLinkerChangerListener?) { onLinkerChangerListener = v }
    @set:JvmName("onLinkerChangerListenerSetValue")
    var onLinkerChangerListener: OnLinkerChangerListener? = null
    fun setOnAudioVolumeListener(v: OnAudioVolumeListener?) { onAudioVolumeListener = v }
    @set:JvmName("onAudioVolumeListenerSetValue")
    var onAudioVolumeListener: OnAudioVolumeListener? = null
    fun setOnGiftLinkerChangerListener(v: OnLinkerChangerListener?) { onGiftLinkerChangerListener = v }
    @set:JvmName("onGiftLinkerChangerListenerSetValue")
    var onGiftLinkerChangerListener: OnLinkerChangerListener? = null
    /**
     * Holds no duplicates because addStateChangerListener checks contains first, so each listener
     * hears a given change once.
     */
    private val stateChangerListener: MutableList<OnLinkerStateChangerListener> = ArrayList()

    fun getLinerList() = linerList
    @get:JvmName("linerListValue")
    var linerList: MutableList<VoiceLianmaiBean> = mutableListOf()
    fun isLinker() = isLinker
    @get:JvmName("isLinkerValue")
    val isLinker: Boolean
        get() = linkerState == 3

    /**
     * This is the only path that notifies state listeners; onDestroy writes the field directly and
     * so stays silent.
     */
    fun setLinkerState(linkerState: Int) {
        this.linkerState = linkerState
        for (listener in stateChangerListener) {
            listener.onLinkerStateChanger(linkerState)
        }
    }

    /**
     * Returns 0 for an empty list; otherwise it returns the seatNum of a uniformly chosen linker,
     * so a list of three gives each seat a one-in-three chance.
     */
    fun getRandomSeat(): Int {
        return if (linerList.isEmpty()) {
            0
        } else Random().nextInt(linerList.size).let { linerList[it].seatNum }
    }

    fun getRandomTouzi(): Int {
        // nextInt(5) yields 0 to 4, so the +1 shifts the result to 1 to 5.
        return Random().nextInt(5) + 1
    }

    fun getRandomTouzi(max: Int): Int {
        // Yields 0 to max-1 with no offset, and Random rejects a max of zero or less with
        // IllegalArgumentException.
        return Random().nextInt(max)
    }

    fun getLinkerState(): Int {
        return linkerState
    }

    /**
     * 初始化连麦list
     *
     */
    fun initLinkerList(liners: MutableList<VoiceLianmaiBean>?) {
        // A null argument leaves the current list as it was. A non-null one is kept by reference,
        // so later edits here also change the caller's list.
        if (liners != null) {
            linerList = liners
            // When the local user is already linked, the list is still replaced but the engine is
            // not set up or joined again.
            if (isLinker) return
            for (item in linerList) {
                if (item.userId == UserUtil.getUserId()) {
                    // 进房已连麦, 开启连麦
                    startVoiceLinker()
                    if (!item.isOpenMicro) {
                        //如果麦被关闭, 同步关闭麦克风
                        LiveSettingManager.getInstance().isMicroOpen = false
                        closeLinker()
                    }
                }
            }
        }
    }

    val currLinkerUserIds: List<Long>
        get() {
            val userIdList: MutableList<Long> = ArrayList()
            for (item in linerList) {
                userIdList.add(item.userId)
            }
            return userIdList
        }

    /**
     * 开启语音连麦
     */
    fun startVoiceLinker() {
        //更新状态
        setLinkerState(3)
        LiveEngine.getInstance().initEngine()
        LiveEngine.getInstance().enableAudio()
        LiveEngine.getInstance().enableLocalVideo(false)
        LiveEngine.getInstance().muteAllRemoteAudioStreams(false)
        LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        //加入房间
        LiveEngine.getInstance().joinChannel(LiveRoomManager.getInstance().roomInfo?.roomId.toString(), UserUtil.getUserId().toInt())
    }
    /**
     * Stops startMvpVoiceLinker from joining twice; only downLinker and onDestroy clear it.
     */
    private var isMarryChannel = false
    /**
     * 开启语音连麦
     */
    fun startMvpVoiceLinker(isMicro:Boolean) {
        // Unlike startVoiceLinker, this path leaves linkerState alone and takes the mic mute from
        // its argument, so false joins muted.
        if (!isMarryChannel){
            LiveEngine.getInstance().initEngine()
            LiveEngine.getInstance().enableAudio()
            LiveEngine.getInstance().muteLocalAudioStream(!isMicro)
            LiveEngine.getInstance().enableLocalVideo(false)
            LiveEngine.getInstance().muteAllRemoteAudioStreams(false)
            LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            LiveEngine.getInstance().joinChannel(LiveRoomManager.getInstance().roomInfo?.roomId.toString(), UserUtil.getUserId().toInt())
            isMarryChannel = true
        }

    }

    /**
     * 下麦
     */
    fun downLinker() {
        // Clearing the flag first lets a later startMvpVoiceLinker join again.
        isMarryChannel = false
        setLinkerState(0)
        LiveDataBus.sInstance.with("hideLuckyEarning").value = false
        //原观众下麦成功
        if (!LiveRoomManager.getInstance().isAnchor) {
            LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            //CDN 开启时, 下麦之后断开连接
            if (LiveSdkOwnerManager.getInstance().isLiveCdnEnable()){
                LiveEngine.getInstance().apply {
                    disableAudio()
                    muteAllRemoteAudioStreams(true)
                    leaveChannel()
                }
            }
        }
    }

    /**
     * 关闭麦克风
     */
    fun closeLinker() {
        // This only mutes the outgoing stream; linkerState and the seat list stay as they are.
        LiveEngine.getInstance().muteLocalAudioStream(true)
    }

    /**
     * 打开麦克风
     */
    fun openLinker() {
        LiveEngine.getInstance().muteLocalAudioStream(false)
    }

    /**
     * 添加连麦用户
     *
     */
    fun addLinker(voiceLianmaiBean: VoiceLianmaiBean) {
        // Matches on userId, so a second bean for a seated user is dropped and no listener is
        // told.
        for (item in linerList) {
            if (item.userId == voiceLianmaiBean.userId){
                return
            }
        }
        linerList.add(voiceLianmaiBean)
        if (onLinkerChangerListener != null) {
            // Only the plain change listener is notified here; onGiftLinkerChangerListener is not
            // called.
            onLinkerChangerListener?.onChanger()
        }
    }

    /**
     * 移除连麦用户
     *
     */
    fun removeLinker(lianMaiUserId: String) {
        for (i in linerList.indices) {
            // Compares the id's decimal text, so "42" matches userId 42. The return right after
            // removeAt stops the index loop once the list has shrunk.
            if (lianMaiUserId.equals(linerList[i].userId.toString())) {
                linerList.removeAt(i)
                if (onLinkerChangerListener != null) {
                    onLinkerChangerListener?.onChanger()
                }
                return
            }
        }
    }

    /**
     * 添加连麦状态刷新监听, 连麦和麦位状态都可以通过当前监听截获
     */
    fun addStateChangerListener(listener: OnLinkerStateChangerListener) {
        if (!stateChangerListener.contains(listener)) {
            stateChangerListener.add(listener)
        }
    }

    /**
     * 移除连麦状态刷新监听
     */
    fun removeStateChangerListener(listener: OnLinkerStateChangerListener) {
        if (stateChangerListener.contains(listener)) {
            stateChangerListener.remove(listener)
        }
    }

    interface OnLinkerChangerListener {
        fun onChanger()
    }

    interface OnAudioVolumeListener {
        fun onAudioVolumeListener(audioVolumeList :Array<out IRtcEngineEventHandler.AudioVolumeInfo>?)
    }

    /**
     * Does the same as setOnAudioVolumeListener but takes only a non-null listener.
     */
    fun setAudioVolumeListener (listener:OnAudioVolumeListener){
        onAudioVolumeListener = listener
    }

    @get:JvmName("audioVolumeListenerValue") val audioVolumeListener: OnAudioVolumeListener? get() = getAudioVolumeListener()
    fun getAudioVolumeListener():OnAudioVolumeListener?{
        return onAudioVolumeListener
    }


    interface OnLinkerStateChangerListener {
        fun onLinkerStateChanger(linkState: Int)
        fun onMicroStateChanger(microState: Int)
    }

    /**
     * Resets the fields without calling any listener or the engine, so the audio channel stays as
     * it was.
     */
    fun onDestroy() {
        isMarryChannel = false
        linkerState = 0
        linerList.clear()
        stateChangerListener.clear()
        if (onLinkerChangerListener != null) {
            onLinkerChangerListener = null
        }
        if (onAudioVolumeListener != null) {
            onAudioVolumeListener = null
        }
        onGiftLinkerChangerListener = null
        userImgLocalList.clear()
    }

    fun getMySeat(): Int {
        // Returns the local user's seatNum if seated. Otherwise it returns 0 for the room's anchor
        // and -1 for anyone else, so an unseated audience member gets -1.
        for (item in instance.linerList) {
            if (item.userId == UserUtil.getUserId()) {
                return item.seatNum
            }
        }
        return if (LiveRoomManager.getInstance().anchorId == UserUtil.getUserId()) 0 else -1
    }
}
